/*
 * Shows the Google Play detail page for the app whose package name arrives in the launching
 * intent. initViews sets up the views, then either fetches the store page at once or waits for the
 * network status listener to do so. fetchStoreDetails downloads the page, scrapes it with jsoup
 * into the shared appInfo and ends by calling populateViews, which fills the header, description,
 * detail rows and screenshot strip and rebuilds the full-screen screenshot pager. Tapping a
 * thumbnail shows that pager inside replaceLayout, and each pager page downloads its own image.
 * The back key fades the pager out before normal back handling applies.
 */
package com.meldemex;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldemex.adapter.ScreenshotCacheAdapter;
import com.meldemex.model.PlayAppDetail;

import okhttp3.Response;

import java.io.File;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fills the layout returned by createContentView from initViews. Every later step reads and writes
 * the one appInfo object.
 */
public class FakeGooglePlayDetailActivity extends BaseActivity
{
    /**
     * Starts with only the package name from the intent. A successful fetch fills in the rest, and
     * both populateViews and the pager adapter read from it.
     */
    private PlayAppDetail appInfo;

    private View headerColorView;

    private LinearLayout moreDetailLayout;
    private ImageView appIcon;
    private TextView titleView;
    private TextView typeView;
    private TextView providerView;
    private TextView voucherView;
    private TextView badgeTitle;
    private TextView description;
    private TextView moreInfoButton;
    private RecyclerView screenshotsView;
    private FloatingActionButton translateButton;
    private ViewPager screenshotPager;

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * False while the description shows the original text and true while it shows the translation.
     * Each tap on the translate button flips it.
     */
    private boolean showingTranslation = false;

    private FrameLayout headerFrame;
    private NetworkStateListener networkListener;

    /**
     * Builds one row for the detail section: a bold title above the content text. The 15 dp top
     * margin goes on the row container, not on either text view, so rows placed in
     * moreDetailLayout are spaced from the one above.
     */
    private LinearLayout createDetailRow(String title, String content)
    {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.getPaint().setFakeBoldText(true);
        linearLayout.addView(titleView);

        TextView contentView = new TextView(this);
        contentView.setText(content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DisplayUtils.dipToPx(this, 15), 0, 0);
        linearLayout.setLayoutParams(params);
        linearLayout.addView(contentView);

        return linearLayout;
    }

    /**
     * Full-screen pager over appInfo's screenshot URLs. Each page is built lazily, downloads its
     * own image and is cached by position until the pager destroys it.
     */
    class ScreenshotPagerAdapter extends PagerAdapter
    {
        /**
         * One slot per screenshot position. Null means the page has not been built yet or was
         * destroyed.
         */
        private ArrayList<View> screenshotViews = new ArrayList<>();

        ScreenshotPagerAdapter()
        {
            // Pre-fills the list with nulls so get and set by position work. The page count is
            // fixed by the screenshot list as it stands when the adapter is created, which is why
            // populateViews builds a new adapter only after scraping.
            for (int i = 0; i < appInfo.getScreenShots().size(); i++)
                screenshotViews.add(null);
        }

