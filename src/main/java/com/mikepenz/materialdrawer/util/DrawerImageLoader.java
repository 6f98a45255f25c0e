/*
 * Lazily creates one shared instance that wraps an ImageLoader strategy. loadImage checks the Uri
 * scheme and passes accepted Uris, with a placeholder looked up by tag, to that strategy.
 */
package com.mikepenz.materialdrawer.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public class DrawerImageLoader {

    private static DrawerImageLoader instance = null;
    private ImageLoader imageLoader;
    private boolean allowNonHttp = false;

    private DrawerImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public static DrawerImageLoader getInstance() {
        if (instance == null) {
            instance = new DrawerImageLoader(new AbstractDrawerImageLoader() {
            });
        }
        return instance;
    }

    // only http(s) uris are handed to the loader unless other schemes are allowed
    public boolean loadImage(ImageView imageView, Uri uri, String tag) {
        // The scheme check is case-sensitive, so "HTTP" is refused unless allowNonHttp is set.
        // True is returned for an accepted Uri even when no strategy is set and nothing is drawn.
        if (allowNonHttp || "http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            if (imageLoader != null) {
                Drawable placeholder = imageLoader.getPlaceholder(imageView.getContext(), tag);
                imageLoader.setImage(imageView, uri, placeholder);
            }
            return true;
        }
        return false;
    }

    public interface ImageLoader {

        void setImage(ImageView imageView, Uri uri, Drawable placeholder);

        Drawable getPlaceholder(Context context, String tag);
    }
}
