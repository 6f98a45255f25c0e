// Stand-in for Yalantis' Phoenix pull-to-refresh (not served): a pull-to-refresh container built on the support SwipeRefreshLayout.
package com.yalantis.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Shows SwipeRefreshLayout's spinner, unlike Phoenix, whose own ViewGroup draws an animated
 * refresh scene.
 */
public class PullToRefreshView extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
