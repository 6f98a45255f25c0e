// Stand-in for the navasmdc MaterialDesign library (not served): a round floating action button.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ButtonFloat extends ImageButton {

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(0xFF1E88E5);
        // The colour is fixed here: any android:background from the layout is painted over,
        // whereas the library uses it as the button colour.
        setBackgroundDrawable(circle);
    }
}
