/*
 * Shows a paged list of articles with pull-to-refresh and load-more on scroll. initViews creates
 * the backing lists and calls setupList to build the layout manager, adapter and listeners. It
 * then loads page 1, and each loadPage result is appended to the adapter. The endReached and
 * loading flags gate the scroll listener: loadPage blocks it until a page arrives, and an
 * unsuccessful response blocks it until a refresh.
 */
package com.meldemex;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.meldemex.API.CallBack;
import com.meldemex.API.RootReceiveModel;
import com.meldemex.API.article.ArticleListReceiveModel;
import com.meldemex.API.article.ArticleModel;
import com.meldemex.adapter.ArticleListAdapter;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.Collections;

public class ArticleListActivity extends BaseActivity {
    protected EasyRecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private ArticleListAdapter adapter;
    private ArrayList<ArticleModel> articles;
    private ArrayList<Integer> articleIds;
    private boolean loading = false;
    /**
     * Starts true so that scrolling cannot request a page before the first one has loaded.
     */
    private boolean endReached = true;

    protected int page = 1;

    private void setupList() {
        layoutManager = new StaggeredGridLayoutManager(SystemUtils.isTablet(activity) ? 2 : 1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and clears loading, so paging can resume after an
                // unsuccessful response.
                page = 1;
                loading = false;
                adapter.clear();
                articleIds.clear();
                loadPage();

            }
        });
        adapter = new ArticleListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int[] lastItems = layoutManager.findLastVisibleItemPositions(null);
                int lastVisibleItem = SystemUtils.isTablet(activity) ? Math.max(lastItems[0], lastItems[1]) : lastItems[0];
                //dy>0表示向下滑动
                if (dy > 0) {
                    // Loads the next page only when the final item is visible. For example, with
                    // 20 items position 19 passes (19 > 18), and lists of fewer than 3 items never
                    // page on scroll.
                    int totalItemCount = adapter.getCount();
                    if (lastVisibleItem > totalItemCount - 2 && totalItemCount >= 3) {
                        if (!loading && !endReached) {
                            page++;
                            loadPage();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_article_list, null);

    }

    @Override
    public void onDestroy() {
        // Dropping the adapter makes any late loadPage callback skip its work, because that
        // callback checks adapter for null.
        recyclerView = null;
        adapter = null;
        layoutManager = null;
        articles.clear();
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so no menu item reaches the superclass.
        return true;
    }

    @Override
    protected void initViews() {
        recyclerView = (EasyRecyclerView) findViewById(R.id.list);
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                articles.clear();
                adapter.clear();
                adapter.notifyDataSetChanged();
                loadPage();
            }
        });
        recyclerView.getSwipeToRefresh().setColorSchemeColors(settings.getHeadColor());
        // Both lists must exist before setupList and loadPage run, because the refresh
        // listeners and callbacks use them.
        articles = new ArrayList<>();
        articleIds = new ArrayList<>();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("文章");
        setupList();
        loadPage();
    }

    protected void loadPage() {
        recyclerView.getSwipeToRefresh().setRefreshing(true);
        // Stays true until this page succeeds, so the scroll listener cannot start another request
        // meanwhile; an error leaves it true.
        endReached = true;
        ApiClient.getInstance().getArticleList(page, new CallBack() {
            @Override
            public void onResponse(RootReceiveModel results) {
                onArticleListReceived((ArticleListReceiveModel) results);

            }

            public void onArticleListReceived(ArticleListReceiveModel results) {
                if (adapter != null) {
                    if (results.isSuccess()) {
                        // articles holds only the page just received, while the adapter keeps the
                        // accumulated list.
                        articles.clear();
                        endReached = false;

                        Collections.addAll(articles, results.getData().getList());
                        adapter.addAll(articles);
                        adapter.notifyDataSetChanged();
                        System.gc();
                    } else {
                        // An unsuccessful response is taken as the end of the list. Setting
                        // loading stops the scroll listener from retrying until a refresh.
                        loading = true;
                        Toast.makeText(activity, "貌似加载完了", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onCache() {

            }

            @Override
            public void onError(Response response, Exception exp) {
                Toast.makeText(activity, "获取文章列表数据时发生错误", Toast.LENGTH_LONG).show();
                exp.printStackTrace();
            }
        });
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


}
