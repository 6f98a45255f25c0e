// Stand-in for Tim Roes' EnhancedListView (not served): a ListView whose rows can be swiped away sideways, reporting each dismissed position to a callback.
package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class EnhancedListView extends ListView {
    private final int slop;
    private OnDismissCallback dismissCallback;
    private boolean swipeEnabled;
    private boolean swiping;
    private float downX;
    private float downY;
    private View swipeView;
    private int swipePosition;

    public interface OnDismissCallback {
        /**
         * Returns nothing, so no undo can be offered, unlike EnhancedListView, whose callback
         * returns an Undoable for its undo popup.
         */
        void onDismiss(EnhancedListView listView, int position);
    }

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public EnhancedListView setDismissCallback(OnDismissCallback callback) {
        dismissCallback = callback;
        return this;
    }

    public EnhancedListView enableSwipeToDismiss() {
        if (dismissCallback == null) throw new IllegalStateException("You must pass an OnDismissCallback to the list before enabling Swipe to Dismiss.");
        swipeEnabled = true;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swipePosition = pointToPosition((int) downX, (int) downY);
                swipeView = swipePosition == INVALID_POSITION ? null : getChildAt(swipePosition - getFirstVisiblePosition());
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipeView == null) break;
                float dx = ev.getX() - downX;
                if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    swipeView.setTranslationX(dx);
                    swipeView.setAlpha(1 - Math.min(1f, Math.abs(dx) / swipeView.getWidth()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping && swipeView != null) {
                    final View view = swipeView;
                    final int position = swipePosition - getHeaderViewsCount();
                    float tx = ev.getX() - downX;
                    // Only a drag past half the row width dismisses, since no fling velocity is
                    // tracked, unlike EnhancedListView, which also dismisses a fast swipe.
                    final boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(tx) > view.getWidth() / 2;
                    view.animate().translationX(dismiss ? Math.signum(tx) * view.getWidth() : 0).alpha(dismiss ? 0 : 1).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (!dismiss) return;
                            // The row snaps back and the callback runs at once, without the height
                            // collapse EnhancedListView animates first.
                            view.setTranslationX(0);
                            view.setAlpha(1);
                            dismissCallback.onDismiss(EnhancedListView.this, position);
                        }
                    });
                    swipeView = null;
                    swiping = false;
                    return true;
                }
                swipeView = null;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
