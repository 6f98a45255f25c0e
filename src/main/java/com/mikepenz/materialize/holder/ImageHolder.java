/*
 * Stores one image source, and its static applyTo shows a drawable in an ImageView or hides the
 * view when there is none.
 */
package com.mikepenz.materialize.holder;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.mikepenz.materialize.drawable.PressedEffectStateListDrawable;
import com.mikepenz.materialize.util.UIUtils;

/**
 * Holds an image as a Uri, a Drawable or an icon resource.
 */
public class ImageHolder {
    private Drawable drawable;
    private Uri uri;
    /**
     * -1 marks that no icon resource was given.
     */
    private int iconRes = -1;

    public ImageHolder(Drawable drawable) {
        this.drawable = drawable;
    }

    public ImageHolder(int iconRes) {
        this.iconRes = iconRes;
    }

    public static void applyTo(Drawable drawable, int iconColorFilter, Drawable iconBackgroundSelector, int paddingDp, boolean ensureWhite, ImageView imageView) {
        if (drawable != null) {
            // A background selector takes precedence over ensureWhite; ensureWhite wraps the
            // drawable with the color filter and padding; otherwise the drawable is set unchanged.
            if (iconBackgroundSelector != null) {
                imageView.setImageDrawable(UIUtils.getIconStateList(drawable, iconBackgroundSelector));
            } else {
                if (ensureWhite) {
                    imageView.setImageDrawable(new PressedEffectStateListDrawable(drawable, iconColorFilter, paddingDp));
                } else {
                    imageView.setImageDrawable(drawable);
                }
            }
            imageView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the missing image takes no space in the layout.
            imageView.setVisibility(View.GONE);
        }
    }

    public Uri getUri() {
        return uri;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getIconRes() {
        return iconRes;
    }
}
