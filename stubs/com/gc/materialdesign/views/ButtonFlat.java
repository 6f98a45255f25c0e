// Stand-in for the navasmdc MaterialDesign library (not served): a flat, borderless text button.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        // Unlike the library's ButtonFlat, which draws a ripple on touch, this is a plain platform
        // borderless button.
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }
}
