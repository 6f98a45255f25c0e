package com.meldemex;

import android.view.Menu;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.yalantis.pulltorefresh.library.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh list of trends. Loading runs on a background thread.
 */
public class TrendActivity extends BaseActivity
{
    List trends;
    ListView listView;
    PullToRefreshView refreshView;

    public TrendActivity()
    {
        // Created in the constructor, so the list exists before initViews and before any load
        // finishes.
        trends = new ArrayList();
    }

    final void loadTrends()
    {
        new Thread(new TrendLoadTask(this)).start();
    }

    @Override
    protected void initViews()
    {
        setTitle("\u8D8B\u52BF");
        listView = new ListView(this);
        refreshView = new PullToRefreshView(this);
        RelativeLayout layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.recommend_item, null);
        // -1 is MATCH_PARENT for both width and height.
        refreshView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(-1, -1));
        refreshView.setOnRefreshListener(new TrendRefreshListener(this));
        listView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(-1, -1));
        listView.setBackgroundColor(0xFFEEEEEE);
        listView.setDivider(null);
        listView.setOnItemClickListener(new TrendItemClickListener(this));
        // The list sits inside the refresh view, which goes into the inflated layout that becomes
        // the content.
        refreshView.addView(listView);
        layout.addView(refreshView);
        setContentView(layout);
        // Loading starts only after the views are attached.
        loadTrends();
    }

    @Override
    protected void initCallback()
    {
        callback = new TrendCallback(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }
}
