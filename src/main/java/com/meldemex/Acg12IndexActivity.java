/*
 * Shows a paged, pull-to-refresh list of posts from a remote content API, limited to a fixed set
 * of categories that the user picks from a right-side drawer. Startup runs as a chain of
 * callbacks. initViews fetches a token, and its success calls loadCategories. The categories
 * callback then builds the drawer, creates the list and adapter, and loads the first page. Paging
 * state (page, loading, endReached, request) is shared by loadPosts, the scroll listener, the
 * drawer click handler and the refresh listener, and a drawer switch stores whether the drawer
 * opens by itself on the next start.
 */
package com.meldemex;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.acg12.api.ACG12API;
import com.acg12.api.JsonModel.Category;
import com.acg12.api.JsonModel.Post;
import com.acg12.api.ProfileManager;
import com.acg12.api.ReceiveResult.GetAllCategories;
import com.acg12.api.ReceiveResult.GetPostsByCategoryResult;
import com.google.gson.Gson;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.meldemex.adapter.PostListAdapter;

import java.util.ArrayList;

public class Acg12IndexActivity extends BaseActivity {
    private Gson gson = new Gson();
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private com.mikepenz.materialdrawer.Drawer drawer;
    private PostListAdapter adapter;
    private ArrayList<com.mikepenz.materialdrawer.model.interfaces.IDrawerItem> drawerItems = new ArrayList<>();
    private ArrayList<Category> categories;
    private Category currentCategory;
    /**
     * This switch sits at drawer position 0. Toggling it stores the choice under "autoShowDrawer",
     * which fetchCategories reads back (default true) and setupDrawer uses to decide whether to
     * open the drawer.
     */
    private SwitchDrawerItem autoShowItem = new SwitchDrawerItem()
            .withName("自动弹出")
            .withSelectable(false)
            .withOnCheckedChangeListener(new com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {

                    new ProfileManager(activity).saveBoolean("autoShowDrawer", isChecked);

                }
            });
    /**
     * Only categories whose IDs appear here get a drawer item. Their order in the drawer follows
     * the server's list, not this array.
     */
    private int[] categoryIds = new int[]{1276, 1268, 1423, 1244, 5491};

    /**
     * The 1-based page number of the next request. It is reset to 1 on refresh and on a category
     * change, and a page-1 answer replaces the adapter's contents instead of appending.
     */
    private int page = 1;
    private boolean loading = false;
    /**
     * Set when a page comes back empty. It stops the scroll listener from asking for more pages
     * until a refresh or a category change clears it.
     */
    private boolean endReached = false;
    /** Counts page requests; an answer to any but the latest is dropped. */
    private int request = 0;


    /**
     * A linear scan of categoryIds that returns false for any ID not listed.
     */
    private boolean isAllowedCategory(int category) {
        boolean allow = false;
        for (int i : categoryIds
                ) {
            if (i == category) {
                allow = true;
                break;
            }
        }
        return allow;
    }

    private void loadCategories() {
        fetchCategories();
    }

    private void fetchCategories() {

        ACG12API.getInstance().getAllCategories(new ACG12API.Callback() {
            @Override
            public void onFailed() {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(activity, "栏目加载失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String content, boolean isCache) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setColorSchemeColors(settings.getHeadColor());
                // The items are rebuilt from scratch: the switch first, then one item per allowed
                // category. So drawer position n maps to categories index n - 1, and a repeated
                // call does not duplicate items.
                drawerItems.clear();
                boolean auto = new ProfileManager(activity).getBoolean("autoShowDrawer", true);
                autoShowItem.withChecked(auto);
                drawerItems.add(autoShowItem);
                GetAllCategories categoriesResult = gson.fromJson(content, GetAllCategories.class);
                categories = new ArrayList<>();
                for (Category category : categoriesResult.getData().getCategories()
                        ) {
                    if (isAllowedCategory(category.getID())) {
                        com.mikepenz.materialdrawer.model.PrimaryDrawerItem item = new com.mikepenz.materialdrawer.model.PrimaryDrawerItem();
                        item.withName(category.getName());
                        categories.add(category);
                        drawerItems.add(item);
                    }

                }
                // The first allowed category becomes current, which needs at least one allowed
                // category in the response.
                currentCategory = categories.get(0);
                // Order matters here: the adapter is created in setupList and must exist before
                // loadPosts's callback uses it.
                setupDrawer();
                setupList();
                loadPosts();


            }
        });

    }

    private void loadPosts() {
        // The loading flag keeps the scroll listener from starting overlapping requests; a drawer
        // click clears it to load its category at once. It is cleared on both success and failure.
        if (!loading) {
            loading = true;
            // Each request captures its own number. If a drawer click starts a newer request
            // before this one answers, the older callback returns early; for example, request 3
            // answering after request 4 has started is ignored.
            final int thisRequest = ++request;
            // Posted to the view's queue, as in initViews, so the spinner change runs after the
            // view's pending work.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            // Asks for 10 posts per page of the current category.
            ACG12API.getInstance().getPostsByCategory(currentCategory.getID(), 10, page, new ACG12API.Callback() {
                @Override
                public void onFailed() {
                    if (thisRequest != request) return;
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onSuccess(String content, boolean isCache) {
                    if (thisRequest != request) return;
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    GetPostsByCategoryResult postsResult = gson.fromJson(content, GetPostsByCategoryResult.class);
                    ArrayList<Post> posts = postsResult.getData().getPosts();
                    // An empty page marks the end of the list; the adapter still receives the
                    // empty list.
                    if (posts.size() == 0) {
                        endReached = true;
                    }
                    // Page 1 replaces the list, and later pages append to it.
                    if (page == 1) {

                        adapter.clear();
                    }
                    adapter.addPosts(posts);
                    adapter.notifyDataSetChanged();

                }
            });
        }

    }

    private void setupList() {
        // Uses two columns on tablets and one otherwise. The scroll listener relies on this count
        // when it reads lastItems.
        layoutManager = new StaggeredGridLayoutManager(SystemUtils.isTablet(this) ? 2 : 1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PostListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Passing null makes the layout manager return a new array with one position per
                // span.
                int[] lastItems = layoutManager.findLastVisibleItemPositions(null);
                // On tablets the larger of the two column positions is taken, since either column
                // can reach further down.
                int lastVisibleItem = SystemUtils.isTablet(activity) ? Math.max(lastItems[0], lastItems[1]) : lastItems[0];
                //dy>0表示向下滑动
                if (dy > 0) {
                    int totalItemCount = adapter.getItemCount();
                    // Triggers only when the final item is visible. For example, with 10 items,
                    // position 9 passes (9 > 8) but position 8 does not, and lists of fewer than 3
                    // items never page on scroll.
                    if (lastVisibleItem > totalItemCount - 2 && totalItemCount >= 3) {
                        if (!endReached && !loading) {
                            page++;
                            loadPosts();
                        }
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new PostListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(Acg12IndexActivity.this, Acg12ArticleActivity.class);
                // Sends the post ID as a string under "ID"; position indexes the adapter's own
                // post list.
                intent.putExtra("ID", String.valueOf(adapter.getPosts().get(position).getId()));
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the right-hand drawer over contentLayout from drawerItems, so it must run after
     * fetchCategories has filled that list.
     */
    private void setupDrawer() {
        drawer = new com.mikepenz.materialdrawer.DrawerBuilder()
                .withActivity(this)
                .withRootView(contentLayout)
                .withDrawerItems(drawerItems)
                .withTranslucentStatusBar(true)
                .withHeaderDivider(false)
                .withActionBarDrawerToggle(true)
                .withDrawerGravity(Gravity.RIGHT)
                .withDrawerWidthDp(180)
                .withOnDrawerItemClickListener(new com.mikepenz.materialdrawer.Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
                        // Position 0 is the auto-show switch, not a category. Returning true there
                        // leaves the drawer open, while returning false for a category lets it
                        // close.
                        if (position == 0) {
                            return true;
                        }
                        // Switching category restarts at page 1 and clears loading, so loadPosts
                        // runs at once even while an older request is pending. The request counter
                        // then drops that older answer.
                        currentCategory = categories.get(position - 1);
                        page = 1;
                        recyclerView.scrollToPosition(0);
                        endReached = false;
                        loading = false;
                        loadPosts();
                        return false;
                    }
                })
                .build();
        if (autoShowItem.isChecked()) {
            drawer.openDrawer();
        }
        // Highlights the first category, which matches the currentCategory set in fetchCategories.
        drawer.setSelectionAtPosition(1);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void initViews() {
        this.setTitle("ACG调查小队");
        toolbar.setSubtitle("来自第三方的内容");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The API client is set up with the cache directory before any getInstance call in this
        // screen.
        ACG12API.init(this, FileUtils.cacheDirPath);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // The token has to arrive before categories can be fetched. On failure the spinner stops
        // and nothing further loads.
        ACG12API.getInstance().getToken(new ACG12API.Callback() {
            @Override
            public void onFailed() {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(activity, "许可获取失败", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onSuccess(String accessToken, boolean isCache) {
                loadCategories();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before the token and categories have loaded there is no list to refresh.
                if (adapter == null) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // The refresh starts again at page 1 and may page on to the end again.
                page = 1;
                endReached = false;
                adapter.clear();
                loadPosts();
            }
        });
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_acg12_index, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
