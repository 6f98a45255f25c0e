// Stand-in for the Cardboard SDK's head pose: without a headset the head looks straight ahead.
package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

public class HeadTransform {
    public void getHeadView(float[] headView, int offset) {
        Matrix.setIdentityM(headView, offset);
    }
}
