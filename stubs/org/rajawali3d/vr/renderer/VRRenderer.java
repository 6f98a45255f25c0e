// Stand-in for RajawaliVR's VRRenderer (org.rajawali3d.vr.renderer, not served; Rajawali 1.1.970 has no vr package): a Rajawali renderer for the Cardboard view, without head tracking.
package org.rajawali3d.vr.renderer;

import android.content.Context;
import android.view.MotionEvent;

import com.google.vrtoolkit.cardboard.CardboardView;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.renderer.Renderer;

public abstract class VRRenderer extends Renderer implements CardboardView.StereoRenderer {

    public VRRenderer(Context context) {
        super(context);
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
