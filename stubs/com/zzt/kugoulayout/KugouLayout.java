// Stand-in for the unpublished KugouLayout (swipe-to-close layout): wraps an activity's content; dragging it to the right swings it away and reports the close, a shorter drag springs it back.
package com.zzt.kugoulayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class KugouLayout extends FrameLayout {
    private static final float MAX_ANGLE = 90f;
    private final List<View> horizontalScrollableViews = new ArrayList<>();
    private final int slop;
    private LayoutCloseListener closeListener;
    private int animType;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean blocked;

    public interface LayoutCloseListener {
        void onLayoutClose();
    }

    public KugouLayout(Context context) {
        super(context);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void attach(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addHorizontalScrollableView(View view) {
        horizontalScrollableViews.add(view);
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    public void setLayoutCloseListener(LayoutCloseListener listener) {
        closeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
            dragging = false;
            blocked = false;
            Rect rect = new Rect();
            for (View view : horizontalScrollableViews) {
                if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) downX, (int) downY)) blocked = true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !blocked) {
            float dx = ev.getRawX() - downX;
            dragging = dx > slop && dx > Math.abs(ev.getRawY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = Math.max(0, ev.getRawX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setPivotX(getWidth() / 2f);
                setPivotY(getHeight() * 2f);
                setRotation(MAX_ANGLE * dx / Math.max(1, getWidth()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                final boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f;
                animate().rotation(close ? MAX_ANGLE : 0).setInterpolator(close || animType == 0 ? new DecelerateInterpolator() : new OvershootInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (close && closeListener != null) closeListener.onLayoutClose();
                            }
                        });
                dragging = false;
                return true;
        }
        return true;
    }
}