        @Override
        public int getCount()
        {
            return appInfo.getScreenShots().size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            // Builds a page only when its slot is empty. A cached page is added back as it is,
            // without a second download.
            if (screenshotViews.get(position) == null)
            {
                RelativeLayout relativeLayout = new RelativeLayout(FakeGooglePlayDetailActivity.this);
                relativeLayout.setBackgroundColor(Color.BLACK);
                relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                final uk.co.senab.photoview.PhotoView photoView = new uk.co.senab.photoview.PhotoView(FakeGooglePlayDetailActivity.this);
                photoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                photoView.setMinScale(0.1f);
                photoView.setMaxScale(10);
                final app.dinus.com.loadingdrawable.LoadingView loadingView = new app.dinus.com.loadingdrawable.LoadingView(FakeGooglePlayDetailActivity.this);
                RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(FakeGooglePlayDetailActivity.this, 200), DisplayUtils.dipToPx(FakeGooglePlayDetailActivity.this, 200));
                loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                loadingView.setLayoutParams(loadingParams);
                loadingView.setLoadingRenderer(new app.dinus.com.loadingdrawable.render.circle.rotate.MaterialLoadingRenderer(FakeGooglePlayDetailActivity.this));
                relativeLayout.addView(loadingView);
                final TextView statusView = new TextView(FakeGooglePlayDetailActivity.this);
                RelativeLayout.LayoutParams statusViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                statusViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                statusView.setLayoutParams(statusViewParams);
                statusView.setTextColor(Color.WHITE);
                statusView.setText("正在请求");
                relativeLayout.addView(statusView);
                // Starts this page's download as soon as the page is built. The loading view and
                // status text show until the image arrives or the request fails.
                NetHelper.getInstance().doGoogleFileRequest(appInfo.getScreenShots().get(position) + "=h0-rw", new NetHelper.DownloadCallback()
                {
                    @Override
                    public void onStart()
                    {

                    }

                    @Override
                    public void onProgress(long downloaded, long fileLength, float progress, long speed)
                    {
                        // Progress is treated as a fraction. For example, 0.5 becomes 50 and shows
                        // "50%", while 1.0 becomes 100 and swaps to the decoding message, since
                        // only decoding remains at that point.
                        int progressInt = (int) (progress * 100);
                        if (progressInt == 100)
                            statusView.setText("正在解码");
                        else
                            statusView.setText(progressInt + "%");
                    }

                    @Override
                    public void onFailure(Response response, Exception error)
                    {
                        // Only the spinner is hidden on failure. The status text keeps the last
                        // progress message.
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(File file)
                    {
                        // Shows the downloaded file through ImageLoader with memory and disk
                        // caching off and RGB_565 bitmaps, so a full-size screenshot uses 2 bytes
                        // per pixel instead of 4.
                        ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(),
                                photoView,
                                new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build(),
                                new ImageLoadingListener()
                                {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View imageView)
                                    {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage)
                                    {
                                        // Show landscape screenshots rotated on a portrait screen
                                        if (screenWidth <= screenHeight && loadedImage.getWidth() > loadedImage.getHeight())
                                        {
                                            ((ImageView) imageView).setImageBitmap(DisplayUtils.rotateBitmap(90, loadedImage));
                                        }
                                        loadingView.setVisibility(View.GONE);
                                        // Tints the page background with a colour picked from the
                                        // image. If destroyItem has already nulled this slot, or
                                        // the colour step throws a NullPointerException, the
                                        // default black background stays.
                                        try
                                        {
                                            org.michaelevans.colorart.library.ColorArt palette = new org.michaelevans.colorart.library.ColorArt(loadedImage);
                                            screenshotViews.get(position).setBackgroundColor(palette.getBackgroundColor());
                                        } catch (NullPointerException e)
                                        {
                                        }
                                        System.gc();
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                                    {
                                        loadingView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view)
                                    {

                                    }
                                });
                    }
                });
                // The photo view is added after the spinner and status text, so it draws over them
                // once it has an image.
                relativeLayout.addView(photoView);

                screenshotViews.set(position, relativeLayout);
            }
            // The returned page view is itself the key object, which is what the identity test in
            // isViewFromObject relies on.
            container.addView(screenshotViews.get(position));
            return screenshotViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Dropping the cached view frees its bitmap. Scrolling back to this position builds
            // the page again and downloads the image again.
            container.removeView(screenshotViews.get(position));
            screenshotViews.set(position, null);
            System.gc();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }


    /**
     * Returns the combined text of every element matching the selector, joined by spaces, or an
     * empty string when nothing matches. This way a missing field never stores null in appInfo.
     */
    private String selectText(Document document, String selector)
    {
        Elements elements = document.select(selector);
        String text = "";
        if (elements != null)
        {
            text = elements.text();
        }
        return text;
    }

    /**
     * Returns the attribute from the first matched element that has it, or an empty string when
     * none does.
     */
    private String selectAttr(Document document, String selector, String key)
    {
        Elements elements = document.select(selector);
        String attr = "";
        if (elements != null)
        {
            attr = elements.attr(key);
        }
        return attr;
    }

