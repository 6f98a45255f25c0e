/*
 * Pull-to-refresh list of app titles. loadTrends starts a thread that asks ApiClient for page 1 of
 * the APP list. TrendCallback stops the spinner, and on success it refills trends and sets a new
 * title adapter in the same order, so a row position indexes trends directly when the click
 * listener opens GoogleAppDetailActivity with that app's package name. A failed or unsuccessful
 * reply leaves the previous rows in place.
 */
package com.meldemex;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meldemex.API.CallBack;
import com.meldemex.API.market.PlayAppListReceiveModel;
import com.meldemex.API.market.PlayAppModel;
import com.yalantis.pulltorefresh.library.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class TrendActivity extends BaseActivity
{
    List<PlayAppModel> trends;
    ListView listView;
    PullToRefreshView refreshView;

    public TrendActivity()
    {
        // Created in the constructor so it exists before any callback or click. It is refilled in
        // place, so the callback and click listener always share this one list.
        trends = new ArrayList<>();
    }

    final void loadTrends()
    {
        new Thread(new TrendLoadTask(this)).start();
    }

    @Override
    protected View createContentView()
    {
        // Reuses the recommend layout as a container; the list and the refresh view are added to
        // it in code.
        return getLayoutInflater().inflate(R.layout.recommend_item, null);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void initViews()
    {
        setTitle("\u8D8B\u52BF");
        listView = new ListView(this);
        refreshView = new PullToRefreshView(this);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.recommend_layout);
        refreshView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        refreshView.setOnRefreshListener(new TrendRefreshListener(this));
        listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        listView.setBackgroundColor(0xFFEEEEEE);
        listView.setDivider(null);
        listView.setOnItemClickListener(new TrendItemClickListener(this));
        // The list sits inside the refresh view, so pulling down on the list triggers onRefresh.
        refreshView.addView(listView);
        layout.addView(refreshView);
        // First load; a pull to refresh calls this same method again.
        loadTrends();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    static class TrendLoadTask implements Runnable
    {
        final TrendActivity activity;

        TrendLoadTask(TrendActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void run()
        {
            ApiClient.getInstance().getAppList(1, ApiClient.AppType.APP, new TrendCallback(activity));
        }
    }

    static class TrendCallback implements CallBack<PlayAppListReceiveModel>
    {
        final TrendActivity activity;

        TrendCallback(TrendActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onResponse(PlayAppListReceiveModel model)
        {
            activity.refreshView.setRefreshing(false);
            // The spinner stops on every reply, but an unsuccessful one keeps the old rows and the
            // old trends.
            if (!model.isSuccess()) return;
            // trends and titles are filled in the same loop, so index i in both is the same app;
            // the third row maps to trends.get(2).
            activity.trends.clear();
            ArrayList<String> titles = new ArrayList<>();
            for (PlayAppModel app : model.getData().getList())
            {
                activity.trends.add(app);
                titles.add(app.title);
            }
            // A new adapter is built on each load, so the rows always reflect the latest reply.
            activity.listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
        }

        @Override
        public void onError(Response response, Exception e)
        {
            activity.refreshView.setRefreshing(false);
            // The existing rows stay, and the user can pull again to retry.
            Toast.makeText(activity, "加载趋势时发生错误", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCache()
        {
        }
    }

    static class TrendRefreshListener implements PullToRefreshView.OnRefreshListener
    {
        final TrendActivity activity;

        TrendRefreshListener(TrendActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onRefresh()
        {
            activity.loadTrends();
        }
    }

    static class TrendItemClickListener implements AdapterView.OnItemClickListener
    {
        final TrendActivity activity;

        TrendItemClickListener(TrendActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Intent intent = new Intent(activity, GoogleAppDetailActivity.class);
            // The position is valid for trends because the adapter was built from the same ordered
            // loop.
            intent.putExtra("app_id", activity.trends.get(position).getPackageName());
            activity.startActivity(intent);
        }
    }
}
