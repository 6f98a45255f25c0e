/*
 * Adds nothing to MediaController except a one-argument constructor, so the controls can be
 * created in code without attributes.
 */
package com.meldemex.widget.media;

import android.content.Context;
import android.widget.MediaController;

/**
 * The platform playback controls, anchored by IjkVideoView.setMediaController.
 */
public class AndroidMediaController extends MediaController {
    public AndroidMediaController(Context context) {
        super(context);
    }
}
