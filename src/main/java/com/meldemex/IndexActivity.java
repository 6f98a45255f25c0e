/*
 * Runs the app's main screen as a three-page pager: a filterable custom app list at index 0, a
 * home page at index 1 and a download market at index 2, which holds its own inner pager of game,
 * app and search lists. initViews builds the pieces in a fixed order. setupDrawer comes first
 * because it creates the header views that applyTheme and the login callbacks use. Wild, home and
 * app tab setup follow in that order, so each page lands at its index in mainTabPages. Each list
 * keeps its own page counter, total count, loading flag and jump dialog, and every network
 * callback writes back into those fields. The adapter classes read shared lists held by the
 * activity: mainTabPages, pageViews, carouselModels and actionButtons. Those lists must be changed
 * in place, followed by a notify or a new adapter.
 */
package com.meldemex;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.dtr.zxing.activity.CaptureActivity;
import com.gc.materialdesign.views.ButtonFlat;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.meldemex.API.CallBack;
import com.meldemex.API.RootReceiveModel;
import com.meldemex.API.index.ActionButtonModel;
import com.meldemex.API.index.ActionButtonReceiveModel;
import com.meldemex.API.index.CarouselModel;
import com.meldemex.API.index.FestivalModel;
import com.meldemex.API.index.FestivalReceiveModel;
import com.meldemex.API.index.IndexModel;
import com.meldemex.API.index.IndexReceiveModel;
import com.meldemex.API.index.PreviewVersionModel;
import com.meldemex.API.index.ResourcesFileItem;
import com.meldemex.API.market.CustomAppListCountReceiveModel;
import com.meldemex.API.market.CustomAppListReceiveModel;
import com.meldemex.API.market.CustomAppModel;
import com.meldemex.API.market.PlayAppCountModel;
import com.meldemex.API.market.PlayAppCountReceiveModel;
import com.meldemex.API.market.PlayAppListReceiveModel;
import com.meldemex.API.user.UserAuthModel;
import com.meldemex.adapter.AppPageAdapter;
import com.meldemex.adapter.CustomAppAdapter;
import com.meldemex.adapter.PlayAppListAdapter;
import com.meldemex.app.ExtraFileManager;
import com.meldemex.app.MoeApplication;
import com.meldemex.database.ActionButtonDao;
import com.meldemex.model.ActionButton;
import com.meldemex.model.AppItem;
import com.meldemex.view.AlwaysMarqueeTextView;
import com.meldemex.view.KeepQuerySearchView;
import com.meldemex.view.LogoView;
import com.meldemex.view.RoundImageView;
import com.meldemex.view.ShowAllGridView;
import com.meldemex.widget.media.AndroidMediaController;
import com.meldemex.widget.media.IjkVideoView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Response;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity {
    /**
     * Static, so it outlives this activity instance. The logo long-press sets it once. After that,
     * setupDrawer leaves the login button visible in every later instance instead of hiding it
     * until the logo is held.
     */
    protected static boolean logoUnlocked = false;
    protected static SoundPool soundPool;
    private static boolean firstLoad = true;
    /**
     * Each carousel entry from the index response is wrapped in an ActionButton and stored here.
     * CarouselPagerAdapter reads it by position. loadIndexCarousel clears and refills it, then
     * installs a fresh adapter so the page count and view cache match the new size.
     */
    private final ArrayList<ActionButton> carouselModels = new ArrayList<>();
    /**
     * Holds the ids from the latest action-button response. refreshActionButtonGrid keeps only
     * stored rows whose id is listed here and deletes the others. While it is empty, which is the
     * case before any response or after an empty one, every displayable stored row is kept.
     */
    private final ArrayList<Integer> actionButtonIds = new ArrayList<>();
    /**
     * IndexGridAdapter receives this exact list instance. refreshActionButtonGrid clears and
     * refills it, then notifies the adapter. Reassigning the field instead would leave the grid
     * showing the old list.
     */
    private List<ActionButton> actionButtons = new ArrayList<>();
    protected com.mikepenz.materialdrawer.Drawer drawer;
    private SwipeRefreshLayout swipeRefresh;
    private AutoScrollViewPager headerPager;
    private String[] searchHistory;

    private AlertDialog pageDialog;
    private KeepQuerySearchView searchView;
    private MenuItem searchMenuItem;
    private MenuItem checkUpdateMenuItem;
    private TabLayout appTabs;
    private ViewPager appViewPager;
    private AppTabAdapter appTabAdapter;
    private EasyRecyclerView appListView;

    private ExtraFileManager resourceSync;
    private CardView extraResourcesCard;
    private TextView extraResourcesText;
    private ProgressBar extraResourcesProgress;
    private BaseActivity.NetworkStateListener googleStatusListener;
    private EasyRecyclerView appListRecycler;
    private StaggeredGridLayoutManager appLayoutManager;
    private PlayAppListAdapter appAdapter;
    private RelativeLayout appListFooterBar;
    private EasyRecyclerView gameListRecycler;
    private StaggeredGridLayoutManager gameLayoutManager;
    private PlayAppListAdapter gameAdapter;
    private RelativeLayout gameListFooterBar;
    private EasyRecyclerView searchRecycler;
    private StaggeredGridLayoutManager searchLayoutManager;
    private PlayAppListAdapter searchAdapter;
    private AlertDialog appPageDialog;
    private AlertDialog gamePageDialog;
    /**
     * Page index equals insertion order. setupWildTab, setupHomeTab and setupAppTab run in that
     * order, giving indexes 0, 1 and 2, and the numeric page checks throughout the class assume
     * that layout.
     */
    protected ArrayList<MainTabPage> mainTabPages = new ArrayList<>();
    /**
     * Set by refreshHome and cleared only in loadIndexCarousel's two callbacks. While it is true,
     * further pull-to-refresh calls to refreshHome do nothing.
     */
    private boolean homeLoading = false;
    private IndexGridAdapter indexGridAdapter;
    private ButtonFlat previewDownloadButton;
    private ButtonFlat googleSolutionButton;
    private TextView googleStatusText;
    private ImageView booruImage;
    /**
     * Height in pixels the picture grows to, derived from the preview aspect ratio. Zero means no
     * picture has been laid out yet, so animateBooruIn fetches directly instead of first running
     * the shrink animation.
     */
    private int booruTargetHeight = 0;
    private RelativeLayout splashOverlay;
    /**
     * Time in milliseconds of the last back press on the home page. onKeyDown uses it for the
     * press-twice-to-exit window.
     */
    private long lastBackPressTime = 0;
    private ButtonFlat booruViewLargeButton;
    private ButtonFlat booruDownloadButton;
    private ButtonFlat booruInfoButton;
    private ButtonFlat booruShareButton;
    private View previewVersionBlock;
    /**
     * The picture now shown. Its AppItem fields are reused as slots for the picture service's JSON
     * (see loadBooruImage), and the buttons read those slots back.
     */
    private AppItem currentBooruImage;
    /**
     * Kept as a fallback. When a later response cannot be parsed, this entry is shown again.
     */
    private AppItem lastBooruImage;
    private View festivalBlock;
    private ImageView festivalImage;
    private ImageView festivalPlayIcon;
    private TextView festivalName;
    private IjkVideoView festivalVideo;
    private ButtonFlat festivalDownloadButton;
    /**
     * The last decoded preview bitmap. The share button uses it and skips sharing while it is
     * still null.
     */
    private Bitmap booruBitmap;
    /**
     * Inner pages of the download market, in tab order: games, apps, then the search page once it
     * has been built. AppTabAdapter reads this list directly.
     */
    private ArrayList<View> pageViews;

    /**
     * Keyword, page, filter bitmask and total for the wild list. The filter dialog and the page
     * footer change them, and loadCustomApps and loadCustomAppCount read them when they build
     * requests.
     */
    private String customAppQuery = "";
    private int customAppPage = 1;
    /**
     * Bitmask with 1, 2, 4 and 8 set by the four filter checkboxes. Zero is what the dialog
     * produces with nothing ticked, and the dialog then shows all four ticked the next time it
     * opens.
     */
    private int customAppFilter = 0;
    private int customAppCount = 0;
    /**
     * Guards loadCustomApps against overlapping requests. Both callbacks clear it. A call made
     * while it is set is dropped, not queued.
     */
    private boolean customAppLoading = false;
    private CustomAppAdapter appCardAdapter;
    private StaggeredGridLayoutManager appListLayoutManager;
    protected int soundLongPress;
    protected int soundTap;
    protected int soundTapAlt;
    protected int soundTapThird;
    protected int soundTapFourth;
    protected int soundTapFifth;
    protected int soundTapFinal;
    private AlertDialog filterDialog;
    private int extraResourcesHeight = 0;
    private String searchQuery = "";
    private ArrayAdapter<String> searchHistoryAdapter;
    /**
     * Query text saved when the search view collapses. It is put back into the view when the
     * search is expanded again on the download page.
     */
    private String savedSearchQuery = "";
    private int appPage = 1;
    private int gamePage = 1;
    private int searchPage = 1;
    private int appCount = 0;
    private int gameCount = 0;
    private boolean pendingReload = true;
    /**
     * Set when a search page comes back empty. While it is set, scrolling no longer requests more
     * pages; a new submit or a pull-to-refresh clears it.
     */
    private boolean searchExhausted = false;
    /**
     * True while a search request is in flight. searchApps and the scroll trigger both check it,
     * so only one page request runs at a time.
     */
    private boolean searching = false;
    /**
     * True for the first page of a new search, so its results replace the list and scroll it to
     * the top. It is cleared after the first non-empty page, so later pages append.
     */
    private boolean freshSearch = true;
    /**
     * The search page is built lazily on the first submit. This flag stops it being built and
     * appended to pageViews a second time.
     */
    private boolean searchInitialized = false;
    private FrameLayout searchBlock;
    private RelativeLayout appListFooter;
    protected FrameLayout headerContainer;
    protected LogoView logoView;
    protected Button loginButton;
    protected TabLayout mainTabs;
    protected ViewPager mainPager;
    protected IndexActivity.MainPagerAdapter mainPagerAdapter;
    protected LinearLayout mainContainer;

    /**
     * Inflated with a null root, and the returned view becomes the activity content through the
     * base class.
     */
    @Override
    protected View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_index, null);
    }

    /**
     * The title becomes the user name, and the header button turns into a logout button. It is
     * made visible whether or not the logo has been unlocked.
     */
    @Override
    protected void onUserAuthenticated(UserAuthModel userAuthModel) {
        setTitle(userAuthModel.getUsername());
        loginButton.setText("登出");
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AccountManager.getInstance().clearUserInfo();
                Toast.makeText(activity, "您已登出", Toast.LENGTH_SHORT).show();
                IndexActivity.this.setTitle("萌萌安卓");
                IndexActivity.this.loginButton.setText("登录/注册");
                // After logout, the button gets the login handler back, and that handler hides the
                // button again when tapped.
                IndexActivity.this.loginButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        IndexActivity.this.launchActivity(LoginActivity.class);
                        IndexActivity.this.loginButton.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * The order of the setup calls matters. The drawer creates headerContainer, logoView and
     * loginButton. The three tab builders then fill mainTabPages in page order. Finally applyTheme
     * colours whatever now exists.
     */
    @Override
    protected void initViews() {
        // Only warning toasts are shown on very old systems; setup continues either way.
        if (Build.VERSION.SDK_INT < 14) {
            Toast.makeText(this, "过低的系统版本", Toast.LENGTH_SHORT).show();
            Toast.makeText(this, "使用本应用可能会得到极其糟糕的体验", Toast.LENGTH_SHORT).show();
            Toast.makeText(this, "以及不安全的网络通信方式", Toast.LENGTH_SHORT).show();
            Toast.makeText(this, "作者无法解决在老系统上的各种崩溃的问题", Toast.LENGTH_SHORT).show();
            Toast.makeText(this, "推荐在安卓4.0或更高版本系统上使用", Toast.LENGTH_SHORT).show();
        }
        // The adapter starts empty. Each tab builder appends to mainTabPages and notifies it
        // afterwards.
        mainPager = (ViewPager) findViewById(R.id.viewpager);
        mainPagerAdapter = new IndexActivity.MainPagerAdapter();
        mainPager.setAdapter(mainPagerAdapter);

        mainTabs = (TabLayout) findViewById(R.id.viewpagerTabs);
        mainTabs.setupWithViewPager(mainPager);
        // The page listener is registered before the tabs exist, so the setCurrentItem(1) below
        // already goes through showIndexTab. That needs appTabs and headerPager, which the tab
        // builders assign before that call.
        setupPageListener();
        setupDrawer();
        setupWildTab();
        setupHomeTab();
        setupAppTab();
        // Opens on the home page. An "AppMarketList" action extra in the starting intent switches
        // to the download page instead.
        mainPager.setCurrentItem(1);


        String action = getIntent().getStringExtra("action");
        if (action != null && action.equals("AppMarketList")) {
            mainPager.setCurrentItem(2);
        }

        // Runs on every creation and may show a changelog dialog (see checkVersionChange).
        checkVersionChange();

        // Called after all tab builders, so the tab strips, header and login button are all
        // non-null and receive the theme colours.
        applyTheme();

        // The first callback inflates a status line and adds it to the end of mainContainer, below
        // every home block. The line's top and bottom padding grow by the status and navigation
        // bar heights. Tapping the line starts a new check.
        googleStatusListener = new BaseActivity.NetworkStateListener() {
            @Override
            public void onStatusChanged(SystemUtils.Status status) {
                if (googleStatusText == null) {
                    View gTextBlock = getLayoutInflater().inflate(R.layout.indexblock_google_status, null);
                    googleStatusText = (TextView) gTextBlock.findViewById(R.id.indexblock_google_status);
                    // Extra padding equal to the system bar heights keeps the text clear of the
                    // translucent bars.
                    gTextBlock.setPadding(gTextBlock.getPaddingLeft(), gTextBlock.getPaddingTop() + statusBarHeight,
                            gTextBlock.getPaddingRight(), gTextBlock.getPaddingBottom() + navigationBarHeight);
                    googleStatusText.setTextSize(12f);
                    googleStatusText.setClickable(true);
                    googleStatusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            googleStatusText.setText("正在测试 Google 是否可用...");
                            googleStatusText.setClickable(false);
                            IndexActivity.this.recheckGoogleAccess();
                        }
                    });
                    mainContainer.addView(gTextBlock);
                }
                googleStatusText.setClickable(true);
                // The availability test reads SystemUtils directly and takes precedence over the
                // status passed in. When it reports available but the static status is neither
                // AVAILABLE nor FAKE, the previous text stays. The passed status only decides
                // between the checking and unavailable texts.
                if (SystemUtils.isAvailable()) {
                    if (SystemUtils.status == SystemUtils.Status.AVAILABLE) {
                        googleStatusText.setText("可连接到Google");
                    }
                    if (SystemUtils.status == SystemUtils.Status.FAKE) {
                        googleStatusText.setText("可连接到Google (FakeDNS)");
                    }
                } else if (status == SystemUtils.Status.CHECKING) {
                    googleStatusText.setText("正在测试 Google 是否可用...");
                } else {
                    googleStatusText.setText("无法连接Google");
                }
            }
        };
        // Removed again in onDestroy, which keeps the callback from reaching views of a destroyed
        // activity.
        addStatusListener(googleStatusListener);
    }

    /**
     * Every view is null-checked, so this works whichever of them have been built. Light header
     * colours get dark grey text and a grey indicator; dark ones get white.
     */
    @Override
    protected void applyTheme() {
        super.applyTheme();
        if (mainTabs != null) {
            mainTabs.setBackgroundColor(settings.getHeadColor());
            if (settings.isLightHeadColor()) {
                mainTabs.setSelectedTabIndicatorColor(Color.GRAY);
                mainTabs.setTabTextColors(Color.DKGRAY, Color.GRAY);
            } else {
                mainTabs.setSelectedTabIndicatorColor(Color.WHITE);
                mainTabs.setTabTextColors(Color.WHITE, Color.WHITE);
            }

        }
        if (appTabs != null) {
            appTabs.setBackgroundColor(settings.getHeadColor());
            if (settings.isLightHeadColor()) {
                appTabs.setSelectedTabIndicatorColor(Color.GRAY);
                appTabs.setTabTextColors(Color.DKGRAY, Color.GRAY);
            } else {
                appTabs.setSelectedTabIndicatorColor(Color.WHITE);
                appTabs.setTabTextColors(Color.WHITE, Color.WHITE);
            }

        }
        if (headerContainer != null) {
            headerContainer.setBackgroundColor(settings.getHeadColor());

        }
        // The logo is drawn in translucent black or white. The alpha byte 0x44 is 68 of 255, about
        // 27 percent opacity.
        if (logoView != null) {
            if (settings.isLightHeadColor()) {
                logoView.setTextColor(0x44000000);
            } else {
                logoView.setTextColor(0x44FFFFFF);
            }
        }

        if(loginButton != null){
            if (settings.isLightHeadColor()) {
                loginButton.setTextColor(Color.DKGRAY);
            } else {
                loginButton.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Builds page 2. The inner ViewPager comes from its own layout, while its tab strip is taken
     * from the activity layout, where showGoogleTab swaps it in for the main tabs.
     */
    private void setupAppTab() {
        // With ADJUST_PAN the window pans instead of resizing when the keyboard opens for the
        // search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        pageViews = new ArrayList<>();
        // This inner pager is the view of main page 2. mainPagerAdapter is notified here so the
        // outer pager picks up the third page.
        appViewPager = (ViewPager) getLayoutInflater().inflate(R.layout.content_google_app, null);
        appTabAdapter = new IndexActivity.AppTabAdapter();
        appTabs = (TabLayout) findViewById(R.id.app_viewpagerTabs);
        MainTabPage appTab = new MainTabPage();
        appTab.setTitle("下载");
        appTab.setView(appViewPager);
        mainTabPages.add(appTab);
        mainPagerAdapter.notifyDataSetChanged();
        // Games are built before apps, so pageViews holds games at 0 and apps at 1, matching the
        // first two AppTabAdapter titles. The adapter is attached only after both lists are in
        // pageViews.
        setupGameTab();
        setupAppList();
        appViewPager.setAdapter(appTabAdapter);
        appTabs.setupWithViewPager(appViewPager);
        // The count request runs alongside the first page loads. The jump dialogs exist only after
        // it answers, and until then the jump buttons show a toast.
        loadAppCounts();
        loadAppPage();
        loadGamePage();
    }

    /**
     * Builds the app list with a previous, next and jump footer. Pages hold 10 entries, and
     * appCount (set by loadAppCounts) bounds the next button.
     */
    private void setupAppList() {
        appListRecycler = new EasyRecyclerView(this);
        // Tablets get two staggered columns and phones one. The search scroll listener relies on
        // this when it reads one or two entries from findLastVisibleItemPositions.
        appLayoutManager = new StaggeredGridLayoutManager(SystemUtils.isTablet(activity) ? 2 : 1, StaggeredGridLayoutManager.VERTICAL);
        appListRecycler.setLayoutManager(appLayoutManager);
        appListRecycler.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                loadAppPage();
            }
        });
        appListRecycler.getSwipeToRefresh().setEnabled(true);
        appListRecycler.getSwipeToRefresh().setColorSchemeColors(settings.getHeadColor());
        appAdapter = new PlayAppListAdapter(this);
        appListRecycler.setAdapter(appAdapter);
        // The footer is inflated once and handed to the adapter as a footer, so it stays below
        // whatever page is loaded.
        appListFooterBar = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_button_pageswitch, null);
        ((ButtonFlat) appListFooterBar.findViewById(R.id.list_last_page_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The previous button stops at page 1 and shows a toast instead of requesting page
                // 0.
                if (appPage > 1) {
                    IndexActivity.this.appPage--;
                    loadAppPage();
                    return;
                }
                Toast.makeText(activity, R.string.toast_on_the_first_page, Toast.LENGTH_SHORT).show();
            }
        });
        ((ButtonFlat) appListFooterBar.findViewById(R.id.list_next_page_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The next page is allowed while the current page times 10 is below the count.
                // With 25 items, page 2 can advance (20 < 25) but page 3 cannot (30 > 25).
                if (appPage * 10 < appCount) {
                    IndexActivity.this.appPage++;
                    loadAppPage();
                    return;
                }
                Toast.makeText(activity, R.string.toast_on_the_last_page, Toast.LENGTH_SHORT).show();
            }
        });
        ((ButtonFlat) appListFooterBar.findViewById(R.id.list_jump_page_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                jumpToAppPage();
            }
        });
        // FooterViewProvider adds the navigation bar height to the footer's bottom padding, so the
        // buttons are not covered by the bar.
        appAdapter.addFooter(new FooterViewProvider(appListFooterBar));
        appAdapter.notifyDataSetChanged();
        pageViews.add(appListRecycler);
    }

    /**
     * Same structure as setupAppList, but drives gamePage and gameCount and requests the GAME
     * type. Because it runs first, the game list becomes inner page 0.
     */
    private void setupGameTab() {
        gameListRecycler = new EasyRecyclerView(this);
        gameLayoutManager = new StaggeredGridLayoutManager(SystemUtils.isTablet(activity) ? 2 : 1, StaggeredGridLayoutManager.VERTICAL);
        gameListRecycler.setLayoutManager(gameLayoutManager);
        gameListRecycler.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                loadGamePage();
            }
        });
        gameListRecycler.getSwipeToRefresh().setEnabled(true);
        gameListRecycler.getSwipeToRefresh().setColorSchemeColors(settings.getHeadColor());
        gameAdapter = new PlayAppListAdapter(this);
        gameListRecycler.setAdapter(gameAdapter);
        gameListFooterBar = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_button_pageswitch, null);
        ((ButtonFlat) gameListFooterBar.findViewById(R.id.list_last_page_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (gamePage > 1) {
                    IndexActivity.this.gamePage--;
                    loadGamePage();
                    return;
                }
                Toast.makeText(activity, R.string.toast_on_the_first_page, Toast.LENGTH_SHORT).show();
            }
        });
        ((ButtonFlat) gameListFooterBar.findViewById(R.id.list_next_page_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (gamePage * 10 < gameCount) {
                    IndexActivity.this.gamePage++;
                    loadGamePage();
                    return;
                }
                Toast.makeText(activity, R.string.toast_on_the_last_page, Toast.LENGTH_SHORT).show();
            }
        });
        ((ButtonFlat) gameListFooterBar.findViewById(R.id.list_jump_page_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IndexActivity.this.jumpToGamePage();
            }
        });
        gameAdapter.addFooter(new FooterViewProvider(gameListFooterBar));
        gameAdapter.notifyDataSetChanged();
        pageViews.add(gameListRecycler);
    }

    /**
     * Built on the first query submit. The flag is set first so a second submit never rebuilds it.
     * Appending to pageViews and notifying the inner adapter makes the search page tab index 2.
     */
    private void setupSearchTab() {
        searchInitialized = true;
        searchBlock = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_list_search, null);
        searchRecycler = (EasyRecyclerView) searchBlock.findViewById(R.id.app_search_list);
        searchRecycler.getSwipeToRefresh().setColorSchemeColors(settings.getHeadColor());
        searchAdapter = new PlayAppListAdapter(this);
        searchRecycler.setAdapter(searchAdapter);
        // findLastVisibleItemPositions returns one position per column: two entries on tablets,
        // one on phones. The larger one is taken as the furthest row reached.
        searchRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int maxNum;
                // searchLayoutManager is assigned below at 517. That happens before the list can
                // scroll, so it is set by the time this runs.
                int[] positions = searchLayoutManager.findLastVisibleItemPositions(null);
                if (SystemUtils.isTablet(activity)) {
                    maxNum = Math.max(positions[0], positions[1]);
                } else {
                    maxNum = positions[0];
                }
                // The next page is fetched when scrolling down brings the last visible item past
                // the second-to-last position. For example, with 10 items, position 9 > 8 triggers
                // a fetch. Lists shorter than 3 items, exhausted searches and scrolls while a page
                // is loading never trigger one.
                if (dy > 0 && maxNum > IndexActivity.this.searchAdapter.getCount() - 2 && IndexActivity.this.searchAdapter.getCount() >= 3 && !IndexActivity.this.searchExhausted && !IndexActivity.this.searching) {
                    IndexActivity.this.searchPage = IndexActivity.this.searchPage + 1;
                    searchApps();
                }

            }
        });
        // Pull-to-refresh restarts the same query from page 1, with freshSearch set so the results
        // replace the list.
        searchRecycler.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                freshSearch = true;
                searchExhausted = false;
                IndexActivity.this.searchPage = 1;
                IndexActivity.this.searchApps();
            }
        });
        searchLayoutManager = new StaggeredGridLayoutManager(SystemUtils.isTablet(activity) ? 2 : 1, StaggeredGridLayoutManager.VERTICAL);
        searchRecycler.setLayoutManager(searchLayoutManager);
        // Appended third, so onQueryTextSubmit can select inner index 2 to show it.
        pageViews.add(searchBlock);
        appTabAdapter.notifyDataSetChanged();
    }

    private void onSearchFailed() {
    }

    private void onReturnToAppMarket() {
    }

    /**
     * Shows the spinner and requests page appPage of the APP list. On success the adapter contents
     * are replaced and the list scrolls to the top; otherwise a toast appears. The spinner is
     * turned off in every path. appPage is read when the request is built, so callers change it
     * first.
     */
    private void loadAppPage() {
        appListRecycler.getSwipeToRefresh().setRefreshing(true);
        // The request takes a generic CallBack. onResponse casts the root model to the list type
        // and hands it to handleResponse.
        ApiClient.getInstance().getAppList(appPage, ApiClient.AppType.APP, new CallBack() {
            public void handleResponse(PlayAppListReceiveModel model) {
                if (model.isSuccess()) {
                    ArrayList cards = new ArrayList<>();
                    Collections.addAll(cards, model.getData().getList());
                    // Replaces instead of appends: each footer page shows exactly one server page.
                    appAdapter.clear();
                    appAdapter.addAll(cards);
                    appListRecycler.scrollToPosition(0);
                    System.gc();
                } else {
                    Toast.makeText(activity, "无法加载更多了", Toast.LENGTH_SHORT).show();
                }
                appListRecycler.getSwipeToRefresh().setRefreshing(false);
            }

            public void onError(Response response, Exception e) {
                Toast.makeText(activity, "加载应用列表数据时发生错误", Toast.LENGTH_SHORT).show();
                appListRecycler.getSwipeToRefresh().setRefreshing(false);
                e.printStackTrace();
            }

            public void onCache() {
            }

            // The cast assumes getAppList always delivers a PlayAppListReceiveModel to this
            // callback.
            @Override
            public void onResponse(RootReceiveModel obj) {
                handleResponse((PlayAppListReceiveModel) obj);

            }
        });
    }

    /**
     * Mirror of loadAppPage for the game list, driven by gamePage and using the GAME type.
     */
    private void loadGamePage() {
        gameListRecycler.getSwipeToRefresh().setRefreshing(true);
        ApiClient.getInstance().getAppList(gamePage, ApiClient.AppType.GAME, new CallBack() {
            public void handleResponse(PlayAppListReceiveModel model) {
                if (model.isSuccess()) {
                    ArrayList cards = new ArrayList<>();
                    Collections.addAll(cards, model.getData().getList());
                    gameAdapter.clear();
                    gameAdapter.addAll(cards);
                    gameListRecycler.scrollToPosition(0);
                    System.gc();
                } else {
                    Toast.makeText(activity, "无法加载更多了", Toast.LENGTH_SHORT).show();
                }
                gameListRecycler.getSwipeToRefresh().setRefreshing(false);
            }

            public void onError(Response response, Exception e) {
                Toast.makeText(activity, "加载游戏列表数据时发生错误", Toast.LENGTH_SHORT).show();
                gameListRecycler.getSwipeToRefresh().setRefreshing(false);
                e.printStackTrace();
            }

            public void onCache() {
            }

            @Override
            public void onResponse(RootReceiveModel obj) {
                handleResponse((PlayAppListReceiveModel) obj);

            }
        });
    }


    /**
     * One request returns both totals. The totals bound the next-page buttons and size the jump
     * dialogs, and both dialogs are rebuilt whenever the request answers.
     */
    private void loadAppCounts() {
        ApiClient.getInstance().getListTotalCount(new CallBack() {
            public void handleResponse(PlayAppCountReceiveModel model) {
                if (model.isSuccess()) {
                    PlayAppCountModel counts = model.getData();
                    IndexActivity.this.appCount = counts.getApp();
                    IndexActivity.this.gameCount = counts.getGame();
                } else {
                    // A failed response zeroes both totals. The next buttons then refuse to
                    // advance, and the rebuilt dialogs list no pages.
                    IndexActivity.this.appCount = 0;
                    IndexActivity.this.gameCount = 0;
                    Toast.makeText(activity, "无法获取个数数据", Toast.LENGTH_SHORT).show();
                }
                // The dialogs are built but not shown; the footer jump buttons show them later.
                showAppPageDialog();
                showGamePageDialog();
            }

            // On a transport error the totals and dialogs keep their previous values. Before the
            // first success the dialogs are null, and the jump buttons toast instead.
            public void onError(Response response, Exception e) {
                Toast.makeText(activity, "获取个数数据时发生错误", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            public void onCache() {
            }

            @Override
            public void onResponse(RootReceiveModel obj) {
                handleResponse((PlayAppCountReceiveModel) obj);

            }
        });
    }

    /**
     * Builds and stores appPageDialog without showing it. There is one entry per page of 10, and
     * picking entry i loads page i + 1.
     */
    private void showAppPageDialog() {
        ArrayList<String> pages = new ArrayList<>();
        // Page count, assuming 10 items per page. For example, 25 items give ceil(2.5) = 3
        // pages, and 20 items give 2.
        int pageNum = (int) Math.ceil(appCount / 10.0F);
        for (int i = 0; i < pageNum; i++) {
            pages.add(i, "第" + (i + 1) + "页");
        }
        AlertDialog.Builder pageDialogBuilder = new AlertDialog.Builder(this);
        // This title uses integer division, so 25 items give 25 / 10 = 2, and 2 + 0.5 truncates to
        // 2. jumpToAppPage replaces the title with the ceiling count before every show.
        pageDialogBuilder.setTitle("当前第" + appPage + "页 共" + ((int) (appCount / 10 + 0.5)) + "页");
        pageDialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                appPageDialog.dismiss();
            }
        });
        RecyclerView pageRecycler = new RecyclerView(this);
        pageRecycler.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageRecycler.setHasFixedSize(true);
        LinearLayoutManager pageLayoutManager = new LinearLayoutManager(this);
        pageLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pageRecycler.setLayoutManager(pageLayoutManager);
        AppPageAdapter pageAdapter = new AppPageAdapter();
        pageAdapter.setPages(pages);
        pageAdapter.setOnItemClickListener(new AppPageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // List positions are zero-based and pages one-based: tapping the third entry loads
                // page 3.
                appPage = position + 1;
                loadAppPage();
                appPageDialog.dismiss();
            }
        });
        pageRecycler.setAdapter(pageAdapter);
        pageDialogBuilder.setView(pageRecycler);
        appPageDialog = pageDialogBuilder.create();
    }

    /**
     * Mirror of showAppPageDialog for games, stored in gamePageDialog and driven by gameCount.
     */
    private void showGamePageDialog() {
        ArrayList<String> pages = new ArrayList<>();
        int pageNum = (int) Math.ceil(gameCount / 10.0F);
        for (int i = 0; i < pageNum; i++) {
            pages.add(i, "第" + (i + 1) + "页");
        }
        AlertDialog.Builder pageDialogBuilder = new AlertDialog.Builder(this);
        pageDialogBuilder.setTitle("当前第" + gamePage + "页 共" + ((int) (gameCount / 10 + 0.5)) + "页");
        pageDialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                gamePageDialog.dismiss();
            }
        });
        RecyclerView pageRecycler = new RecyclerView(this);
        pageRecycler.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageRecycler.setHasFixedSize(true);
        LinearLayoutManager pageLayoutManager = new LinearLayoutManager(this);
        pageLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pageRecycler.setLayoutManager(pageLayoutManager);
        AppPageAdapter pageAdapter = new AppPageAdapter();
        pageAdapter.setPages(pages);
        pageAdapter.setOnItemClickListener(new AppPageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                gamePage = position + 1;
                loadGamePage();
                gamePageDialog.dismiss();
            }
        });
        pageRecycler.setAdapter(pageAdapter);
        pageDialogBuilder.setView(pageRecycler);
        gamePageDialog = pageDialogBuilder.create();
    }

    /**
     * Refreshes the title with the current page and ceil(appCount / 10) before showing, so 25
     * items read as 3 pages. While the count request has not answered, only a toast appears.
     */
    private void jumpToAppPage() {
        if (appPageDialog != null) {
            appPageDialog.setTitle("当前第" + appPage + "页 共" + ((int) Math.ceil(appCount / 10.0F)) + "页");
            appPageDialog.show();
            return;
        }
        Toast.makeText(activity, "暂未获取页数数据", Toast.LENGTH_SHORT).show();
    }

    /**
     * Mirror of jumpToAppPage for the game list.
     */
    private void jumpToGamePage() {
        if (gamePageDialog != null) {
            gamePageDialog.setTitle("当前第" + gamePage + "页 共" + ((int) Math.ceil(gameCount / 10.0F)) + "页");
            gamePageDialog.show();
            return;
        }
        Toast.makeText(activity, "暂未获取页数数据", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the request for searchQuery at searchPage. It does nothing while another search is in
     * flight. It drops focus and hides the keyboard first so the results are not covered.
     */
    private void searchApps() {
        if (!searching) {
            searching = true;
            searchView.getSearchAutoCompleteView().clearFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            // The spinner is started through a post, so it is set on a later pass of the main
            // message queue instead of in the middle of the current call.
            searchRecycler.getSwipeToRefresh().post(new Runnable() {
                public void run() {
                    searchRecycler.getSwipeToRefresh().setRefreshing(true);
                }
            });
            ApiClient.getInstance().searchApps(searchQuery, searchPage, new CallBack() {
                public void handleResponse(PlayAppListReceiveModel model) {
                    // Both callbacks collapse the search action view. That fires
                    // onMenuItemActionCollapse, which saves the query for the next expand.
                    searchRecycler.getSwipeToRefresh().setRefreshing(false);
                    searchMenuItem.collapseActionView();
                    searching = false;
                    if (model.isSuccess()) {
                        ArrayList cards = new ArrayList<>();
                        if (model.getData().getList().length > 0) {
                            Collections.addAll(cards, model.getData().getList());
                            // On the first page of a new search the old results are cleared and
                            // the list scrolls to the top. Later pages skip both steps and are
                            // appended. For example, submit gives page 1 replacing the list, then
                            // a scroll to the end gives page 2 added below it.
                            if (freshSearch)
                                searchAdapter.clear();
                            searchAdapter.addAll(cards);
                            searchAdapter.notifyDataSetChanged();
                            if (freshSearch)
                                searchRecycler.scrollToPosition(0);
                            freshSearch = false;
                        } else {
                            // An empty page ends paging. The scroll trigger checks this flag and
                            // stops fetching until a new submit or refresh resets it.
                            searchExhausted = true;
                            Toast.makeText(activity, "可能是没有结果了", Toast.LENGTH_SHORT).show();
                        }
                        System.gc();
                    } else {
                        Toast.makeText(activity, "可能什么都没找到", Toast.LENGTH_SHORT).show();
                        onSearchFailed();
                    }
                }

                public void onError(Response response, Exception e) {
                    searchMenuItem.collapseActionView();
                    searchRecycler.getSwipeToRefresh().setRefreshing(false);
                    searching = false;
                    Toast.makeText(activity, "获取搜索结果时发生数据错误", Toast.LENGTH_SHORT).show();
                }

                public void onCache() {
                }

                @Override
                public void onResponse(RootReceiveModel obj) {
                    handleResponse((PlayAppListReceiveModel) obj);

                }
            });
        }
    }

    /**
     * Each page selection adjusts the title, menu items and tab strips for that page, and runs the
     * carousel auto-scroll only on the home page.
     */
    private void setupPageListener() {
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // Index meanings follow mainTabPages order: 0 is the wild list, 1 the home page
                // and 2 the download market.
                switch (position) {
                    case 0:
                        showFeaturedTab();
                        onIndexTabIdle();
                        break;
                    case 1:
                        showIndexTab();
                        onIndexTabIdle();
                        break;
                    case 2:
                        showGoogleTab();
                        break;
                }
                // headerPager.startAutoScroll() is called only while the home page (index 1) is shown, and stopAutoScroll()
                // otherwise. onPause and onResume follow the same rule.
                if (position == 1) {
                    headerPager.startAutoScroll();
                } else {
                    headerPager.stopAutoScroll();
                }
            }

            public void onPageScrollStateChanged(int position) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    /**
     * The search item is shown on the wild page. Expanding it there opens the filter dialog
     * instead of the search field (see onMenuItemActionExpand).
     */
    private void showFeaturedTab() {
        setTitle("流传于世间的精品");
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(true);
        }
    }

    /**
     * Restores the home layout. It re-enables the pager and shows the main tabs, hides and
     * collapses the search item, hides the update item, and hides the inner app tabs.
     */
    private void showIndexTab() {
        mainPager.setEnabled(true);
        setTitle("萌萌安卓");
        mainTabs.setVisibility(View.VISIBLE);
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(false);
            if (searchMenuItem.isActionViewExpanded()) {
                searchMenuItem.collapseActionView();
            }
        }
        if (checkUpdateMenuItem != null) {
            checkUpdateMenuItem.setVisible(false);
        }
        appTabs.setVisibility(View.GONE);
    }

    /**
     * The download page hides the main tab strip and shows the inner game/app/search tabs in its
     * place. It also shows the search and update menu items.
     */
    private void showGoogleTab() {
        setTitle("GooglePlay上的ACG");
        // The update item is set inside the search item's null check. onCreateOptionsMenu assigns
        // both together, so they are null or non-null together.
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(true);
            checkUpdateMenuItem.setVisible(true);
        }
        mainPager.setEnabled(false);
        mainTabs.setVisibility(View.GONE);
        appTabs.setVisibility(View.VISIBLE);
    }

    private void onIndexTabIdle() {
    }

    /**
     * On the download page the shoulder button first steps back through the inner tabs. From the
     * first inner tab it resets that tab and returns to the home page. On other pages it steps the
     * main pager left and stops at 0.
     */
    private void moveToPrevTab() {
        if (mainPager.getCurrentItem() == 2) {
            if (appViewPager.getCurrentItem() != 0) {
                appViewPager.setCurrentItem(appViewPager.getCurrentItem() - 1);
            } else {
                appViewPager.setCurrentItem(0);
                mainPager.setCurrentItem(1);
            }
        } else if (mainPager.getCurrentItem() > 0) {
            mainPager.setCurrentItem(mainPager.getCurrentItem() - 1);
        }
    }

    /**
     * On the download page only the inner pager advances. Elsewhere the main pager advances, so
     * from home it moves to the download page.
     */
    private void moveToNextTab() {
        if (mainPager.getCurrentItem() == 2) {
            // The bound is the number of child views the inner ViewPager currently holds.
            if (appViewPager.getCurrentItem() < appViewPager.getChildCount() - 1) {
                appViewPager.setCurrentItem(appViewPager.getCurrentItem() + 1);
            }
        } else {
            mainPager.setCurrentItem(mainPager.getCurrentItem() + 1);
        }
    }

    /**
     * Builds page 0, the wild list, with a filter bitmask, keyword and page footer. It is added to
     * mainTabPages without a notify; the notify in setupHomeTab covers it.
     */
    private void setupWildTab() {
        appListView = new EasyRecyclerView(this);
        // Focusable so key and gamepad navigation can reach the list.
        appListView.setFocusable(true);
        appListLayoutManager = new StaggeredGridLayoutManager(SystemUtils.isTablet(activity) ? 2 : 1, StaggeredGridLayoutManager.VERTICAL);
        appListView.setLayoutManager(appListLayoutManager);
        appListView.getSwipeToRefresh().setColorSchemeColors(settings.getHeadColor());
        appCardAdapter = new CustomAppAdapter(this);
        appListView.setAdapter(appCardAdapter);
        appListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int row;
                int[] positions = appListLayoutManager.findLastVisibleItemPositions(null);
                if (SystemUtils.isTablet(activity)) {
                    row = Math.max(positions[0], positions[1]);
                } else {
                    row = positions[0];
                }
            }
        });
        appListView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                loadCustomApps();
            }
        });
        // Same footer layout as the market lists. Here the buttons drive customAppPage and
        // customAppCount, and the jump button shows pageDialog.
        appListFooter = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_button_pageswitch, null);
        ((ButtonFlat) appListFooter.findViewById(R.id.list_last_page_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (customAppPage > 1) {
                    IndexActivity.this.customAppPage--;
                    loadCustomApps();
                    return;
                }
                Toast.makeText(activity, R.string.toast_on_the_first_page, Toast.LENGTH_SHORT).show();
            }
        });
        ((ButtonFlat) appListFooter.findViewById(R.id.list_next_page_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (customAppPage * 10 < customAppCount) {
                    IndexActivity.this.customAppPage++;
                    loadCustomApps();
                    return;
                }
                Toast.makeText(activity, R.string.toast_on_the_last_page, Toast.LENGTH_SHORT).show();
            }
        });
        ((ButtonFlat) appListFooter.findViewById(R.id.list_jump_page_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // pageDialog exists only after loadCustomAppCount succeeds. The title is refreshed
                // with the ceiling page count before each show.
                if (pageDialog != null) {
                    pageDialog.setTitle("当前第" + customAppPage + "页 共" + ((int) Math.ceil(customAppCount / 10.0F)) + "页");
                    pageDialog.show();
                    return;
                }
                Toast.makeText(activity, "暂未获取页数数据", Toast.LENGTH_SHORT).show();
            }
        });
        appCardAdapter.addFooter(new FooterViewProvider(appListFooter));
        MainTabPage wildTab = new MainTabPage();
        wildTab.setTitle("野生");
        wildTab.setView(appListView);
        mainTabPages.add(wildTab);
        // The list and its count are requested separately. The count builds the jump dialog when
        // it arrives.
        loadCustomApps();
        loadCustomAppCount();
    }

    /**
     * Requests the wild list for the current keyword, page and filter, and replaces the adapter
     * contents with the result. The loading flag is cleared in both callbacks, so a failed load
     * still allows the next one.
     */
    private void loadCustomApps() {
        if (!customAppLoading) {
            customAppLoading = true;
            appListView.getSwipeToRefresh().setRefreshing(true);
            ApiClient.getInstance().getCustomAppList(customAppQuery, customAppPage, customAppFilter, new CallBack() {
                public void handleResponse(CustomAppListReceiveModel model) {
                    if (model.isSuccess()) {
                        // Only page-1 loads record the keyword in search history, so paging
                        // through results adds it once.
                        if (customAppPage == 1) {
                            appConfig.addSearchKeyword(customAppQuery);
                        }
                        ArrayList cards = new ArrayList<>();
                        Collections.addAll(cards, model.getData().getList());
                        appCardAdapter.clear();
                        appCardAdapter.addAll(cards);
                        appListView.scrollToPosition(0);
                    } else {
                        Toast.makeText(activity, "无法加载更多了", Toast.LENGTH_SHORT).show();
                    }
                    customAppLoading = false;
                    appListView.getSwipeToRefresh().setRefreshing(false);
                }

                public void onError(Response response, Exception e) {
                    customAppLoading = false;
                    Toast.makeText(activity, "加载流动应用列表数据时发生错误", Toast.LENGTH_SHORT).show();
                    appListView.getSwipeToRefresh().setRefreshing(false);
                    e.printStackTrace();
                }

                public void onCache() {
                }

                @Override
                public void onResponse(RootReceiveModel obj) {
                    handleResponse((CustomAppListReceiveModel) obj);

                }
            });
        }
    }

    /**
     * Asks for the total matching the current keyword and filter. On success it rebuilds
     * pageDialog. A failed response keeps the old total and dialog silently, and a transport error
     * shows a toast.
     */
    private void loadCustomAppCount() {
        ApiClient.getInstance().getCustomAppCount(customAppQuery, customAppFilter, new CallBack() {
            public void handleResponse(CustomAppListCountReceiveModel model) {
                if (model.isSuccess()) {
                    customAppCount = model.getData().getNumber();
                    showPageDialog();
                }
            }

            public void onError(Response response, Exception e) {
                Toast.makeText(activity, "获取页数时发生错误", Toast.LENGTH_SHORT).show();
            }

            public void onCache() {
            }

            @Override
            public void onResponse(RootReceiveModel obj) {
                handleResponse((CustomAppListCountReceiveModel) obj);

            }
        });
    }

    /**
     * Builds the wild-list jump dialog the same way as showAppPageDialog. There is one entry per
     * 10 items, and picking entry i loads page i + 1 with the current keyword and filter.
     */
    private void showPageDialog() {
        ArrayList<String> pages = new ArrayList<>();
        int pageNum = (int) Math.ceil(customAppCount / 10.0F);
        for (int i = 0; i < pageNum; i++) {
            pages.add(i, "第" + (i + 1) + "页");
        }
        AlertDialog.Builder pageDialogBuilder = new AlertDialog.Builder(this);
        // Integer-division title, replaced before each show by the jump button handler.
        pageDialogBuilder.setTitle("当前第" + customAppPage + "页 共" + ((int) (customAppCount / 10 + 0.5)) + "页");
        pageDialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pageDialog.dismiss();
            }
        });
        RecyclerView pageRecycler = new RecyclerView(this);
        pageRecycler.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageRecycler.setHasFixedSize(true);
        LinearLayoutManager pageLayoutManager = new LinearLayoutManager(this);
        pageLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pageRecycler.setLayoutManager(pageLayoutManager);
        AppPageAdapter pageAdapter = new AppPageAdapter();
        pageAdapter.setPages(pages);
        pageAdapter.setOnItemClickListener(new AppPageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                customAppPage = position + 1;
                loadCustomApps();
                pageDialog.dismiss();
            }
        });
        pageRecycler.setAdapter(pageAdapter);
        pageDialogBuilder.setView(pageRecycler);
        pageDialog = pageDialogBuilder.create();
    }

    /**
     * Builds page 1. The SwipeRefreshLayout is the page root, and mainContainer inside it receives
     * the appended home blocks.
     */
    private void setupHomeTab() {
        // Added second, after the wild page, so it is page index 1. The notify also lets the outer
        // pager show the wild page added earlier without a notify.
        swipeRefresh = (SwipeRefreshLayout) getLayoutInflater().inflate(R.layout.content_index, null);
        MainTabPage homeTab = new MainTabPage();
        homeTab.setTitle("主页");
        homeTab.setView(swipeRefresh);
        mainTabPages.add(homeTab);
        mainPagerAdapter.notifyDataSetChanged();
        mainContainer = (LinearLayout) swipeRefresh.findViewById(R.id.index_main);
        swipeRefresh.setColorSchemeColors(settings.getHeadColor());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refreshHome();
                // The picture click runs whenever the image is clickable, even when refreshHome
                // skipped its work because a home load was already running.
                if (booruImage != null && booruImage.isClickable()) {
                    booruImage.performClick();
                }
            }
        });
        headerPager = (AutoScrollViewPager) swipeRefresh.findViewById(R.id.index_header_scroll);

        // The carousel is a third of the screen width high; for a 1080 px wide screen that is 360
        // px. The cast requires the pager's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerPager.getLayoutParams();
        params.height = screenWidth / 3;

        headerPager.setLayoutParams(params);

        // Pull-to-refresh is disabled while a finger is down on the carousel, so horizontal swipes
        // on it are not taken as a pull. It is re-enabled on release or when the gesture is cancelled.
        headerPager.setOnMyTouchListener(new AutoScrollViewPager.OnMyTouchListener() {

            @Override
            public void onMyTouch(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    swipeRefresh.setEnabled(false);
                }
                if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    swipeRefresh.setEnabled(true);
                }
            }
        });
        // The carousel advances every 4000 ms while auto-scroll runs. Page changes, onPause and
        // onResume start and stop it.
        headerPager.setInterval(4000);
        String user = AccountManager.getInstance().getUsername();
        // A logged-in user's name replaces the default title from the start.
        if (AccountManager.getInstance().isLoggedIn()) {
            setTitle(user);

        }
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);

        // The spinner is turned off by loadIndexCarousel's callbacks, whichever of them runs.
        swipeRefresh.setRefreshing(true);
        // loadIndexCarousel is started before setupPreviewVersionBlock. Its callback uses
        // previewVersionBlock and previewDownloadButton, which the setup calls below assign before
        // the response is handled.
        loadIndexCarousel();
        setupIndexGrid();
        setupFestivalBlock();
        setupBooruBlock();
        checkGoogleServices();
        // The appended blocks stack in call order: festival, random picture (only when enabled),
        // Google check card (only when something is missing), preview version, then extra
        // resources.
        setupPreviewVersionBlock();
        setupExtraResourcesBlock();
    }

    /**
     * Reloads the carousel, grid, picture, festival and resource check, and re-checks Google
     * access when the status line exists. It does nothing while a previous carousel load has not
     * finished.
     */
    private void refreshHome() {
        // Only loadIndexCarousel clears homeLoading. Slower grid or festival loads therefore do
        // not block the next refresh, and a carousel request that never answers blocks every later
        // one.
        if (!homeLoading) {
            homeLoading = true;
            loadIndexCarousel();
            loadActionButtons();
            animateBooruIn();
            loadFestival();
            startResourceCheck();
            // A simulated tap on the status line reuses its handler, which shows the checking text
            // and starts a new check.
            if (googleStatusText != null) {
                googleStatusText.performClick();
            }
        }
    }

    /**
     * The festival block is added hidden or shown according to the first festival response, and
     * refreshHome reloads it.
     */
    private void setupFestivalBlock() {
        festivalBlock = getLayoutInflater().inflate(R.layout.indexblock_festival, null);
        festivalName = (TextView) festivalBlock.findViewById(R.id.indexblock_festival_name);
        festivalImage = (ImageView) festivalBlock.findViewById(R.id.indexblock_festival_image);
        festivalPlayIcon = (ImageView) festivalBlock.findViewById(R.id.indexblock_festival_play);
        festivalVideo = (IjkVideoView) festivalBlock.findViewById(R.id.indexblock_festival_video);
        festivalDownloadButton = (ButtonFlat) festivalBlock.findViewById(R.id.indexblock_festival_download);
        mainContainer.addView(festivalBlock);
        loadFestival();
    }

    private void setupBooruBlock() {
        // The picture block is built only on Wi-Fi or with the setting enabled. When it is not
        // built, every picture field stays null and animateBooruIn returns at its first check.
        if (SystemUtils.isWifiConnected(activity) || settings.isShowRandomACGNPic()) {
            View booruBlock = getLayoutInflater().inflate(R.layout.indexblock_booru, null);
            booruImage = (ImageView) booruBlock.findViewById(R.id.indexblock_booru_image);
            booruImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    animateBooruIn();
                }
            });
            booruImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A half-transparent overlay is added to the image's parent on focus and removed on
            // blur. The removal takes child index 1, so it assumes the image is the parent's only
            // other child, at index 0.
            booruImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    ViewGroup parent = (ViewGroup) v.getParent();
                    if (hasFocus) {
                        View focusOverlay = new View(activity);
                        focusOverlay.setBackgroundColor(IndexActivity.this.getResources().getColor(R.color.selectable_dark_half_alpha_background));
                        parent.addView(focusOverlay);
                    } else if (parent.getChildCount() > 1) {
                        parent.removeViewAt(1);
                    }
                }
            });
            booruViewLargeButton = (ButtonFlat) booruBlock.findViewById(R.id.indexblock_booru_view_large);
            booruDownloadButton = (ButtonFlat) booruBlock.findViewById(R.id.indexblock_booru_download);
            booruInfoButton = (ButtonFlat) booruBlock.findViewById(R.id.indexblock_booru_info);
            booruShareButton = (ButtonFlat) booruBlock.findViewById(R.id.indexblock_booru_share);
            View.OnFocusChangeListener btnFocus = new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean gainFocus) {
                    if (gainFocus) {
                        v.setBackgroundColor(getResources().getColor(R.color.meldemex_accent_light));
                    } else {
                        v.setBackgroundColor(getResources().getColor(R.color.meldemex_blue));
                    }
                }
            };
            booruViewLargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingImage();
                }
            });
            // The download uses the full-size file URL. The filename slot plus .png gives the
            // saved name, and the same name with %20 turned into spaces is used as the title, with
            // the source site as the description.
            booruDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadFromUrl(currentBooruImage.getIconUrl(),
                            currentBooruImage.getPrice() + ".png",
                            "image/png", currentBooruImage.getPrice().replace("%20", " "),
                            currentBooruImage.getDeveloper());
                }
            });
            booruInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the source site, filename, the md5 from the JSON and the source page
                    // URL, all read back from their AppItem slots.
                    new SweetAlertDialog(activity)
                            .setTitleText("图片信息")
                            .setContentText("[来源]\n" + currentBooruImage.getDeveloper() + "\n\n[文件名]\n"
                                    + currentBooruImage.getPrice().replace("%20", " ")
                                    + "\n\n[原图md5]\n" + currentBooruImage.getDescription()
                                    + "\n\n[来源网页]\n" + currentBooruImage.getPackageName())
                            .show();
                }
            });
            booruShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // booruBitmap is null until the first preview has decoded, and the share
                    // button does nothing until then.
                    if (booruBitmap != null) {
                        shareImage(booruBitmap);
                    }
                }
            });
            mainContainer.addView(booruBlock);
            animateBooruIn();
        }
    }

    /**
     * Opens a full-screen black overlay in replaceLayout with a zoomable view of the sample-size
     * picture, a loading spinner and a percentage. It is stored in splashOverlay so the back key
     * and hideLoadingImage can remove it.
     */
    private void showLoadingImage() {
        final RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        final uk.co.senab.photoview.PhotoView image = new uk.co.senab.photoview.PhotoView(this);
        image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The zoom range allows shrinking to a tenth and enlarging ten times.
        image.setMinScale(0.1f);
        image.setMaxScale(10f);
        final app.dinus.com.loadingdrawable.LoadingView progressBar = new app.dinus.com.loadingdrawable.LoadingView(this);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this, 200), DisplayUtils.dipToPx(this, 200));
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressParams);
        progressBar.setLoadingRenderer(new app.dinus.com.loadingdrawable.render.circle.rotate.MaterialLoadingRenderer(this));
        layout.addView(progressBar);
        final TextView progressText = new TextView(this);
        RelativeLayout.LayoutParams progressTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressText.setLayoutParams(progressTextParams);
        progressText.setTextColor(Color.WHITE);
        progressText.setText("正在请求");
        layout.addView(progressText);
        // The subtitle slot holds the sample_url, a mid-size version between the preview and the
        // full file.
        String bigUrl = currentBooruImage.getSubtitle();
        // Disk cache only and RGB_565 keep this large bitmap out of the memory cache at half the
        // bytes per pixel of ARGB_8888.
        ImageLoader.getInstance().displayImage(bigUrl, image, new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build(), new ImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, "样图加载失败,请尝试下载图片", Toast.LENGTH_SHORT).show();
                hideLoadingImage();
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // On a portrait screen a landscape sample is rotated 90 degrees; the sample_width
                // slot is compared against the sample_height slot. For example, on 1080x1920 a
                // 1500x1000 sample is turned to fill the tall screen. Otherwise the loader's own
                // display of the image stays.
                if (screenWidth <= screenHeight && currentBooruImage.getDownloads() > currentBooruImage.getScore()) {
                    image.setImageBitmap(DisplayUtils.rotateBitmap(90, loadedImage));
                }
                progressBar.setVisibility(View.GONE);
                // The overlay background takes the dominant colour extracted from the image. If
                // extraction throws NullPointerException, the background stays black.
                try {
                    org.michaelevans.colorart.library.ColorArt palette = new org.michaelevans.colorart.library.ColorArt(loadedImage);
                    layout.setBackgroundColor(palette.getBackgroundColor());
                } catch (NullPointerException ignored) {
                }
                System.gc();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // The percentage is current / total × 100 in float. For example, 512 of 1024 bytes
                // shows 50%. A total of 0 gives infinity or NaN, which the int cast turns into
                // Integer.MAX_VALUE or 0.
                int progress = (int) ((float) current / total * 100.0F);
                if (progress == 100) {
                    progressText.setText("正在解码");
                } else {
                    progressText.setText(progress + "%");
                }
            }
        });
        layout.addView(image);
        // splashOverlay is assigned only after displayImage has been called; hideLoadingImage
        // depends on it being set.
        splashOverlay = layout;
        Animation anim = AnimationUtils.loadAnimation(activity,
                android.R.anim.fade_in);
        splashOverlay.startAnimation(anim);
        // replaceLayout is made visible to host the overlay. onKeyDown checks that visibility
        // before opening the drawer with the menu key.
        replaceLayout.addView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        replaceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The block is added empty here. loadIndexCarousel's callback fills in its version texts and
     * icon and binds its download button.
     */
    private void setupPreviewVersionBlock() {
        previewVersionBlock = getLayoutInflater().inflate(R.layout.indexblock_preview_version, null);
        previewDownloadButton = (ButtonFlat) previewVersionBlock.findViewById(R.id.indexblock_preview_version_download);
        mainContainer.addView(previewVersionBlock);
    }

    /**
     * Checks for the Google services framework, Play services, the Play Store and any Chrome
     * build. Each missing one adds a line to the card text. The card is added only when at least
     * one is missing, and this runs once per setup, not on refresh.
     */
    private void checkGoogleServices() {
        String googleFrameMissing = "";
        Boolean needShowCard = false;
        if (!SystemUtils.isPackageInstalled(activity, "com.google.android.gsf")) {
            needShowCard = true;
            googleFrameMissing += "您的系统中缺少Google服务框架\n";
        }
        if (!SystemUtils.isPackageInstalled(activity, "com.google.android.gms")) {
            needShowCard = true;
            googleFrameMissing += "您的系统中缺少Google Play服务\n";
        }
        if (!SystemUtils.isPackageInstalled(activity, "com.android.vending")) {
            needShowCard = true;
            googleFrameMissing += "您的系统中缺少Play商店\n";
        }
        // Chrome counts as present when any one of the four package names is installed.
        if (!SystemUtils.isPackageInstalled(activity, "com.android.chrome") && !SystemUtils.isPackageInstalled(activity, "com.chrome.dev") && !SystemUtils.isPackageInstalled(activity, "com.chrome.beta") && !SystemUtils.isPackageInstalled(activity, "com.google.android.apps.chrome")) {
            needShowCard = true;
            googleFrameMissing += "您的设备中缺少Chrome\n";
        }
        if (needShowCard) {
            googleFrameMissing += "部分应用和游戏以及使用部分功能可能无法使用或崩溃";
            View googleFrameMissingBlock = getLayoutInflater().inflate(R.layout.indexblock_google_check, null);
            googleSolutionButton = (ButtonFlat) googleFrameMissingBlock.findViewById(R.id.indexblock_google_check_solution);
            TextView googleCheckText = (TextView) googleFrameMissingBlock.findViewById(R.id.indexblock_google_check_text);
            googleCheckText.setText(googleFrameMissing);
            googleCheckText.setTextSize(10f);
            // The help link carries Build.MODEL as a query value, so the help page gets the device
            // model.
            googleSolutionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    IndexActivity.this.openUrl("https://app-site.example/help/fixAndroidGoogleFrame?model=" + Build.MODEL);
                }
            });
            mainContainer.addView(googleFrameMissingBlock);
        }
    }

    /**
     * The grid starts from the stored buttons, since onResume calls refreshActionButtonGrid.
     * loadActionButtons then replaces them with the server's set.
     */
    private void setupIndexGrid() {
        ShowAllGridView indexGrid = (ShowAllGridView) swipeRefresh.findViewById(R.id.index_grid_icon);
        // The adapter keeps a reference to actionButtons itself, not a copy, which is why
        // refreshActionButtonGrid edits that list in place.
        indexGridAdapter = new IndexGridAdapter(actionButtons);
        indexGrid.setAdapter(indexGridAdapter);
        loadActionButtons();
    }

    /**
     * Fetches the server's button list, stores every button in the local database and rebuilds the
     * grid from the database. The database thus stays the single source for the grid, and onResume
     * can rebuild it offline.
     */
    private void loadActionButtons() {
        ApiClient.getInstance().getIndexActionButtonList(new CallBack() {
            public void handleResponse(ActionButtonReceiveModel model) {
                ArrayList<ActionButtonModel> buttonModels = model.getData();
                // Ids are collected fresh each time, so refreshActionButtonGrid prunes against the
                // latest response only.
                actionButtonIds.clear();
                for (ActionButtonModel actionButtonModel : buttonModels) {
                    actionButtonIds.add(actionButtonModel.getId());
                    ActionButton actionButton = new ActionButton(actionButtonModel);
                    // Each button is written with an upsert, so a button seen again replaces its
                    // stored row.
                    ActionButtonDao.upsert(activity, actionButton);
                }
                refreshActionButtonGrid();
            }

            public void onError(Response response, Exception e) {
                Toast.makeText(activity, "获取活动按钮数据时发生错误", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            public void onCache() {
            }

            @Override
            public void onResponse(RootReceiveModel obj) {
                handleResponse((ActionButtonReceiveModel) obj);

            }
        });
    }

    /**
     * Rebuilds actionButtons from every database row, then appends the More entry and notifies the
     * grid. This runs on each resume and after each server update.
     */
    private void refreshActionButtonGrid() {
        actionButtons.clear();
        Cursor cursor = ActionButtonDao.queryAll(activity);
        int rows = cursor.getCount();
        for (int i = 0; i < rows; i++) {
            cursor.moveToNext();
            ActionButton actionButton = new ActionButton();
            // Columns are read by index from 0 to 12, so the column order of queryAll's result
            // must match these setters.
            actionButton.setPosition(cursor.getInt(0));
            actionButton.setExpert(cursor.getString(1));
            actionButton.setId(cursor.getInt(2));
            actionButton.setTitle(cursor.getString(3));
            actionButton.setType(cursor.getInt(4));
            actionButton.setEnableWay(cursor.getInt(5));
            actionButton.setImageSource(cursor.getInt(6));
            actionButton.setIsDefault(cursor.getInt(7) == 1);
            actionButton.setDisplay(cursor.getInt(8) == 1);
            actionButton.setEnableTarget(cursor.getString(9));
            actionButton.setAction(cursor.getString(10));
            actionButton.setTarget(cursor.getString(11));
            actionButton.setImageUrl(cursor.getString(12));
            // With server ids known, rows whose id is missing are deleted and listed ones are
            // shown when their display flag is 1. For example, ids [3, 5] against rows 3, 5 and 7
            // delete row 7. Without ids, every row flagged for display is shown and nothing is
            // deleted.
            if (actionButtonIds.size() > 0) {
                if (actionButtonIds.contains(actionButton.getId())) {
                    if (actionButton.isDisplay()) {
                        this.actionButtons.add(actionButton);
                    }
                } else {
                    // The delete passes the row's position column, read from column 0, not its id.
                    ActionButtonDao.deleteById(activity, actionButton.getPosition());
                }
            } else if (actionButton.isDisplay()) {
                this.actionButtons.add(actionButton);
            }
        }
        cursor.close();
        // The More entry is always last. Its action string is what the grid's click handler
        // matches to open the full button list.
        ActionButton moreButton = new ActionButton();
        moreButton.setAction("MoreActionButton");
        moreButton.setTarget("");
        moreButton.setImageUrl("http://file.app-site.example/tmp/icon_button_more.png");
        moreButton.setTitle("更多");
        this.actionButtons.add(moreButton);
        firstLoad = false;
        indexGridAdapter.notifyDataSetChanged();
    }

    /**
     * Disables the picture buttons and fetches a new picture. The first time it fetches at once.
     * Later it starts a shrink animation whose start callback triggers the fetch, and
     * showBooruImage re-enables the buttons.
     */
    private void animateBooruIn() {
        if (booruDownloadButton != null) {
            booruDownloadButton.setEnabled(false);
            booruViewLargeButton.setEnabled(false);
            booruInfoButton.setEnabled(false);
            booruShareButton.setEnabled(false);
            // booruTargetHeight is 0 until the first picture has been measured, so there is
            // nothing on screen to shrink yet.
            if (booruTargetHeight == 0) {
                booruImage.setClickable(false);
                loadBooruImage();
            } else {
                // The TranslateAnimation moves the view only from y = 1 to 0 px. Its real use is
                // the interpolated time, which shrinks the height: with a target of 600 px, t =
                // 0.25 gives 450 px.
                Animation shrink = new TranslateAnimation(0, 0, 1, 0) {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        super.applyTransformation(interpolatedTime, t);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) booruImage.getLayoutParams();
                        params.height = (int) (booruTargetHeight * (1.0d - interpolatedTime));
                        booruImage.setLayoutParams(params);
                    }
                };
                // The shrink lasts 5000 ms, but the fetch begins at its start. When the new
                // preview arrives, showBooruImage's grow animation replaces it on the same view.
                shrink.setDuration(5000);
                shrink.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        booruImage.setClickable(false);
                        loadBooruImage();
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        booruImage.setImageDrawable(new ColorDrawable(Color.WHITE));
                    }
                });
                booruImage.startAnimation(shrink);
            }
        }
    }

    private void loadBooruImage() {
        // Fetches one random picture record as JSON and copies its fields into a fresh AppItem.
        // The slot mapping is: timestamp holds id, iconUrl the full file, category the preview,
        // size and versionCode the preview dimensions, subtitle the sample URL, downloads and
        // score the sample dimensions, developer the source site, description the md5, price the
        // filename and packageName the source page.
        OkGo.get("http://picture-host.example/getAnimePic.php").execute(new StringCallback() {
            public void handleResponse(boolean isCache, String s, Request request, Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    // The target height keeps the preview aspect ratio at the image's current
                    // width. For example, a 400x300 preview in a 1000 px wide view gives 300 / 400
                    // × 1000 = 750 px.
                    booruTargetHeight = (int) (json.getDouble("preview_height") / json.getDouble("preview_width") * booruImage.getWidth());
                    currentBooruImage = new AppItem();
                    currentBooruImage.setTimestamp(json.getInt("id"));
                    currentBooruImage.setIconUrl(json.getString("file_url"));
                    currentBooruImage.setCategory(json.getString("preview_url"));
                    currentBooruImage.setSize(json.getInt("preview_width"));
                    currentBooruImage.setVersionCode(json.getInt("preview_height"));
                    currentBooruImage.setSubtitle(json.getString("sample_url"));
                    currentBooruImage.setDownloads(json.getInt("sample_width"));
                    currentBooruImage.setScore(json.getInt("sample_height"));
                    currentBooruImage.setDeveloper(json.getString("source_site"));
                    currentBooruImage.setDescription(json.getString("md5"));
                    currentBooruImage.setPrice(json.getString("filename"));
                    currentBooruImage.setPackageName(json.getString("website_url"));
                    // Stored only after every field parsed, so the fallback is always a complete
                    // entry.
                    lastBooruImage = currentBooruImage;
                    showBooruImage(currentBooruImage);
                } catch (JSONException e) {
                    // On a malformed response the previous picture is shown again and made
                    // current, so the buttons keep pointing at a complete entry. Before any
                    // success nothing happens.
                    if (lastBooruImage != null) {
                        showBooruImage(currentBooruImage = lastBooruImage);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(boolean isCache, Object obj, Request request, Response response) {
                handleResponse(isCache, (String) obj, request, response);

            }

        });
    }

    /**
     * Loads the preview without the memory cache. Once it decodes, the view is collapsed to 1 px
     * and grown to booruTargetHeight over 500 ms.
     */
    private void showBooruImage(AppItem image) {
        ImageLoader.getInstance().displayImage(image.getCategory(), booruImage, DisplayUtils.optionsNoMemCache, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Saved so the share button can send exactly what is on screen.
                booruBitmap = loadedImage;
                Animation grow = new TranslateAnimation(0, 0, 0, 1) {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        super.applyTransformation(interpolatedTime, t);
                        ViewGroup.LayoutParams params = booruImage.getLayoutParams();
                        params.height = (int) (booruTargetHeight * interpolatedTime);
                        booruImage.setLayoutParams(params);
                    }
                };
                grow.setDuration(500);
                // start collapsed, then grow to the target height
                ViewGroup.LayoutParams params = booruImage.getLayoutParams();
                params.height = 1;
                booruImage.setLayoutParams(params);
                booruImage.startAnimation(grow);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        // The buttons and the tap-to-refresh are re-enabled as soon as the load is requested,
        // before the bitmap arrives.
        booruDownloadButton.setEnabled(true);
        booruViewLargeButton.setEnabled(true);
        booruInfoButton.setEnabled(true);
        booruImage.setClickable(true);
        booruShareButton.setEnabled(true);
    }

    /**
     * Shows a short text in the drawer header that slides up and to the left while fading in over
     * the given duration, then fades out over 800 ms and is removed. The logo tap sequence calls
     * it.
     */
    private void showFloatingText(String text, long duration) {
        final RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(18.0f);
        textView.setTextColor(Color.WHITE);
        textView.setLineSpacing(40.0f, 1.2f);
        // This colour replaces the white set just above; the text is drawn in the light blue.
        textView.setTextColor(getResources().getColor(R.color.meldemex_blue_light_1));
        int padding = DisplayUtils.dipToPx(activity, 15);
        textView.setPadding(padding, padding, padding, padding);
        // The view stays INVISIBLE. A ViewGroup still draws a child that has an animation running,
        // so the text appears only while it animates and cannot linger after the fade-out.
        textView.setVisibility(View.INVISIBLE);
        layout.addView(textView);
        // Each call adds its own layout to headerContainer, so overlapping taps stack several
        // texts until each removes itself.
        headerContainer.addView(layout);
        int offset = DisplayUtils.dipToPx(activity, 50);
        // A random 0 to 20 dp jitter shifts both the start and end points. With a jitter of 10 dp
        // the text slides from (60 dp, 60 dp) to (10 dp, 10 dp).
        int jitter = DisplayUtils.dipToPx(activity, new Random().nextInt(21));
        Animation slideAnimation = new TranslateAnimation(offset + jitter, jitter, offset + jitter, jitter);
        slideAnimation.setInterpolator(new DecelerateInterpolator());
        Animation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(duration);
        animSet.addAnimation(slideAnimation);
        animSet.addAnimation(fadeInAnimation);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // The fade-out starts only after the slide ends, and its own end removes the layout
            // from the header.
            public void onAnimationEnd(Animation animation) {
                Animation fadeOutAnimation = new AlphaAnimation(1, 0);
                fadeOutAnimation.setDuration(800);
                fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        headerContainer.removeView(layout);
                    }
                });
                textView.startAnimation(fadeOutAnimation);
            }
        });
        textView.startAnimation(animSet);
    }

    /**
     * Fetches the home data: the carousel entries and the preview version details. Both callbacks
     * clear homeLoading and stop the home spinner, which ends the refresh that refreshHome or
     * setupHomeTab started.
     */
    private void loadIndexCarousel() {
        ApiClient.getInstance().getIndex(new CallBack() {
            public void handleResponse(IndexReceiveModel indexReceiveModel) {
                // Cleared first, so the next pull-to-refresh is allowed even if a later step in
                // this callback throws.
                homeLoading = false;
                IndexModel indexModel = indexReceiveModel.getData();
                ArrayList<CarouselModel> carouselModels = indexModel.getCarouselModels();
                // The shared list is refilled before a new adapter is created, because
                // CarouselPagerAdapter sizes its view cache from this list in its constructor.
                IndexActivity.this.carouselModels.clear();
                for (CarouselModel carouselModel : carouselModels) {
                    ActionButton actionButton = new ActionButton(carouselModel);
                    IndexActivity.this.carouselModels.add(actionButton);
                }
                headerPager.setAdapter(new IndexActivity.CarouselPagerAdapter());
                headerPager.startAutoScroll();
                PreviewVersionModel previewVersionModel = indexReceiveModel.getData().getPreviewVersionModel();
                ImageView previewVersionIcon = (ImageView) previewVersionBlock.findViewById(R.id.indexblock_preview_version_icon);
                // The version code is appended as a query string, so each new preview version gets
                // a different URL and a separate cache entry in the image loader.
                ImageLoader.getInstance().displayImage("https://api.app-site.example/statics/misc/previewversion/app.png?" + previewVersionModel.getVersionCode(), previewVersionIcon, DisplayUtils.optionsPlain);
                final TextView currentVersionNameView = (TextView) previewVersionBlock.findViewById(R.id.indexblock_preview_version_current);
                // The installed version code is shown next to the server's. The download button
                // compares the two texts.
                currentVersionNameView.setText(String.valueOf(SystemUtils.getVersionCode()));
                final TextView newVersionNameView = (TextView) previewVersionBlock.findViewById(R.id.indexblock_preview_version_new);
                TextView coder = (TextView) previewVersionBlock.findViewById(R.id.indexblock_preview_version_coder);
                TextView level = (TextView) previewVersionBlock.findViewById(R.id.indexblock_preview_version_level);
                AlwaysMarqueeTextView expert = (AlwaysMarqueeTextView) previewVersionBlock.findViewById(R.id.indexblock_preview_version_expert);
                newVersionNameView.setText(previewVersionModel.getVersionCode() + "");
                coder.setText(previewVersionModel.getCoder() + "");
                level.setText(previewVersionModel.getLevel());
                expert.setText(previewVersionModel.getExpert());

                previewDownloadButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The comparison is between the displayed texts, so the installed code and
                        // the server code must format to the same string to count as up to date.
                        if (currentVersionNameView.getText().equals(newVersionNameView.getText())) {
                            Toast.makeText(activity, "已经是最新版本", Toast.LENGTH_SHORT).show();
                        } else {
                            // A random number is appended as a query string, so each tap asks for
                            // a fresh copy of the package. The intent hands the URL to whatever
                            // app handles viewing it.
                            Uri previewApk = Uri.parse("https://api.app-site.example/statics/misc/previewversion/app.apk?" + Math.random());
                            Intent intent = new Intent(Intent.ACTION_VIEW, previewApk);
                            startActivity(intent);
                        }
                    }
                });

                swipeRefresh.setRefreshing(false);
            }

            public void onError(Response response, Exception e) {
                homeLoading = false;
                Toast.makeText(activity, "获取主界面数据时发生错误", Toast.LENGTH_SHORT).show();
                swipeRefresh.setRefreshing(false);
                e.printStackTrace();
            }

            public void onCache() {
            }

            @Override
            public void onResponse(RootReceiveModel obj) {
                handleResponse((IndexReceiveModel) obj);

            }
        });
    }

    /**
     * Fetches today's festival. If there is one, it shows the block, its name and an optional app
     * button, then grows the image to its aspect height and binds it to play a video inline or
     * open its source. Otherwise it hides the block.
     */
    private void loadFestival() {
        ApiClient.getInstance().getFestivalInfo(new CallBack() {
            public void handleResponse(FestivalReceiveModel festivalReceiveModel) {
                final FestivalModel festivalModel = festivalReceiveModel.getData();
                // canPause is used as a sign that a video is loaded. It is stopped and hidden
                // before the block is refilled, so a refresh never leaves the old video running.
                if (festivalVideo.canPause()) {
                    festivalVideo.stopPlayback();
                    festivalVideo.setVisibility(View.GONE);
                }
                if (festivalModel.isFestival()) {
                    festivalBlock.setVisibility(View.VISIBLE);
                    // The name is wrapped in bold HTML after a fixed prefix.
                    festivalName.setText(Html.fromHtml("今天 <b style=\'color:black\'>" + festivalModel.getName() + "</b>"));
                    // The download button is shown only for festivals with an app, and it opens
                    // that app's URL.
                    if (festivalModel.hasApp()) {
                        final String appUrl = festivalModel.getAppUrl();
                        festivalDownloadButton.setVisibility(View.VISIBLE);
                        festivalDownloadButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                IndexActivity.this.openUri(Uri.parse(appUrl));
                            }
                        });
                    } else {
                        festivalDownloadButton.setVisibility(View.GONE);
                    }
                    ImageLoader.getInstance().displayImage(festivalModel.getImage(), festivalImage, new ImageLoadingListener() {
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The image height keeps its aspect ratio at the screen width minus 20
                            // dp of margin. For example, with a 1080 px screen, 60 px margin at
                            // density 3 and a 2:1 image, it gets 1020 × 0.5 = 510 px.
                            final int imageHeight = (int) ((double) loadedImage.getHeight() / loadedImage.getWidth() * (screenWidth - DisplayUtils.dipToPx(activity, 20)));
                            Animation grow = new TranslateAnimation(0, 0, 0, 1) {
                                @Override
                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                    super.applyTransformation(interpolatedTime, t);
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) festivalImage.getLayoutParams();
                                    params.height = (int) (imageHeight * interpolatedTime);
                                    festivalImage.setLayoutParams(params);
                                }
                            };
                            grow.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The play icon and click handlers are bound only after the
                                    // grow animation ends, and only for festivals with a video.
                                    if (festivalModel.hasVideo()) {
                                        festivalPlayIcon.setVisibility(View.VISIBLE);
                                        festivalImage.setVisibility(View.VISIBLE);
                                        final String source = festivalModel.getVideoSource();
                                        // A true video status means the video plays inline and the
                                        // source is only named in a toast. Otherwise a tap opens
                                        // the source as a URL.
                                        if (festivalModel.getVideoStatus()) {
                                            final String videoUrl = festivalModel.getVideoUrl();
                                            final Double videoWidthRatio = festivalModel.getVideoRatio();
                                            View.OnClickListener playListener = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Inline playback is allowed only on Wi-Fi;
                                                    // elsewhere a toast explains why it did not start.
                                                    if (SystemUtils.isWifiConnected(activity)) {
                                                        Toast.makeText(activity, "来源:" + source, Toast.LENGTH_SHORT).show();
                                                        festivalImage.setVisibility(View.INVISIBLE);
                                                        festivalPlayIcon.setVisibility(View.INVISIBLE);
                                                        festivalVideo.setVisibility(View.VISIBLE);
                                                        festivalVideo.setRender(2);
                                                        festivalVideo.setMediaController(new AndroidMediaController(activity));
                                                        // The video height is the image's current width
                                                        // times the ratio from the server. For example, 1020
                                                        // px × 0.5625 gives 573 px.
                                                        festivalVideo.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (festivalImage.getWidth() * videoWidthRatio.doubleValue())));
                                                        festivalVideo.setVideoPath(videoUrl);
                                                        festivalVideo.start();
                                                    } else {
                                                        Toast.makeText(activity, "你需要连接到wifi才允许播放此视频", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            };
                                            festivalImage.setOnClickListener(playListener);
                                            festivalPlayIcon.setOnClickListener(playListener);
                                        } else {
                                            // Without inline playback, the image and play icon
                                            // both open the source URL instead.
                                            View.OnClickListener sourceListener = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    openUrl(source);
                                                }
                                            };
                                            festivalImage.setOnClickListener(sourceListener);
                                            festivalPlayIcon.setOnClickListener(sourceListener);
                                        }
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            grow.setDuration(500);
                            // The image starts at 1 px high so the grow animation expands it from
                            // nothing.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                            festivalImage.setLayoutParams(params);
                            festivalImage.startAnimation(grow);
                        }

                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });

                } else {
                    // No festival today hides the whole block, including any download button from
                    // a previous day.
                    festivalBlock.setVisibility(View.GONE);
                }
            }

            public void onError(Response response, Exception e) {
                Toast.makeText(activity, "获取节日数据时发生错误", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            public void onCache() {
            }

            @Override
            public void onResponse(RootReceiveModel obj) {
                handleResponse((FestivalReceiveModel) obj);

            }
        });
    }


    /**
     * Fades out the overlay from showLoadingImage and then removes it from replaceLayout. It needs
     * splashOverlay to be non-null; onKeyDown checks this before calling.
     */
    private void hideLoadingImage() {
        Animation anim = AnimationUtils.loadAnimation(activity,
                android.R.anim.fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Nulling the field lets onKeyDown see that no overlay is open, so the next back
                // press moves on to the other cases.
                replaceLayout.removeView(splashOverlay);
                splashOverlay = null;
                System.gc();
            }
        });
        splashOverlay.startAnimation(anim);
    }

    /**
     * Inflated against mainContainer without attaching, so the card gets LinearLayout params. The
     * next line relies on those params when it resets the height.
     */
    private void setupExtraResourcesBlock() {
        extraResourcesCard = (CardView) getLayoutInflater().inflate(R.layout.indexblock_extra_resources, mainContainer, false);
        extraResourcesProgress = (ProgressBar) extraResourcesCard.findViewById(R.id.progress);
        extraResourcesText = (TextView) extraResourcesCard.findViewById(R.id.description);
        mainContainer.addView(extraResourcesCard);
        startResourceCheck();
    }

    /**
     * Restarts the downloadable-resource check. The card is first reset to wrap-content height and
     * made visible, because hideExtraResourcesBlock leaves it at height 0 and GONE. Then a new
     * manager prunes missing local files, and the check continues to syncResources.
     */
    private void startResourceCheck() {
        extraResourcesCard.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        extraResourcesCard.setVisibility(View.VISIBLE);
        extraResourcesCard.setOnClickListener(null);
        extraResourcesProgress.setIndeterminate(true);
        // A new manager is created for each check, so the totals and lists from a previous run are
        // not reused.
        resourceSync = new ExtraFileManager(this);
        resourceSync.pruneMissingFiles(new ExtraFileManager.RefreshListener() {
            public void onError() {
                extraResourcesText.setText("检查已下载内容时出错");
            }

            // The callback's message depends on two values. With pruned true and count 0, no local
            // files were found. With pruned true and any other count, that many files are intact.
            // With pruned false, count files are missing. Every result moves on to comparing with
            // the server.
            public void onResult(boolean pruned, int count) {
                if (pruned) {
                    if (count == 0) {
                        extraResourcesText.setText("本地没有发现文件,正在和服务器比对");
                    } else {
                        extraResourcesText.setText("本地检查完成," + count + "个文件正常,正在和服务器比对");
                    }
                } else {
                    extraResourcesText.setText("本地检查完成,丢失" + count + "个文件,正在和服务器比对");
                }
                syncResources();
            }
        });
    }

    /**
     * Fades the card out while shrinking its height to zero over 500 ms, then sets it to GONE. The
     * height is captured first because the animation scales from that value: 300 px at t = 0.5 is
     * 150 px.
     */
    private void hideExtraResourcesBlock() {
        extraResourcesHeight = extraResourcesCard.getHeight();
        AlphaAnimation shrink = new AlphaAnimation(1.0F, 0.0F) {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                ViewGroup.LayoutParams params = extraResourcesCard.getLayoutParams();
                params.height = (int) (extraResourcesHeight * (1.0d - interpolatedTime));
                extraResourcesCard.setLayoutParams(params);
            }
        };
        shrink.setDuration(500);
        shrink.setAnimationListener(new Animation.AnimationListener() {


            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                extraResourcesCard.setVisibility(View.GONE);


            }
        });
        extraResourcesCard.startAnimation(shrink);
    }

    /**
     * Compares the local files with the server list. On Wi-Fi it downloads straight away whatever
     * the result. Off Wi-Fi it hides the card when nothing is needed, and otherwise shows the
     * count and total size and waits for a tap.
     */
    private void syncResources() {
        resourceSync.refreshList(new ExtraFileManager.RefreshListener() {
            public void onError() {
                extraResourcesText.setText("和服务器比对补充内容时出错");
            }

            public void onResult(boolean result, int count) {
                // The Wi-Fi branch ignores the result flag, so downloadResources runs even when
                // nothing is missing.
                if (SystemUtils.isWifiConnected(activity)) {
                    downloadResources();
                } else {
                    if (result) {
                        extraResourcesText.setText("无需补充");
                        hideExtraResourcesBlock();
                    } else {
                        // The total size comes from the same manager instance that refreshed the
                        // list.
                        extraResourcesText.setText("本地检查完成,需要下载" + count + "个文件,点击这里下载\n共" + DisplayUtils.formatFileSize(resourceSync.totalSize()));
                        extraResourcesCard.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                downloadResources();
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Downloads every pending file and reports progress per file. The card's click handler is
     * removed first, so a second tap cannot start another download.
     */
    private void downloadResources() {
        extraResourcesCard.setOnClickListener(null);
        resourceSync.downloadAll(new ExtraFileManager.DownloadListener() {
            public void onProgress(int total, int index, ResourcesFileItem file, float percent) {
                extraResourcesText.setText("正在下载第" + index + "个,共" + total + "个" + "\n" + file.getDescription());
                extraResourcesProgress.setIndeterminate(false);
                // The percent arrives as a fraction and is scaled for the 0 to 100 bar: 0.42
                // becomes 42.
                extraResourcesProgress.setProgress((int) (percent * 100.0f));
            }

            public void onComplete() {
                extraResourcesProgress.setProgress(100);
                extraResourcesText.setText("完成所有操作");
                hideExtraResourcesBlock();
            }
        });
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 1 comes from the grid's More button. When that screen returns an
     * "AppMarketList" action, the download page is shown. Any other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null && data.hasExtra("action")) {
                    String action = data.getStringExtra("action");
                    if (action.equals("AppMarketList")) {
                        mainPager.setCurrentItem(2);
                        onReturnToAppMarket();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Inflates the search and update items, gives the search item a themed KeepQuerySearchView as
     * its action view, and wires expand, collapse and submit. searchMenuItem and
     * checkUpdateMenuItem stay null until this runs, which is why the tab handlers null-check
     * them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchView.OnQueryTextListener myQueryTextListener;
        getMenuInflater().inflate(R.menu.index, menu);
        this.searchMenuItem = menu.findItem(R.id.search);
        // Both items start hidden unless the screen already shows the download tab (started with
        // "AppMarketList"). The tab-switch handlers make them visible only on the tabs that use them.
        searchMenuItem.setVisible(mainPager.getCurrentItem() == 2);

        checkUpdateMenuItem = menu.findItem(R.id.checkUpdate);
        checkUpdateMenuItem.setVisible(mainPager.getCurrentItem() == 2);
        checkUpdateMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                launchActivity(GoogleAppUpdateCheckActivity.class);
                return true;
            }
        });
        // The search view layout is chosen for the header colour, matching the light or dark text
        // colours set on expand.
        if (settings.isLightHeadColor())
            searchView = (KeepQuerySearchView) getLayoutInflater().inflate(R.layout.appbar_searchview_on_light, null);
        else
            searchView = (KeepQuerySearchView) getLayoutInflater().inflate(R.layout.appbar_searchview_on_dark, null);

        searchMenuItem.setActionView(searchView);
        searchView.setIconifiedByDefault(true);
        searchView.setEnabled(true);
        // Expanding shows the search field only on the download page, refilled with the last
        // query. On the wild page it opens the filter dialog and returns false, so the field stays
        // collapsed. On any other page the expand is refused.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            public boolean onMenuItemActionExpand(MenuItem item) {
                boolean ok = false;
                if (mainPager.getCurrentItem() == 2) {
                    String defaultQuery = savedSearchQuery;
                    searchView.setQuery(defaultQuery, false);
                    if (settings.isLightHeadColor()) {
                        searchView.setSearchTextColors(Color.BLACK, Color.GRAY);
                    } else {
                        searchView.setSearchTextColors(Color.WHITE, Color.GRAY);
                    }
                    ok = true;
                } else if (mainPager.getCurrentItem() == 0) {
                    showFilterDialog();
                    ok = false;
                }
                return ok;
            }

            // Saving the text on collapse lets the next expand restore it. searchApps collapses
            // the view after each result, so the submitted query is what gets saved.
            public boolean onMenuItemActionCollapse(MenuItem item) {
                savedSearchQuery = searchView.getQuery().toString();
                return true;
            }
        });
        myQueryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            // Resets paging for a new query: page 1, fresh replacement and exhaustion cleared. It
            // builds the search page on first use, starts the request and switches the inner pager
            // to the search tab at index 2.
            public boolean onQueryTextSubmit(String query) {
                freshSearch = true;
                searchExhausted = false;

                searchQuery = searchView.getQuery().toString();
                searchPage = 1;
                if (!searchInitialized) {
                    setupSearchTab();
                }
                searchApps();
                appViewPager.setCurrentItem(2);
                return true;
            }
        };
        searchView.setOnQueryTextListener(myQueryTextListener);
        return true;
    }

    /**
     * Removes the status listener registered in initViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeStatusListener(googleStatusListener);
    }

    /**
     * Back is handled in priority order: open drawer, picture overlay, expanded search, a page
     * other than home, then press-twice-to-exit. The menu key opens the drawer unless
     * replaceLayout is visible. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The first back press that applies is the only one handled. For example, with the
            // drawer open, back just closes it.
            if (drawer.isDrawerOpen()) {
                drawer.closeDrawer();
            } else if (splashOverlay != null && splashOverlay.getVisibility() == View.VISIBLE) {
                hideLoadingImage();
            } else if (searchMenuItem.isActionViewExpanded()) {
                searchMenuItem.collapseActionView();
            } else {
                if (mainPager.getCurrentItem() != 1) {
                    mainPager.setCurrentItem(1);
                } else if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    this.lastBackPressTime = System.currentTimeMillis();
                } else {
                    MoeApplication.getInstance().exitApp();
                }
            }
        } else if (keyCode != KeyEvent.KEYCODE_MENU || event.getAction() != KeyEvent.ACTION_DOWN) {
            // Any key other than a menu key-down, and back and menu key-ups, goes to the default
            // handling.
            result = super.onKeyDown(keyCode, event);
        } else if (replaceLayout.getVisibility() != View.VISIBLE) {
            // The drawer is not opened while replaceLayout is visible, so the menu key does not
            // open it over the picture overlay.
            drawer.openDrawer();
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // The L1 and R1 buttons switch tabs only when the event source has all bits of
        // SOURCE_GAMEPAD set. Any other key, or source, falls through to the default handling.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BUTTON_L1:
                    moveToPrevTab();
                    return result;
                case KeyEvent.KEYCODE_BUTTON_R1:
                    moveToNextTab();
                    return result;
            }
        }
        result = super.onKeyUp(keyCode, event);
        return result;
    }

    /**
     * With signatureValid false only the superclass runs. Otherwise the carousel auto-scroll stops
     * and any festival video is paused.
     */
    @Override
    public void onPause() {
        if (!signatureValid) {
            super.onPause();
        } else {
            headerPager.stopAutoScroll();
            if (festivalVideo != null) {
                festivalVideo.pause();
            }
            super.onPause();
        }
    }

    /**
     * With signatureValid false only the superclass runs. Otherwise the carousel restarts only on
     * the home page, the grid is rebuilt from the database and the login state is re-checked.
     */
    @Override
    public void onResume() {
        if (!signatureValid) {
            super.onResume();
        } else {
            if (mainPager != null && mainPager.getCurrentItem() == 1) {
                headerPager.startAutoScroll();
            }
            // Rebuilding from the database here shows buttons that another screen changed, and on
            // first start shows stored buttons before the network answers.
            refreshActionButtonGrid();
            checkLoginStatus();
            super.onResume();
        }
    }


    /**
     * Resets the header to the logged-out state. The title returns to the default, and the button
     * shows login and hides itself when tapped.
     */
    @Override
    protected void onLoginFailed() {

        setTitle("萌萌安卓");
        loginButton.setText("登录/注册");
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IndexActivity.this.launchActivity(LoginActivity.class);
                IndexActivity.this.loginButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Builds the navigation drawer with the logo header, login button and tap sounds, and assigns
     * headerContainer, logoView and loginButton, which later setup and theming use. It must run
     * before applyTheme and before any login callback touches loginButton.
     */
    protected void setupDrawer() {
        // soundPool is static and replaced on every setupDrawer call, the old pool released. The
        // sound ids stored below belong to the pool loaded here.
        if (soundPool != null) soundPool.release();
        // The pool plays up to 10 streams at once on the system stream. Each load returns the id
        // that play needs later.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundLongPress = soundPool.load(this, R.raw.miao_01_036, 1);
        soundTapAlt = soundPool.load(this, R.raw.miao_01_050, 1);
        soundTap = soundPool.load(this, R.raw.miao_01_048, 1);
        soundTapThird = soundPool.load(this, R.raw.miao_01_072, 1);
        soundTapFourth = soundPool.load(this, R.raw.miao_01_076, 1);
        soundTapFifth = soundPool.load(this, R.raw.miao_01_096, 1);
        soundTapFinal = soundPool.load(this, R.raw.miao_01_098, 1);

        com.mikepenz.materialdrawer.model.PrimaryDrawerItem homeBtn = new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withName("主页");

        // On a light header the home icon is tinted dark, and its selected background is the
        // header colour darkened by 0.3.
        if (settings.isLightHeadColor()) {
            Drawable d = getResources().getDrawable(R.drawable.ic_home_white_24dp);
            d.setColorFilter(0xcc000000, PorterDuff.Mode.SRC_ATOP);
            homeBtn.withIcon(d);
            homeBtn.withSelectedColor(DisplayUtils.adjustColor(settings.getHeadColor(), -0.3f));
            homeBtn.withSelectedTextColor(0xcc000000);
        } else {

            // On a dark header the selected background is the header colour lightened by 0.4. The
            // icon and text are then dark or light, depending on whether that lightened colour
            // counts as light.
            homeBtn.withSelectedColor(DisplayUtils.adjustColor(settings.getHeadColor(), 0.4f));

            if (DisplayUtils.isLightColor(DisplayUtils.adjustColor(settings.getHeadColor(), 0.4f))) {
                Drawable d = getResources().getDrawable(R.drawable.ic_home_white_24dp);
                d.setColorFilter(0xcc000000, PorterDuff.Mode.SRC_ATOP);
                homeBtn.withIcon(d);
                homeBtn.withSelectedTextColor(0xcc000000);
            } else {
                Drawable d = getResources().getDrawable(R.drawable.ic_home_white_24dp);
                d.setColorFilter(0xccffffff, PorterDuff.Mode.SRC_ATOP);
                homeBtn.withIcon(d);
                homeBtn.withSelectedTextColor(0xccffffff);
            }
        }
        SecondaryDrawerItem flipBtn = new SecondaryDrawerItem().withName("扫一扫").withIcon(R.drawable.ic_flip_grey_600_24dp).withSelectable(false);
        SecondaryDrawerItem appMarketBtn = new SecondaryDrawerItem().withName("游戏/应用").withIcon(R.drawable.ic_shop_grey_600_24dp).withSelectable(false);
        SecondaryDrawerItem downloadsBtn = new SecondaryDrawerItem().withName("下载管理器").withIcon(R.drawable.ic_file_download_grey_600_24dp).withSelectable(false);
        SecondaryDrawerItem actionButtonBtn = new SecondaryDrawerItem().withName("功能").withIcon(R.drawable.ic_apps_grey_600_24dp).withSelectable(false);
        SecondaryDrawerItem settingsBtn = new SecondaryDrawerItem().withName("设置").withIcon(R.drawable.ic_settings_grey_600_24dp).withSelectable(false);
        SecondaryDrawerItem feedbackBtn = new SecondaryDrawerItem().withName("询问与反馈").withIcon(R.drawable.ic_question_answer_grey_600_24dp).withSelectable(false);
        SecondaryDrawerItem aboutBtn = new SecondaryDrawerItem().withName("关于").withIcon(R.drawable.ic_info_grey_600_24dp).withSelectable(false);
        SecondaryDrawerItem cleanBtn = new SecondaryDrawerItem().withName("清理缓存").withIcon(R.drawable.ic_delete_grey_600_24dp).withSelectable(false);
        SecondaryDrawerItem exitBtn = new SecondaryDrawerItem().withName(Build.VERSION.SDK_INT >= 21 ? "退出所有活动" : "退出").withIcon(R.drawable.ic_exit_to_app_grey_600_24dp).withSelectable(false);
        // The header's outer FrameLayout is also where showFloatingText adds its texts, so they
        // appear over the logo.
        headerContainer = new FrameLayout(activity);
        headerContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        headerContainer.setBackgroundColor(settings.getHeadColor());
        RelativeLayout headerView = new RelativeLayout(activity);
        headerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(activity, 150)));
        headerContainer.addView(headerView);
        logoView = new LogoView(activity);
        if (Build.VERSION.SDK_INT > 10) {
            logoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        logoView.setText("®");
        // The logo text is the screen width divided by 1.2, capped once it passes 320 dp. For
        // example, at density 3 a 1080 px screen keeps 900 px with 216 px padding, while a 1440 px
        // screen exceeds 960 px and uses 1020 / 1.2 = 850 px with 204 px padding.
        float logoSize = (float) (screenWidth / 1.2);
        int logoPadding = screenWidth / 5;
        if (logoSize > DisplayUtils.dipToPx(activity, 320)) {
            logoSize = (float) (DisplayUtils.dipToPx(activity, 340) / 1.2);
            logoPadding = DisplayUtils.dipToPx(activity, 340) / 5;
        }
        logoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, logoSize);
        logoView.setIncludeFontPadding(false);
        logoView.setTextColor(getResources().getColor(R.color.meldemex_blue_light));
        logoView.setPadding(logoPadding, DisplayUtils.dipToPx(activity, 20), logoView.getPaddingRight(), logoView.getPaddingBottom());
        RelativeLayout.LayoutParams logoParamsCenter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        logoParamsCenter.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoParamsCenter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        logoView.setLayoutParams(logoParamsCenter);
        headerView.addView(logoView);
        loginButton = new Button(activity);
        loginButton.setBackgroundDrawable(null);
        // These colours are provisional. applyTheme runs later in initViews and sets the login
        // button colour for the current theme.
        if (settings.isLightHeadColor()) {
            loginButton.setTextColor(Color.WHITE);
        } else {
            loginButton.setTextColor(Color.DKGRAY);
        }
        loginButton.setText("登录/注册");
        loginButton.setTextSize(14);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IndexActivity.this.launchActivity(LoginActivity.class);
                IndexActivity.this.loginButton.setVisibility(View.INVISIBLE);
            }
        });
        int btnPadding = DisplayUtils.dipToPx(activity, 15);
        loginButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
        // Hidden until the logo has been long-pressed in this process, unless a login callback
        // shows it first.
        if (!logoUnlocked) {
            loginButton.setVisibility(View.INVISIBLE);
        }
        headerView.addView(loginButton);
        logoView.setClickable(true);
        // Each tap advances clickStage, which lives in this listener for as long as the drawer
        // exists.
        logoView.setOnClickListener(new View.OnClickListener() {
            private int clickStage = 0;

            public void onClick(View v) {
                System.gc();
                // Stage 0 plays the plain tap. Stages 3 and 4 play one of two random taps. Stages
                // 1, 2 and 5 and up are silent except 7, 10, 15 and 20, each of which has its own
                // sound and text.
                if (clickStage == 0) {
                    soundPool.play(soundTap, 1.0f, 1.0f, 0, 0, 1.0f);
                    showFloatingText("\u0e05'\u03c9'\u0e05 ", 400);
                } else if (clickStage <= 2 || clickStage >= 5) {

                    if (clickStage == 7) {
                        soundPool.play(soundTapThird, 1.0f, 1.0f, 0, 0, 1.0f);
                        showFloatingText("(*\u03a6\u03c9\u03a6*)?", 400);
                    } else if (clickStage == 10) {
                        showFloatingText("(=\u03a6\u03c9\u03a6=)??", 400);
                        soundPool.play(soundTapFourth, 1.0f, 1.0f, 0, 0, 1.0f);
                    } else if (clickStage == 15) {
                        showFloatingText("\u0669(\u03a6\u0414\u03a6)\u06f6", 400);
                        soundPool.play(soundTapFifth, 1.0f, 1.0f, 0, 0, 1.0f);
                    } else if (clickStage == 20) {
                        showFloatingText("(\u256c\uff9f\u0434\uff9f)\u0e05\u5f61\u2606))\u0434`)", 400);
                        soundPool.play(soundTapFinal, 1.0f, 1.0f, 0, 0, 1.0f);
                        // At stage 20 the logo drops 200 dp over 500 ms and is then set to GONE.
                        // Because it is gone, it can no longer be tapped.
                        Animation flyOutAnimation = new TranslateAnimation(0, 0, 0, DisplayUtils.dipToPx(activity, 200));
                        flyOutAnimation.setDuration(500);
                        flyOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                logoView.setVisibility(View.GONE);
                            }
                        });
                        logoView.startAnimation(flyOutAnimation);
                    }
                } else {
                    // nextInt(2) picks 0 or 1 with even odds between the two sound and text pairs.
                    switch (new Random().nextInt(2)) {
                        case 0:
                            soundPool.play(soundTapAlt, 1.0f, 1.0f, 0, 0, 1.0f);
                            showFloatingText("\u0e05'\u03c9'\u0e05 \n  \u0e05\u055e\u2022\ufecc\u2022\u055e\u0e05", 400);
                            break;
                        case 1:
                            soundPool.play(soundTap, 1.0f, 1.0f, 0, 0, 1.0f);
                            showFloatingText("\u0e05'\u03c9'\u0e05 ", 400);
                            break;
                    }
                }
                clickStage++;
            }
        });
        // The first long press unlocks and reveals the login button. Later presses only show the
        // floating text.
        logoView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                soundPool.play(soundLongPress, 1.0f, 1.0f, 0, 0, 1.0f);
                if (!logoUnlocked) {
                    logoUnlocked = true;
                    int logoPadding = DisplayUtils.dipToPx(activity, 30);
                    // The button slides in from 30 dp right and below with an overshoot, while
                    // fading in over 800 ms. It becomes truly VISIBLE when the animation ends.
                    TranslateAnimation slideAnimation = new TranslateAnimation(logoPadding, 0, logoPadding, 0);
                    slideAnimation.setInterpolator(new OvershootInterpolator());
                    AlphaAnimation fadeAnimation = new AlphaAnimation(0, 1);
                    fadeAnimation.setInterpolator(new DecelerateInterpolator());
                    AnimationSet animSet = new AnimationSet(true);
                    animSet.setDuration(800);
                    animSet.addAnimation(slideAnimation);
                    animSet.addAnimation(fadeAnimation);
                    // When already logged in, the revealed button is switched to logout here,
                    // mirroring onUserAuthenticated. Logging out then restores the login handler, which
                    // hides the button again when tapped.
                    if (AccountManager.getInstance().isLoggedIn()) {
                        loginButton.setText("登出");
                        loginButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                AccountManager.getInstance().clearUserInfo();
                                Toast.makeText(activity, "您已登出", Toast.LENGTH_SHORT).show();
                                IndexActivity.this.setTitle("萌萌安卓");
                                IndexActivity.this.loginButton.setText("登录/注册");
                                IndexActivity.this.loginButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        IndexActivity.this.launchActivity(LoginActivity.class);
                                        IndexActivity.this.loginButton.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        });
                    }
                    animSet.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            loginButton.setVisibility(View.VISIBLE);
                        }
                    });
                    loginButton.startAnimation(animSet);
                } else {
                    showFloatingText("\u0e05'\u03c9'\u0e05 ", 400);
                }
                return true;
            }
        });
        logoView.setGravity(Gravity.CENTER_HORIZONTAL);

        // Drawer positions run one ahead of the item list: home is 1, the dividers are 2 and 10,
        // scan is 3 and exit is 12. Inserting an item shifts every case below it.
        drawer = new com.mikepenz.materialdrawer.DrawerBuilder().withActivity(this).withToolbar(toolbar).addDrawerItems(homeBtn, new com.mikepenz.materialdrawer.model.DividerDrawerItem(), flipBtn, appMarketBtn, downloadsBtn, actionButtonBtn, settingsBtn, feedbackBtn, aboutBtn, new com.mikepenz.materialdrawer.model.DividerDrawerItem(), cleanBtn, exitBtn).withOnDrawerItemClickListener(new com.mikepenz.materialdrawer.Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {

                // Home selects page 1. Scan, downloads, buttons, settings, feedback and about each
                // open a screen. The market item selects page 2, and the last two clear caches or
                // exit.
                switch (position) {
                    case 1:
                        mainPager.setCurrentItem(1);
                        onReturnToAppMarket();
                        break;
                    case 3:
                        launchActivity(CaptureActivity.class);
                        break;
                    case 4:
                        mainPager.setCurrentItem(2);
                        break;
                    case 5:
                        // Opens the system download list, with a toast when no app handles that
                        // intent.
                        Intent downloadManagerIntent = new Intent();
                        downloadManagerIntent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                        try {
                            startActivity(downloadManagerIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "您的设备貌似没有下载管理器", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 6:
                        launchActivity(IndexActionButtonActivity.class);
                        break;
                    case 7:
                        launchActivity(SettingsActivity.class);
                        break;
                    // Opens a fixed web link through openInBrowser.
                    case 8:
                        openInBrowser("http://jq.qq.com/?_wv=1027&k=GROUP_KEY");
                        break;
                    case 9:
                        launchActivity(AboutActivity.class);
                        break;
                    case 11:
                        // The three cache clears run inline while the progress dialog shows. The
                        // same dialog is then switched to the success state.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog.setTitleText(getResources().getString(R.string.sweet_dialog_progress_clear_temp_title_text));
                        pDialog.setCancelable(false);
                        pDialog.show();
                        FileUtils.clearCache();
                        FileUtils.clearNetworkCache();
                        DisplayUtils.clearDirectory(getCacheDir().getAbsolutePath());
                        pDialog.setTitleText(getResources().getString(R.string.sweet_dialog_progress_clear_temp_done_title_text));
                        pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        break;
                    case 12:
                        MoeApplication.getInstance().exitApp();
                        break;
                }

                // Returning false keeps the drawer library's default handling of the click.
                return false;
            }

        }).withTranslucentStatusBar(false).withHeaderDivider(false).withActionBarDrawerToggle(true).withHeader(headerContainer).withOnDrawerListener(new com.mikepenz.materialdrawer.Drawer.OnDrawerListener() {
            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerSlide(View view, float v) {

            }
        }).build();
    }

    /**
     * Opens the wild-list filter with the current keyword, history suggestions and four
     * checkboxes. Search rebuilds the bitmask, resets to page 1 and reloads both the list and its
     * count.
     */
    private void showFilterDialog() {
        AlertDialog.Builder filterDialogBuilder = new AlertDialog.Builder(this);
        filterDialogBuilder.setTitle("筛选");
        LinearLayout filterContent = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_custom_app_filter, null);
        final AppCompatAutoCompleteTextView input = (AppCompatAutoCompleteTextView) filterContent.findViewById(R.id.input);
        final CheckBox checkBox_standalone = (CheckBox) filterContent.findViewById(R.id.checkbox_standalone);
        final CheckBox checkBox_moe = (CheckBox) filterContent.findViewById(R.id.checkbox_moe);
        final CheckBox checkBox_chinese = (CheckBox) filterContent.findViewById(R.id.checkbox_chinese);
        final CheckBox checkBox_change = (CheckBox) filterContent.findViewById(R.id.checkbox_change);
        input.setText(customAppQuery);
        // The history is read again each time the dialog opens, so keywords recorded by
        // loadCustomApps appear.
        searchHistory = appConfig.getSearchHistory();
        searchHistoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, searchHistory);
        input.setAdapter(searchHistoryAdapter);
        // Suggestions appear from the first typed character, and a tap on the empty field opens
        // the full history when there is any.
        input.setThreshold(1);
        input.setCompletionHint("历史关键字");

        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchHistory.length == 0) {
                } else {
                    input.showDropDown();
                }
            }
        });
        // Each checkbox shows its bit of the current filter: 1, 2, 4 and 8.
        if (CustomAppModel.containType(customAppFilter, 1)) {
            checkBox_standalone.setChecked(true);
        }
        if (CustomAppModel.containType(customAppFilter, 2)) {
            checkBox_moe.setChecked(true);
        }
        if (CustomAppModel.containType(customAppFilter, 4)) {
            checkBox_chinese.setChecked(true);
        }
        if (CustomAppModel.containType(customAppFilter, 8)) {
            checkBox_change.setChecked(true);
        }
        // A filter of 0 is shown as all four ticked.
        if (customAppFilter == 0) {
            checkBox_standalone.setChecked(true);
            checkBox_moe.setChecked(true);
            checkBox_chinese.setChecked(true);
            checkBox_change.setChecked(true);
        }
        filterDialogBuilder.setView(filterContent);
        filterDialogBuilder.setPositiveButton("搜索", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                customAppQuery = input.getEditableText().toString();
                // The bits are summed, so ticking the first and third boxes gives 1 + 4 = 5.
                // Ticking none gives 0.
                int filter = 0;
                if (checkBox_standalone.isChecked()) {
                    filter = 1;
                }
                if (checkBox_moe.isChecked()) {
                    filter += 2;
                }
                if (checkBox_chinese.isChecked()) {
                    filter += 4;
                }
                if (checkBox_change.isChecked()) {
                    filter += 8;
                }
                // The page resets to 1, so the new filter starts from its first page and the
                // page-1 load records the keyword in history.
                customAppFilter = filter;
                customAppPage = 1;
                loadCustomApps();
                loadCustomAppCount();
            }
        });
        filterDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                filterDialog.dismiss();
            }
        });
        filterDialog = filterDialogBuilder.create();
        filterDialog.show();
    }

    /**
     * Shows the changelog once after an update, then stores the current version code.
     */
    public void checkVersionChange() {
        int lastVersionCode = prefs.getInt("last_version_code", 0);
        // A stored 0 means nothing was stored before, as on a first install, so no changelog is
        // shown.
        if (lastVersionCode != 0 && lastVersionCode != SystemUtils.getVersionCode()) {
            it.gmariotti.changelibs.library.view.ChangeLogListView changeLog = new it.gmariotti.changelibs.library.view.ChangeLogListView(this);
            changeLog.setBackgroundColor(Color.WHITE);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.dialog_new_change_title);
            dialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setView(changeLog);
            dialog.create().show();
        }
        // commit writes synchronously, so the stored code is on disk before creation continues.
        prefsEditor.putInt("last_version_code", SystemUtils.getVersionCode());
        prefsEditor.commit();
    }

    /**
     * Pairs a page view with its tab title for MainPagerAdapter.
     */
    public class MainTabPage {
        private View tabView;
        private String tabTitle;

        public View getView() {
            return this.tabView;
        }

        public void setView(View tabView) {
            this.tabView = tabView;
        }

        public void setTitle(String title) {
            this.tabTitle = title;
        }

        public String getTitle() {
            return this.tabTitle;
        }
    }

    /**
     * Serves mainTabPages to the outer pager. Each page view is created once by the tab builders
     * and only added to or removed from the container here, so pages keep their state when they
     * scroll out.
     */
    public class MainPagerAdapter extends PagerAdapter {
        public int getCount() {
            return mainTabPages.size();
        }

        /**
         * Views are added at index 0 and matched by identity in isViewFromObject.
         */
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mainTabPages.get(position).getView(), 0);
            return mainTabPages.get(position).getView();
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mainTabPages.get(position).getView());
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void startUpdate(View container) {
        }

        public void finishUpdate(View container) {
        }

        public CharSequence getPageTitle(int position) {
            return mainTabPages.get(position).getTitle();
        }

        /**
         * No state is saved, so the outer pager restores nothing itself.
         */
        public Parcelable saveState() {
            return null;
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Serves pageViews to the inner download pager and names the tabs from a fixed title array.
     */
    private class AppTabAdapter extends PagerAdapter {
        /**
         * Titles are read by position. The list holds at most three pages, so the fourth title is
         * never requested.
         */
        private String[] titles = {"游 戏", "应 用", "搜 索", "Out"};

        private AppTabAdapter() {
        }

        public int getCount() {
            return pageViews.size();
        }

        /**
         * The same views from pageViews are added and removed. The lists and their loaded contents
         * survive page changes.
         */
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void startUpdate(View container) {
        }

        public void finishUpdate(View container) {
        }

        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public Parcelable saveState() {
            return null;
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Builds carousel pages on demand from carouselModels and caches each page view by position
     * until the pager destroys it.
     */
    class CarouselPagerAdapter extends PagerAdapter {
        private ArrayList<View> cachedPageViews = new ArrayList<>();

        /**
         * The cache starts with one null slot per entry. That is why loadIndexCarousel creates a
         * new adapter after refilling the list.
         */
        CarouselPagerAdapter() {
            for (int i = 0; i < carouselModels.size(); i++) {
                this.cachedPageViews.add(null);
            }
        }

        public int getCount() {
            return carouselModels.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * A slot is built on first use: a clickable, focusable frame with the entry's image fitted
         * inside. Later calls reuse the cached view.
         */
        public Object instantiateItem(View container, final int position) {
            if (cachedPageViews.get(position) == null) {
                final FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 3));
                frameLayout.setClickable(true);
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // When handleAction does not handle the entry and its enableWay is 2, a
                        // download dialog is offered instead.
                        if (!ActionHandler.handleAction(carouselModels.get(position).getAction(), carouselModels.get(position).getTarget(), activity) && carouselModels.get(position).getEnableWay() == 2) {
                            ActionHandler.showDownloadDialog(IndexActivity.this, carouselModels.get(position));
                        }
                    }
                });
                frameLayout.setFocusable(true);
                frameLayout.setContentDescription(carouselModels.get(position).getTitle());
                // The focus overlay is added as child 1 over the image and removed on blur, the
                // same pattern as the picture block.
                frameLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            View focusOverlay = new View(activity);
                            focusOverlay.setBackgroundColor(IndexActivity.this.getResources().getColor(R.color.selectable_dark_half_alpha_background));
                            ((FrameLayout) v).addView(focusOverlay);
                            return;
                        }

                        if (((FrameLayout) v).getChildCount() > 1) {
                            ((FrameLayout) v).removeViewAt(1);
                        }
                    }
                });
                ImageView imageView = new ImageView(activity);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(carouselModels.get(position).getImageUrl(), imageView, DisplayUtils.optionsFadeIn);
                frameLayout.addView(imageView);
                cachedPageViews.set(position, frameLayout);
            }
            ((ViewPager) container).addView(cachedPageViews.get(position), 0);
            return cachedPageViews.get(position);
        }

        /**
         * The cache slot is emptied, so the next instantiate builds and loads the page again.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(cachedPageViews.get(position));
            cachedPageViews.set(position, null);
            System.gc();
        }
    }

    /**
     * Adapts the shared actionButtons list to the home grid. Each cell shows the icon and title,
     * runs the entry's action on tap and offers a launcher shortcut on long press.
     */
    class IndexGridAdapter extends BaseAdapter {
        private List<ActionButton> items;

        /**
         * The list reference is kept, not copied; refreshActionButtonGrid's in-place edits show
         * after notifyDataSetChanged.
         */
        IndexGridAdapter(List<ActionButton> items) {
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reused cells keep their holder in the tag. The click listeners are replaced on every
         * bind, so they always use the current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            IndexGridHolder indexGridHolder = new IndexGridHolder();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.griditem_index_button, null);
                indexGridHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                indexGridHolder.label = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(indexGridHolder);
            } else {
                indexGridHolder = (IndexGridHolder) convertView.getTag();
            }
            items.get(position).showIn(activity, indexGridHolder.icon);
            indexGridHolder.label.setText(items.get(position).getTitle());
            convertView.setClickable(true);
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // "AppMarketList" switches to the download page. "MoreActionButton" opens the
                    // full list with request code 1, handled in onActivityResult. Anything else
                    // goes to handleAction, with the download dialog as fallback when enableWay is
                    // 2.
                    if (items.get(position).getAction().equals("AppMarketList")) {
                        mainPager.setCurrentItem(2);
                        onReturnToAppMarket();
                    } else if (items.get(position).getAction().equals("MoreActionButton")) {
                        Intent intent = new Intent(IndexActivity.this, IndexActionButtonActivity.class);
                        startActivityForResult(intent, 1);
                    } else if (!ActionHandler.handleAction(items.get(position).getAction(), items.get(position).getTarget(), activity) && items.get(position).getEnableWay() == 2) {
                        ActionHandler.showDownloadDialog(IndexActivity.this, items.get(position));
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Every entry except the More entry can be pinned. The test matches the title
                    // given to the More entry in refreshActionButtonGrid.
                    if (!items.get(position).getTitle().equals("更多")) {
                        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        shortcut.putExtra("duplicate", false);
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, items.get(position).getTitle());
                        RoundImageView roundImageView = new RoundImageView(activity);
                        Bitmap originBitmap = DisplayUtils.drawableToBitmap(items.get(position).getDrawable());
                        Bitmap bitmap;
                        int height = originBitmap.getHeight();
                        // Icons taller than 128 px are scaled down to 128 px: a 256 px icon gets
                        // scale 0.5. Smaller icons are used as they are, then rounded.
                        if (height > 128 && height != 0) {
                            originBitmap = DisplayUtils.drawableToBitmap(items.get(position).getDrawable());
                            Matrix matrix = new Matrix();
                            float scale = 128.0f / height;
                            matrix.postScale(scale, scale);
                            bitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
                        } else {
                            bitmap = originBitmap;
                        }
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, roundImageView.toRoundBitmap(bitmap, bitmap.getHeight()));
                        // The shortcut launches LauncherIconActivity with the entry's action and
                        // target, and "duplicate" false asks the launcher not to add it twice.
                        Intent shortcutLauncher = new Intent(IndexActivity.this, LauncherIconActivity.class);
                        shortcutLauncher.putExtra("action", items.get(position).getAction());
                        shortcutLauncher.putExtra("target", items.get(position).getTarget());
                        shortcutLauncher.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutLauncher);
                        sendBroadcast(shortcut);
                        Toast.makeText(activity, "已添加到桌面", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
            return convertView;
        }

        class IndexGridHolder {
            ImageView icon;
            TextView label;

            IndexGridHolder() {
            }
        }
    }

    /**
     * Wraps a footer view for the recycler adapters, always returning the same instance.
     */
    private class FooterViewProvider implements com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.ItemView {
        private RelativeLayout footerView;

        /**
         * The navigation bar height is added to the bottom padding once, here. Passing the same
         * view to a second provider would add it again.
         */
        public FooterViewProvider(RelativeLayout footerView) {
            footerView.setPadding(footerView.getPaddingLeft(), footerView.getPaddingTop(), footerView.getPaddingRight(), footerView.getPaddingBottom() + navigationBarHeight);
            this.footerView = footerView;
        }

        public void onBindView(View view) {
        }

        public View onCreateView(ViewGroup parent) {
            return this.footerView;
        }
    }
}
