// Stand-in for the unpublished Google Cardboard SDK view: no headset or GL here. On screen it starts the stereo renderer it is given (surface created), then asks it for a frame every 16 ms with the head held still, until it leaves the screen.
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;

public class CardboardView extends View {
    private StereoRenderer renderer;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            renderer.onNewFrame(new HeadTransform());
            postDelayed(this, 16);
        }
    };

    public CardboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(StereoRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (renderer == null) return;
        // Passes null where the SDK hands over a real EGLConfig; no GL surface exists, and no
        // per-eye onDrawEye step follows as in the SDK.
        renderer.onSurfaceCreated(null);
        post(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        if (renderer != null) renderer.onRendererShutdown();
        super.onDetachedFromWindow();
    }

    public interface StereoRenderer {
        void onSurfaceCreated(EGLConfig config);

        void onNewFrame(HeadTransform headTransform);

        void onRendererShutdown();
    }
}