    /**
     * Downloads the icon to a file and displays it from there. The empty failure callback leaves
     * whatever the layout's ImageView already shows.
     */
    private void loadIcon(final ImageView imageView, String url)
    {
        NetHelper.getInstance().doGoogleFileRequest(url, new NetHelper.DownloadCallback()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onProgress(long downloaded, long fileLength, float progress, long speed)
            {

            }

            @Override
            public void onFailure(Response response, Exception error)
            {

            }

            @Override
            public void onSuccess(File file)
            {
                if (file != null)
                {
                    ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), imageView, DisplayUtils.optionsNoDiskCache);
                }
            }
        });
    }

    /**
     * Lifts the description's line limit to 2000 lines and swaps the button for the detail rows.
     * The button is not shown again afterwards.
     */
    private void showMoreInfo()
    {
        description.setMaxLines(2000);
        moreInfoButton.setVisibility(View.GONE);
        moreDetailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the store page and scrapes it into appInfo. A failed request changes nothing, so the
     * loading titles set in initViews remain. The method can run more than once, because the
     * network listener calls it on every status change.
     */
    private void fetchStoreDetails()
    {
        // The id parameter comes from getPackageName, which initViews fills from the "packageName"
        // extra. hl=zh_CN requests the Chinese page.
        NetHelper.getInstance().directFakeDNSGetRequest("https://play.google.com/store/apps/details?id=" + appInfo.getPackageName() + "&hl=zh_CN", new NetHelper.StringCallback()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onFailure(Response response, Exception error)
            {
            }

            @Override
            public void onSuccess(String content)
            {
                Document document;
                try
                {
                    // A failed jsoup initialisation is treated as fatal: the user sees a toast and
                    // the activity closes before any field is touched.
                    document = Jsoup.parse(content);
                } catch (ExceptionInInitializerError e)
                {
                    Toast.makeText(FakeGooglePlayDetailActivity.this, "数据初始化出错", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }


                // Each value below comes from a CSS class on the store page. A selector that no
                // longer matches yields an empty string, not an error.
                appInfo.setTitle(selectText(document, ".id-app-title"));
                String headIconUrl = selectAttr(document, ".details-info .cover-image", "src");
                // Both the icon URL and the screenshot URLs are passed through toHttpsUrl before
                // storing. The icon's size suffix is only added later, in populateViews.
                appInfo.setIconUrl(DisplayUtils.toHttpsUrl(headIconUrl));

                appInfo.setDeveloper(selectText(document, ".document-subtitle.primary"));

                appInfo.setCategory(selectText(document, ".document-subtitle.category"));
                appInfo.setBadgeTitle(selectText(document, ".badge-title"));
                appInfo.setVoucher(selectText(document, ".inapp-msg"));
                appInfo.setAge(selectAttr(document, ".document-subtitle.content-rating-badge", "alt"));

                Elements descriptionElements = document.select(".text-body");
                if (descriptionElements != null)
                {
                    if (descriptionElements.size() > 0)
                    {
                        // Inside the first .text-body block, the first div's first child holds the
                        // description HTML. A second child, when present, holds the translated
                        // text.
                        Elements secondLevel = descriptionElements.get(0).select("div");
                        appInfo.setDescription(secondLevel.get(0).child(0).html());
                        if(secondLevel.get(0).children().size() > 1)
                        {
                            appInfo.setTranslation(secondLevel.get(0).child(1).html());
                        }
                    }
                }
                appInfo.setScore(selectText(document, ".score"));

                Elements recentChanges = document.select(".recent-change");

                if (recentChanges != null)
                {
                    String recentChange = "";
                    // Joins the entries as HTML with a break after each. For example, entries "A"
                    // and "B" give "A<br>B<br>", which suits the HTML-rendering text views.
                    for (int i = 0; i < recentChanges.size(); i++)
                    {
                        recentChange += recentChanges.get(i).text();
                        recentChange += "<br>";
                    }
                    appInfo.setRecentChange(recentChange);
                }

                Elements metaInfos = document.select(".meta-info");
                if (metaInfos != null)
                {
                    for (Element metaInfo : metaInfos)
                    {
                        // Keeps only meta rows whose second child is a div, storing the first
                        // child's text as the key and the second's as the value.
                        if (metaInfo.children().size() > 1 && metaInfo.child(1).tag().getName().equals("div"))
                        {
                            appInfo.putMetaInfo(metaInfo.child(0).text(), metaInfo.child(1).text());
                        }
                    }
                }

                Elements screenshots = document.select(".screenshot");

                if (screenshots != null)
                {
                    // Clears the list before refilling, so a repeated fetch replaces the
                    // screenshots instead of appending duplicates.
                    appInfo.getScreenShots().clear();
                    for (Element screenshot : screenshots)
                    {
                        String url = screenshot.attr("src");
                        appInfo.addScreenShot(DisplayUtils.toHttpsUrl(url));
                    }
                }
                // The views are filled only after every field is scraped, because populateViews
                // also sizes the new screenshot pager from this list.
                populateViews();
            }
        });
    }

    /**
     * Creates a fresh pager and adapter on every call. This discards any pages cached by the
     * previous adapter.
     */
    private void initScreenshotPager()
    {
        screenshotPager = new ViewPager(activity);
        screenshotPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        screenshotPager.setBackgroundColor(Color.WHITE);
        screenshotPager.setAdapter(new ScreenshotPagerAdapter());
    }


    private void populateViews()
    {
        collapsingToolbar.setTitle(appInfo.getTitle());
        titleView.setText(appInfo.getTitle());
        // Asks for the icon at a width derived from the 120 dp icon size via percentToPixels with
        // settings and 500. The result is placed between "=w" and "-rw" after the stored URL.
        loadIcon(appIcon, appInfo.getIconUrl() + "=w" + DisplayUtils.percentToPixels(settings, DisplayUtils.dipToPx(this, 120), 500) + "-rw");

        typeView.setText(appInfo.getCategory());
        providerView.setText(appInfo.getDeveloper());

        // The voucher line appears only when its text is longer than 4 characters. For example,
        // "abcd" keeps it hidden, while an empty scrape also leaves it hidden.
        if (appInfo.getVoucher() != null && appInfo.getVoucher().length() > 4)
        {
            voucherView.setVisibility(View.VISIBLE);
            voucherView.setText(appInfo.getVoucher());
        }
        // An empty badge title leaves the view with its existing text instead of blanking it.
        if (appInfo.getBadgeTitle() != null && !appInfo.getBadgeTitle().equals(""))
        {
            badgeTitle.setText(appInfo.getBadgeTitle());
        }

        // The description is stored as HTML, so it is rendered with Html.fromHtml and not shown as
        // raw markup.
        description.setText(Html.fromHtml(appInfo.getDescription()));

        // The button switches the description between the original and the translation
        if (appInfo.getTranslation() != null && (appInfo.getTranslation().length() > 10))
        {
            translateButton.show();
            translateButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (showingTranslation)
                        description.setText(Html.fromHtml(appInfo.getDescription()));
                    else
                        description.setText(Html.fromHtml(appInfo.getTranslation()));
                    showingTranslation = !showingTranslation;
                }
            });
        } else
            translateButton.hide();

        // Clears the old rows first, so repeated fetches do not stack duplicate rows.
        moreDetailLayout.removeAllViews();
        for (String key : appInfo.getMetaInfo().keySet())
        {
            moreDetailLayout.addView(createDetailRow(key, appInfo.getMetaInfo().get(key)));
        }

        // The thumbnail strip reads appInfo directly. A tap opens the full-screen pager at the
        // same position.
        ScreenshotCacheAdapter screenshotCacheAdapter = new ScreenshotCacheAdapter();
        screenshotCacheAdapter.setItems(appInfo);
        screenshotCacheAdapter.setOnScreenshotListClickListener(new ScreenshotCacheAdapter.OnScreenshotListClickListener()
        {
            @Override
            public void onScreenshotClick(final int position)
            {
                // The position is set before the pager is attached to replaceLayout, so the tapped
                // screenshot is the first page shown.
                screenshotPager.setCurrentItem(position);
                screenshotPager.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                replaceLayout.removeAllViews();
                replaceLayout.setVisibility(View.VISIBLE);
                replaceLayout.addView(screenshotPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        screenshotsView.setAdapter(screenshotCacheAdapter);
        screenshotCacheAdapter.notifyDataSetChanged();

        updateTaskDescription();

        // Built last, after the screenshot list is final, because the adapter constructor fixes
        // the page count at creation.
        initScreenshotPager();
    }

    @Override
    protected View createContentView()
    {
        // Inflates without a parent. The base activity decides where the returned view goes.
        return getLayoutInflater().inflate(R.layout.activity_fake_googleplay_detail, null);
    }

    @Override
    protected void initViews()
    {
        // A new PlayAppDetail holds only the package name until the first fetch. Without the
        // extra, the fetch URL is built from whatever getPackageName returns.
        appInfo = new PlayAppDetail();
        if (getIntent().hasExtra("packageName"))
            appInfo.setPackageName(getIntent().getStringExtra("packageName"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        // 0xFFFFFF has zero alpha bits, so the expanded title is drawn transparent. The white
        // header title comes from titleView instead.
        collapsingToolbar.setExpandedTitleColor(0xFFFFFF);

        appBarLayout.setBackgroundColor(settings.getHeadColor());
        collapsingToolbar.setStatusBarScrimColor(settings.getHeadColor());
        collapsingToolbar.setContentScrimColor(settings.getHeadColor());
        if (settings.isLightHeadColor())
            collapsingToolbar.setCollapsedTitleTextColor(Color.DKGRAY);
        else
            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);

        headerFrame = (FrameLayout) findViewById(R.id.app_header_frame);
        // Below API 19, the top margins of the header frame and toolbar are set to zero, keeping
        // the rest of each margin.
        if (Build.VERSION.SDK_INT < 19)
        {
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) headerFrame.getLayoutParams();
            params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
            headerFrame.setLayoutParams(params);
            params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
        }

        // Worked example for the colour below: a head colour of 0xFF3366CC minus 0xFF000000 leaves
        // 0x003366CC. ORing in the alpha gives 0x663366CC for a light theme colour or 0xAA3366CC
        // for a dark one.
        headerColorView = findViewById(R.id.app_header_color);
        // Theme colour with its opaque alpha replaced by a translucent one
        headerColorView.setBackgroundColor((settings.getHeadColor() - 0xFF000000) | (settings.isLightHeadColor() ? 0x66000000 : 0xAA000000));

        appIcon = (ImageView) findViewById(R.id.app_icon);
        titleView = (TextView) findViewById(R.id.app_title);
        titleView.setText("正在加载");
        typeView = (TextView) findViewById(R.id.app_type);
        providerView = (TextView) findViewById(R.id.app_provider);
        voucherView = (TextView) findViewById(R.id.app_voucher);
        badgeTitle = (TextView) findViewById(R.id.app_badge_title);
        // On a dark header, the texts over it switch to white. On a light header they keep the
        // layout's colours.
        if (!settings.isLightHeadColor())
        {
            titleView.setTextColor(Color.WHITE);
            typeView.setTextColor(Color.WHITE);
            providerView.setTextColor(Color.WHITE);
            badgeTitle.setTextColor(Color.WHITE);
        }
        description = (TextView) findViewById(R.id.app_description);
        moreInfoButton = (TextView) findViewById(R.id.app_more_info);
        moreInfoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showMoreInfo();
            }
        });
        moreDetailLayout = (LinearLayout) findViewById(R.id.app_more_detail);
        screenshotsView = (RecyclerView) findViewById(R.id.app_screenshots);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        screenshotsView.setLayoutManager(layoutManager);
        collapsingToolbar.setTitle("正在加载");

        translateButton = (FloatingActionButton) findViewById(R.id.floatDownloadButton);

        // Adds the navigation bar height to the button's bottom margin so the floating button sits
        // above that bar.
        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) translateButton.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin + navigationBarHeight);
        translateButton.setLayoutParams(params);

        // Reacts to later status changes. While the status is unavailable or still being checked
        // it only shows a toast. Otherwise it fetches again, and each fetch rewrites appInfo and
        // the views.
        networkListener = new NetworkStateListener()
        {
            @Override
            public void onStatusChanged(SystemUtils.Status status)
            {
                if (!SystemUtils.isAvailable() || status == SystemUtils.Status.CHECKING)
                {
                    Toast.makeText(FakeGooglePlayDetailActivity.this, "无法连接到Google", Toast.LENGTH_SHORT).show();
                    return;
                }
                fetchStoreDetails();
            }
        };
        addStatusListener(networkListener);

        // Still checking: only a toast is shown here, and the listener performs the fetch once
        // checking ends. Known to be unavailable: the activity closes at once. Otherwise the fetch
        // starts now.
        if (SystemUtils.status == SystemUtils.Status.CHECKING)
        {
            Toast.makeText(this, "正在检查Google是否可用", Toast.LENGTH_SHORT).show();
        } else
        {
            if (!SystemUtils.isAvailable())
            {
                Toast.makeText(this, "无法连接到Google.如果网络环境有变,请点击主页最下方的Google状态信息更新状态或完全重启应用", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            fetchStoreDetails();
        }
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the listener added in initViews so status changes no longer reach this
        // finished activity.
        removeStatusListener(networkListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While the screenshot pager is visible, back fades replaceLayout out over 300 ms and
        // consumes the key. The layout is cleared and hidden only when the animation ends, so the
        // next back press goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (replaceLayout.getVisibility() == View.VISIBLE)
            {
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        replaceLayout.removeAllViews();
                        replaceLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                replaceLayout.startAnimation(animation);
                return true;
            } else
            {
                return super.onKeyDown(keyCode, event);
            }
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow enabled in initViews closes this activity instead of navigating
            // elsewhere.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
