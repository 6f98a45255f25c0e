/*
 * Shows a tutorial index. initViews wires a collapsing header, a swipe-to-refresh layout and a
 * RecyclerView whose adapter reads the articles list, then loadArticles fetches data from
 * ApiClient. A successful reply fills the header title, description and icon and replaces the
 * list; a refused or failed reply shows a toast. The loading flag keeps one request in flight and
 * is cleared on both reply paths, while the refresh spinner is switched through posted runnables.
 * Header colours follow the shared settings at setup and in applyTheme.
 */
package com.meldemex;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldemex.API.CallBack;
import com.meldemex.API.RootReceiveModel;
import com.meldemex.API.article.LearnAndroidModel;
import com.meldemex.API.article.LearnAndroidReceiveModel;
import com.meldemex.adapter.LearnAndroidAdapter;

import okhttp3.Response;

import java.util.ArrayList;

public class LearnAndroidActivity extends BaseActivity {

    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView iconView;
    private SwipeRefreshLayout refreshLayout;
    private TextView titleView;
    private TextView descriptionView;
    private RecyclerView recyclerView;
    private LearnAndroidAdapter adapter;
    /**
     * Replaced wholesale by each successful load. The item click listener reads this field at
     * click time, so it always indexes the latest list.
     */
    private ArrayList<LearnAndroidModel.ClassItem> articles = new ArrayList<>();
    /**
     * True while a request is outstanding; further refresh pulls or calls during that time are
     * ignored.
     */
    boolean loading = false;

    @Override
    protected View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_article_learn_android, null);
    }

    @Override
    protected void initViews() {

        this.setTitle("Android开发教程");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        iconView = (ImageView) findViewById(R.id.image_icon);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description);
        appBar.setBackgroundColor(settings.getHeadColor());
        // An ARGB value with a zero alpha byte is fully transparent, so the expanded title is
        // hidden and only titleView shows the title; applyTheme uses 0x0 to the same effect.
        collapsingToolbar.setExpandedTitleColor(0xffffff);//设置一个无色
        collapsingToolbar.setStatusBarScrimColor(settings.getHeadColor());
        collapsingToolbar.setContentScrimColor(settings.getHeadColor());
        if (settings.isLightHeadColor()) {
            collapsingToolbar.setCollapsedTitleTextColor(Color.DKGRAY);
        } else {

            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        }
        // Draws the header title with synthetic bold on the paint rather than through a bold
        // typeface.
        titleView.getPaint().setFakeBoldText(true);
        this.refreshLayout.setColorSchemeColors(settings.getHeadColor());
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadArticles();

            }
        });
        // Two columns on tablets and one otherwise.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(SystemUtils.isTablet(activity) ? 2 : 1, StaggeredGridLayoutManager.VERTICAL));
        iconView.setClickable(true);
        iconView.setFocusable(true);   //设置焦点
        // A plain click and a long click open two different developer pages.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LearnAndroidActivity.this.openUrl("https://developer.android.com/");
            }
        });
        iconView.setLongClickable(true);
        iconView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LearnAndroidActivity.this.openUrl("https://developer.android.com/studio/index.html?hl=zh-cn");
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        adapter = new LearnAndroidAdapter();
        adapter.setOnItemClickListener(new LearnAndroidAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(LearnAndroidActivity.this, ArticleActivity.class);
                // position is the adapter position in articles; the article's id goes to
                // ArticleActivity as the "id" extra.
                intent.putExtra("id", articles.get(position).getArticleId());
                LearnAndroidActivity.this.startActivity(intent);
            }
        });
        // The adapter starts with the empty list and is refreshed once data arrives.
        adapter.setItems(articles);
        recyclerView.setAdapter(adapter);
        loadArticles();
    }

    private void loadArticles() {
        if (!loading) {
            loading = true;
            // Posted to the view's message queue, so the spinner is switched on the UI thread when
            // the queue reaches it rather than immediately.
            this.refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    LearnAndroidActivity.this.refreshLayout.setRefreshing(true);
                }
            });
            ApiClient.getInstance().learnAndroid(new CallBack() {
                // Not a CallBack override: onResponse casts the generic reply and calls this, so a
                // reply of another model type would throw ClassCastException there.
                public void handleResponse(LearnAndroidReceiveModel receiveModel) {
                    // Cleared first so another refresh is accepted whatever the outcome below.
                    loading = false;
                    LearnAndroidActivity.this.refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            LearnAndroidActivity.this.refreshLayout.setRefreshing(false);
                        }
                    });
                    // A reply with isSuccess false is reported with a toast and leaves the
                    // previously shown list in place.
                    if (receiveModel.isSuccess()) {
                        LearnAndroidModel model = receiveModel.getData();
                        collapsingToolbar.setTitle(model.getTitle());
                        titleView.setText(model.getTitle());
                        descriptionView.setText(model.getDescription());
                        // Loads the icon URL into the header image using the shared default
                        // display options.
                        ImageLoader.getInstance().displayImage(model.getIcon(), iconView, DisplayUtils.optionsDefault);
                        articles = model.getContent();
                        adapter.setItems(articles);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(activity, "服务器终止了请求", Toast.LENGTH_SHORT).show();
                    }
                }

                // Cache notifications are ignored; only onResponse and onError change state.
                @Override
                public void onCache() {

                }

                @Override
                public void onError(Response response, Exception e) {
                    loading = false;
                    LearnAndroidActivity.this.refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            LearnAndroidActivity.this.refreshLayout.setRefreshing(false);
                        }
                    });
                    Toast.makeText(activity, "网络出错", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(RootReceiveModel receive) {
                    handleResponse((LearnAndroidReceiveModel) receive);
                }
            });

        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        // These views are null until initViews looks them up, so a theme change before then does
        // nothing to the header.
        if (collapsingToolbar != null) {
            collapsingToolbar.setStatusBarScrimColor(settings.getHeadColor());
            collapsingToolbar.setContentScrimColor(settings.getHeadColor());
            collapsingToolbar.setExpandedTitleColor(0x0);
            if (settings.isLightHeadColor()) {
                collapsingToolbar.setCollapsedTitleTextColor(Color.DKGRAY);
            } else {
                collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
            }
        }
        if (appBar != null)
            appBar.setBackgroundColor(settings.getHeadColor());
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_learn_android_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_question:
                openUrl("http://jq.qq.com/?_wv=1027&k=GROUP_KEY");
            default:
                ret = super.onOptionsItemSelected(item);
                break;
            // Shares plain text made of the site base URL, the page path and the current header
            // title after '#', through a chooser so the user picks the receiving app.
            case R.id.menu_share_url:
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);      // 设置分享行为
                share.putExtra(Intent.EXTRA_TEXT, ApiClient.siteBaseUrl + "Article/learnAndroid #" + titleView.getText());              // 分享内容
                share.setType("text/plain");              // 分享数据类型
                startActivity(Intent.createChooser(share, "分享内容地址到"));
                // 选择分享列表
                break;
            // Home closes the screen without calling the superclass.
            case android.R.id.home:
                finish();
                return ret;
        }
        return ret;
    }
}
