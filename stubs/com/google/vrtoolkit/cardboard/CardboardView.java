// Stand-in for the unpublished Google Cardboard SDK view: no headset or GL here, so it only holds the stereo renderer it is given.
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CardboardView extends View {
    private StereoRenderer renderer;

    public CardboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(StereoRenderer renderer) {
        this.renderer = renderer;
    }

    public interface StereoRenderer {
    }
}
