/*
 * Static helpers for drawer item styling: resolving the theme's selectable background, building
 * selected-state color and drawable lists, applying padding, sizing the drawer and drawing a
 * default profile icon. createItemBackground combines createSelectedDrawable with
 * getSelectableBackgroundRes.
 */
package com.mikepenz.materialdrawer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.R;
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont;
import com.mikepenz.materialize.util.UIUtils;

@SuppressLint("InlinedApi")
public class DrawerUtils {

    public static int getSelectableBackgroundRes(Context c) {
        TypedValue outValue = new TypedValue();
        // API 11 and later read the library's selectableItemBackground attribute, older versions
        // the platform itemBackground; if the attribute is not found, resourceId stays 0.
        if (Build.VERSION.SDK_INT >= 11) {
            c.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        } else {
            c.getTheme().resolveAttribute(android.R.attr.itemBackground, outValue, true);
        }
        return outValue.resourceId;
    }

    public static ColorStateList createTextColorList(int normalColor, int selectedColor) {
        // A ColorStateList uses the first state set that matches, and the empty set matches every
        // state, so the selected entry must come first.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        selectedColor,
                        normalColor
                }
        );
    }

    public static StateListDrawable createSelectedDrawable(int color) {
        ColorDrawable selectedColorDrawable = new ColorDrawable(color);

        StateListDrawable selectedStateListDrawable = new StateListDrawable();
        // Only the selected state is covered, so an unselected view draws nothing from this
        // drawable unless a fallback state is added, as createItemBackground does.
        selectedStateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedColorDrawable);

        return selectedStateListDrawable;
    }

    public static StateListDrawable createItemBackground(Context ctx, int selectedColor) {
        StateListDrawable selectedStateListDrawable = createSelectedDrawable(selectedColor);

        Drawable unselectedColorDrawable = UIUtils.getCompatDrawable(ctx, getSelectableBackgroundRes(ctx));
        // Added after the selected state so the selected color wins when both match.
        selectedStateListDrawable.addState(new int[]{}, unselectedColorDrawable);

        return selectedStateListDrawable;
    }

    public static void setDefaultPadding(View v) {
        int verticalPadding = v.getContext().getResources().getDimensionPixelSize(R.dimen.material_drawer_vertical_padding);
        // The dimension is applied to left and right only; top and bottom padding are set to 0.
        v.setPadding(verticalPadding, 0, verticalPadding, 0);
    }

    public static void setIndentedPadding(View v, int indentedLevels) {
        int verticalPadding = v.getContext().getResources().getDimensionPixelSize(R.dimen.material_drawer_vertical_padding);
        if (Build.VERSION.SDK_INT >= 17) {
            // Start padding scales with the level: with a 16px dimension, level 2 gives 32px at
            // the start and 16px at the end, and level 0 gives none. setPaddingRelative puts the
            // start on the right in RTL layouts.
            v.setPaddingRelative(verticalPadding * indentedLevels, 0, verticalPadding, 0);
        } else {
            v.setPadding(verticalPadding * indentedLevels, 0, verticalPadding, 0);
        }
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDrawerWidth(Context ctx) {
        // Screen width minus one action bar height, capped by material_drawer_width: a 1080px
        // screen and a 168px bar give 912px, which an 840px cap reduces to 840.
        int width = getScreenWidth(ctx) - UIUtils.getActionBarHeight(ctx);
        int maxWidth = ctx.getResources().getDimensionPixelSize(R.dimen.material_drawer_width);
        return Math.min(width, maxWidth);
    }

    /**
     * Creates the default profile icon.
     */
    public static Drawable createProfileIcon(Context context) {
        // A person glyph in the accent color on the primary color, 56dp square with 16dp padding.
        return new IconicsDrawable(context, MaterialDrawerFont.Icon.mdf_person).colorRes(R.color.accent)
                .backgroundColorRes(R.color.primary).sizeDp(56).paddingDp(16);
    }
}
