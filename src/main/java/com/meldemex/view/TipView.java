/*
 * Shows itself in a PopupWindow near the top-right corner of an anchor view. showAt first
 * dismisses any earlier popup, then measures the label and places it offset pixels inside the
 * anchor's right edge and offset pixels below its top.
 */
package com.meldemex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small coloured label shown in a popup at a corner of an anchor view.
 */
public class TipView extends TextView {
    private PopupWindow popup;

    public TipView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setPadding(12, 4, 12, 4);
    }

    public void showAt(View anchor, int offset, TipPosition position) {
        hide();
        // measure(0, 0) measures with no limit, so getMeasuredWidth holds the text's natural
        // width, which the x position below subtracts.
        measure(0, 0);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        popup = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth() - getMeasuredWidth() - offset, location[1] + offset);
    }

    public void hide() {
        if (popup != null)
            popup.dismiss();
    }
}
