/*
 * Loads a Google Play web page (the store's app list or a search result) through NetHelper and
 * scrapes each card from the HTML with Jsoup into GooglePlayWebListItem objects. The items go into
 * the shared cards list, which the RecyclerView adapter shows. The loading flag lets only one
 * request run at a time; it is set when loadPage starts and cleared in both the failure and
 * success callbacks. The first load starts from initViews when Google is already known to be
 * reachable, or from the network status listener once checking ends. Toolbar searches build a
 * search URL for the same loadPage, and tapping a card opens the detail screen with that card's
 * package name.
 */
package com.meldemex;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.meldemex.adapter.FakePlayCardAdapter;
import com.meldemex.model.GooglePlayWebListItem;
import com.meldemex.view.KeepQuerySearchView;

import okhttp3.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressWarnings("Convert2Lambda")
public class FakeGooglePlayListActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private FakePlayCardAdapter adapter;

    /**
     * The adapter gets this same list through setCards, and the click listener indexes it, so
     * adapter positions match it; each successful load clears and refills it.
     */
    private ArrayList<GooglePlayWebListItem> cards = new ArrayList<>();

    /**
     * Last URL passed to loadPage; pull-to-refresh reloads it.
     */
    private String currentUrl = "";

    private SearchView searchView;

    private NetworkStateListener networkListener;

    /**
     * Returns the joined text of every descendant with the given CSS class, or "" when none match,
     * so the item setters never receive null.
     */
    private String selectText(Element element, String cls) {
        Elements elements = element.select("." + cls);
        if (elements != null && elements.size() > 0) {
            return elements.text();
        } else {
            return "";
        }
    }

    /**
     * Reads the attribute from the first match only, or "" when nothing matches; used for the
     * cover image, which is taken from the card's first cover-image element.
     */
    private String selectAttrFirst(Element element, String cls, String attr) {
        Elements elements = element.select("." + cls);
        if (elements != null && elements.size() > 0) {
            Element first = elements.get(0);
            return first.attr(attr);
        } else {
            return "";
        }
    }

    /**
     * Jsoup's Elements.attr gives the value from the first matching element that has the
     * attribute, and "" when none has it.
     */
    private String selectAttr(Element element, String cls, String attr) {
        Elements elements = element.select("." + cls);
        if (elements != null) {
            return elements.attr(attr);
        } else {
            return "";
        }
    }

    /**
     * Request guard shared by loadPage and its callbacks; while it is true, further loadPage calls
     * return at once.
     */
    boolean loading = false;

    private void loadPage(String url) {
        // A call made while a request is running is dropped without touching currentUrl, so a
        // search submitted mid-load is lost rather than queued.
        if (loading == false) {
            loading = true;
        } else {
            return;
        }
        currentUrl = url;
        // Set on each load, so a pull also retries a page that failed. Setting it again replaces
        // the old listener.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(currentUrl);
            }
        });
        // Posted to the view's queue so the spinner is switched on after the layout has been laid
        // out, even when this runs during initViews.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        NetHelper.getInstance().directFakeDNSGetRequest(url, new NetHelper.StringCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Response response, Exception e) {
                // The previous cards stay on screen; only the spinner is stopped, and a pull
                // retries currentUrl.
                loading = false;
                refreshLayout.setRefreshing(false);
                Toast.makeText(FakeGooglePlayListActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String body) {
                loading = false;
                // Cleared before parsing, so a parse error leaves an empty list on screen.
                cards.clear();
                Document doc = null;
                try {
                    doc = Jsoup.parse(body);
                } catch (ExceptionInInitializerError e) {
                    Toast.makeText(FakeGooglePlayListActivity.this, "数据初始化出错", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // Only elements with class card inside an element with class id-card-list become
                // items; a page without them yields an empty list.
                Elements selectedElements = doc.select(".id-card-list .card");
                for (int i = 0; i < selectedElements.size(); i++) {
                    Element element = selectedElements.get(i);
                    GooglePlayWebListItem item = new GooglePlayWebListItem();

                    String imageUrl = selectAttrFirst(element, "cover-image", "src");
                    if (!imageUrl.contains("https")) {
                        if (imageUrl.contains("http")) {
                            imageUrl = imageUrl.replaceFirst("http", "https");
                        } else {
                            imageUrl = "https:" + imageUrl;
                        }

                    }
                    item.setIconUrl(DisplayUtils.toHttpsUrl(imageUrl));
                    // The card's data-docid attribute is its package name, which the click
                    // listener passes to the detail screen.
                    item.setPackageName(element.attr("data-docid"));

                    item.setDescription(selectText(element, "description"));
                    item.setTitle(selectText(element, "title"));
                    item.setDeveloper(selectText(element, "subtitle"));
                    item.setPrice(selectText(element, "display-price"));

                    // the rating bar width is a percentage; scaled below to five stars
                    String starText = selectAttr(element, "current-rating", "style").replace("width: ", "");
                    // Example: style "width: 86.4%;" becomes "86.4%;", is cut at the dot to "86",
                    // and gives 86 × 0.05 = "4.30"; "width: 80%;" becomes "80" and gives "4.00".
                    if (starText.contains(".")) {
                        starText = starText.substring(0, starText.indexOf("."));
                    }
                    starText = starText.replace("%;", "");
                    float star = 0f;
                    try {
                        // Text that does not parse leaves star at 0, so the item shows "0.00".
                        star = Float.valueOf(starText);
                    } catch (NumberFormatException ignored) {
                    }
                    item.setStar(String.format("%.2f", star * 0.05));
                    cards.add(item);
                }
                adapter.setCards(cards);
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_fake_googleplay_list, null);
    }

    @Override
    protected void initViews() {
        setTitle("轻 Google Play");
        toolbar.setSubtitle("暂仅提供检索功能");
        Toast.makeText(this, "此功能还处于初期测试中!所有功能并未完成!!", Toast.LENGTH_SHORT).show();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        refreshLayout.setColorSchemeColors(settings.getHeadColor());

        recyclerView = (RecyclerView) findViewById(R.id.list);


        // Two columns on tablets, one otherwise.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(SystemUtils.isTablet(activity) ? 2 : 1, StaggeredGridLayoutManager.VERTICAL));
        adapter = new FakePlayCardAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setCards(cards);
        adapter.notifyDataSetChanged();
        adapter.setOnCardClickListener(new FakePlayCardAdapter.OnCardClickListener() {
            @Override
            public void onCardClick(int position) {
                Intent intent = new Intent(FakeGooglePlayListActivity.this, FakeGooglePlayDetailActivity.class);
                intent.putExtra("packageName", cards.get(position).getPackageName());
                startActivity(intent);

            }
        });

        // On a status change, a reachable Google restores the header colour (it was red while
        // checking) and loads the store home page; otherwise the status is shown in a toast.
        networkListener = new NetworkStateListener() {
            @Override
            public void onStatusChanged(SystemUtils.Status status) {
                if (SystemUtils.isAvailable()) {
                    refreshLayout.setColorSchemeColors(settings.getHeadColor());
                    loadPage("https://play.google.com/store/apps");
                } else {
                    Toast.makeText(FakeGooglePlayListActivity.this, "无法连接到Google:" + status, Toast.LENGTH_SHORT).show();
                }
            }
        };
        addStatusListener(networkListener);
        // Three cases: while still checking, the spinner turns red and the listener starts the
        // load later; if Google is unreachable, the screen closes; otherwise the load starts now.
        if (SystemUtils.status == SystemUtils.Status.CHECKING) {
            Toast.makeText(this, "正在检查Google是否可用", Toast.LENGTH_SHORT).show();
            refreshLayout.setColorSchemeColors(Color.RED);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        } else {
            if (!SystemUtils.isAvailable()) {
                Toast.makeText(this, "无法连接到Google." +
                        "如果网络环境有变,请点击主页最下方的Google状态信息更新状态或完全重启应用", Toast.LENGTH_LONG).show();
                finish();
                // Returning after finish keeps loadPage from running on a closing activity.
                return;
            }
            loadPage("https://play.google.com/store/apps");
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.fake_googleplay_menu, menu);
        if (settings.isLightHeadColor())
            searchView = (KeepQuerySearchView) getLayoutInflater().inflate(R.layout.appbar_searchview_on_light, null);
        else
            searchView = (KeepQuerySearchView) getLayoutInflater().inflate(R.layout.appbar_searchview_on_dark, null);
        menu.findItem(R.id.search).setActionView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchView.clearFocus();
                menu.findItem(R.id.search).collapseActionView();
                // An empty query restores the default title and loads the Play root page instead
                // of a search.
                if (!s.equals("")) {
                    setTitle("搜索:" + s);
                    String query;
                    try {
                        // Encodes the query for the URL, e.g. "a b" becomes "a+b"; the raw text is
                        // used only if UTF-8 were unsupported.
                        query = URLEncoder.encode(s, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        query = s;
                    }
                    loadPage("https://play.google.com/store/search?q=" + query + "&c=apps&docType=1");
                } else {
                    setTitle("轻 Google Play");
                    loadPage("https://play.google.com");
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing does nothing; searches run only on submit.
                return true;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so status changes no longer call loadPage on this destroyed
        // activity.
        removeStatusListener(networkListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                result = true;
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
