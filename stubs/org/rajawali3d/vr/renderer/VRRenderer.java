// Stand-in for RajawaliVR's VRRenderer (org.rajawali3d.vr.renderer, not served; Rajawali 1.1.970 has no vr package): a Rajawali renderer for the Cardboard view, without head tracking and without GL (the scene is set up and stepped each frame; nothing is drawn).
package org.rajawali3d.vr.renderer;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.HeadTransform;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.renderer.Renderer;

import javax.microedition.khronos.egl.EGLConfig;

public abstract class VRRenderer extends Renderer implements CardboardView.StereoRenderer {

    private long lastFrame;

    public VRRenderer(Context context) {
        super(context);
    }

    /** What Renderer.onRenderSurfaceCreated and the first size change do, without GL. */
    @Override
    public void onSurfaceCreated(EGLConfig config) {
        mTextureManager.registerRenderer(this);
        mMaterialManager.registerRenderer(this);
        initScene();
    }

    /** A frame: onRender with the time since the last one, in seconds. */
    @Override
    public void onNewFrame(HeadTransform headTransform) {
        // The head transform is ignored, so the camera never follows the head, unlike RajawaliVR,
        // which turns the camera by the headset's orientation each frame.
        long now = SystemClock.uptimeMillis();
        onRender(now, lastFrame == 0 ? 0 : (now - lastFrame) / 1000.0);
        lastFrame = now;
    }

    @Override
    public void onRendererShutdown() {
        stopRendering();
        mTextureManager.unregisterRenderer(this);
        mMaterialManager.unregisterRenderer(this);
    }

    @Override
    protected void render(long ellapsedRealtime, double deltaTime) {
    }

    /**
     * True when the target lies within maxAngle degrees of the camera's line of sight (-Z turned
     * by the camera's orientation).
     */
    public boolean isLookingAtObject(Object3D target, float maxAngle) {
        Camera camera = getCurrentCamera();
        Vector3 forward = camera.getOrientation().multiply(new Vector3(0, 0, -1));
        Vector3 toTarget = Vector3.subtractAndCreate(target.getPosition(), camera.getPosition());
        return forward.angle(toTarget) <= maxAngle;
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
    }
}
