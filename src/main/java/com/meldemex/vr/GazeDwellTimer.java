/*
 * Turns a per-frame gaze hit test into dwell events. Each unpaused update adds its step to a hover
 * timer while the renderer reports that the target is looked at, or to an idle timer otherwise,
 * and reports that timer's progress clamped to 1. Passing a threshold fires the matching confirmed
 * callback once and resets the timer. A trigger flag then blocks that branch until the gaze
 * changes state, since entering either state clears the other state's timer and flag.
 */
package com.meldemex.vr;

import org.rajawali3d.Object3D;
import org.rajawali3d.vr.renderer.VRRenderer;

/*
only used to handle play button operation in VR/3D mode
*/
public class GazeDwellTimer {
    private Object3D target;
    private VRRenderer hitTester;
    private double idleTime = 0;
    /**
     * Thresholds share the units of the step passed to update; only hoverThreshold has a setter.
     */
    private double idleThreshold = 1;
    private boolean idleTriggered = false;
    private double hoverTime = 0;
    private double hoverThreshold = 1;
    private boolean hoverTriggered = false;
    /**
     * At the default true the hit test's result is used as is.
     */
    private boolean invertHit = true;
    private boolean paused = false;
    private DwellListener listener;

    public GazeDwellTimer(VRRenderer hitTester) {
        this.hitTester = hitTester;
    }

    /**
     * With hoverThreshold 0.5 and steps of 0.2, hoverTime reads 0.2, 0.4, then 0.6, whose progress
     * 1.2 is clamped to 1 before confirmation fires; exactly 0.5 would not fire, as the comparison
     * is strict.
     */
    public void update(double step) {
        if (!paused) {
            boolean rayHit = hitTester.isLookingAtObject(target, 5f);
            if (!invertHit) rayHit = !rayHit;
            if (rayHit && !hoverTriggered) {
                idleTriggered = false;
                idleTime = 0;
                hoverTime = hoverTime + step;

                double hoverPercent = hoverTime / hoverThreshold;
                if (hoverPercent > 1) hoverPercent = 1;
                if (listener != null) listener.onHoverProgress(hoverPercent);

                if (hoverThreshold < hoverTime) {
                    if (listener != null) listener.onHoverConfirmed();
                    hoverTime = 0;
                    hoverTriggered = true;
                }
            } else if (!rayHit && !idleTriggered) {
                hoverTime = 0;
                hoverTriggered = false;
                idleTime = idleTime + step;

                double idlePercent = idleTime / idleThreshold;
                if (idlePercent > 1) idlePercent = 1;
                if (listener != null) listener.onIdleProgress(idlePercent);

                if (idleThreshold < idleTime) {
                    if (listener != null) listener.onIdleConfirmed();
                    idleTime = 0;
                    idleTriggered = true;
                }
            }
        }
    }

    public void setListener(DwellListener listener) {
        this.listener = listener;
    }

    public void setTarget(Object3D target) {
        this.target = target;
    }

    public void setHoverThreshold(double hoverThreshold) {
        this.hoverThreshold = hoverThreshold;
    }

    interface DwellListener {
        public void onHoverConfirmed();

        public void onHoverProgress(double progress);

        public void onIdleConfirmed();

        public void onIdleProgress(double progress);
    }
}
