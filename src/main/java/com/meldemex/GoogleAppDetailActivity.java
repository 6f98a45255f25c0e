/*
 * Shows one app's store page. It works out a package name from an incoming link or extra, asks
 * ApiClient for the app record, and fills a collapsing header, the description, a details block,
 * screenshots and related articles from that record. A successful fetch runs bindAppDetail, then
 * initScreenshotPager, then checkInstalledVersion, and only then enables the download button; a
 * failed lookup hands the package to FakeGooglePlayDetailActivity. When the record has a video, a
 * second request picks a stream that plays inline in the header frame, or in VRVideoActivity once
 * the cardboard item is chosen and an accelerometer reading matches. The lifecycle methods, menu
 * handlers and network callbacks share appModel, videoView, resumed and vrMode, and
 * ScreenshotPagerAdapter builds and caches one zoomable page per screenshot.
 */
package com.meldemex;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.meldemex.API.CallBack;
import com.meldemex.API.RootReceiveModel;
import com.meldemex.API.article.ArticleModel;
import com.meldemex.API.market.PlayApkModel;
import com.meldemex.API.market.PlayAppModel;
import com.meldemex.API.market.PlayAppReceiveModel;
import com.meldemex.API.market.PlayAppScreenShotsModel;
import com.meldemex.API.market.PlayAppVideoModel;
import com.meldemex.API.market.PlayAppVideoReceiveModel;
import com.meldemex.adapter.ArticleListAdapter;
import com.meldemex.adapter.PlayAppScreenshotAdapter;
import com.meldemex.app.MoeApplication;
import com.meldemex.database.PlayAppLogDao;
import com.meldemex.view.ImageViewKeepRatio;
import com.meldemex.widget.media.AndroidMediaController;
import com.meldemex.widget.media.IjkVideoView;
import com.rey.material.widget.Button;

import okhttp3.Response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class GoogleAppDetailActivity extends BaseActivity {
    /**
     * Until fetchStoreDetails succeeds, this holds a stub whose only value is the package name
     * parsed in initViews. The success callback then replaces it with the server's record.
     */
    private PlayAppModel appModel;
    /**
     * Collects the related articles in bindAppDetail. Its size sets the height of the
     * related-article list.
     */
    private ArrayList<ArticleModel> articles = new ArrayList<>();
    /**
     * A pixel threshold set in initViews. The header video pauses once the visible part of the app
     * bar drops below it.
     */
    private int headerHeight = 0;
    private RecyclerView screenshotsList;
    private ViewPager screenshotPager;
    private ImageViewKeepRatio headerImage;
    private ImageView iconImage;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView titleText;
    private TextView developerNameText;
    private Button downloadButton;
    private TextView descriptionText;
    private TextView moreInfoText;
    private LinearLayout moreDetailLayout;
    private TextView recentChangesText;
    private TextView authorEmailTitleText;
    private TextView authorEmailText;
    private TextView authorWebsiteTitleText;
    private TextView authorWebsiteText;
    private TextView packageNameTitleText;
    private TextView packageNameText;
    private TextView updateTimeTitleText;
    private TextView updateTimeText;
    private EasyRecyclerView relatedArticleList;
    private ArticleListAdapter articleAdapter;
    private FloatingActionButton videoFab;
    private FloatingActionButton translateFab;
    private FrameLayout videoFrame;
    private IjkVideoView videoView;
    /**
     * Stays null until fetchVideoUrl succeeds. playVideo, showVrDialog and the sensor listener
     * read the stream URL from it.
     */
    private PlayAppVideoModel.VideoUrlModel videoUrlModel;
    private Menu optionsMenu;
    /**
     * Height-to-width ratio of the video from the same response. playVideo multiplies the frame
     * width by it.
     */
    private Double videoRatio;
    private LinearLayout recentChangesLayout;
    private AlertDialog downloadDialog;
    /**
     * Set once the icon has loaded. getAppIcon prefers it over the base class icon.
     */
    private Bitmap iconBitmap;
    /**
     * True from the cardboard menu tap until the sensor match, a missing video URL, or a later
     * menu tap. The sensor listener acts only while it is true.
     */
    private boolean vrMode = false;
    /**
     * True between onResume and onPause. fetchVideoUrl checks it so autoplay never starts on a
     * paused screen.
     */
    private boolean resumed = false;
    private SweetAlertDialog vrDialog;
    private SensorManager sensorManager;
    SensorEventListener sensorListener;

    @Override
    protected View createContentView() {
        // The layout is inflated without a parent view.
        return getLayoutInflater().inflate(R.layout.activity_google_app, null);
    }

    @Override
    protected void initViews() {
        // A fresh stub, so getPackageName() stays null unless one of the branches below sets it.
        appModel = new PlayAppModel();
        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            // For web links, the host picks the parsing rule. Any other host leaves the package
            // name null, and the screen closes below.
            if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
                if (uri.getHost().equals("appmarket.example")) {
                    // The package is the third path segment with its page suffix removed. For
                    // example, segments [app, detail, com.foo.bar.html] give com.foo.bar. This is
                    // the same shape as the share link built in onOptionsItemSelected.
                    appModel.setPackageName(uri.getPathSegments().get(2).replace(".html", ""));
                }

                if (uri.getHost().equals("play.google.com")) {
                    // Play store web links carry the package in the id query parameter.
                    appModel.setPackageName(uri.getQueryParameter("id"));
                }
            } else if (uri.getScheme().equals("meldemex")) {
                // The app's own scheme puts the package in the package query parameter.
                appModel.setPackageName(uri.getQueryParameter("package"));
            } else if (uri.getScheme().equals("market")) {
                appModel.setPackageName(uri.getQueryParameter("id"));
            }
        } else if (getIntent().hasExtra("app_id")) {
            appModel.setPackageName(getIntent().getStringExtra("app_id"));
        }

        // With no package name there is nothing to fetch. A toast is shown, the activity finishes,
        // and the return skips all view setup.
        if (appModel.getPackageName() == null) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The header threshold is 180dp on API 19 and up and 110dp below, converted to pixels.
        headerHeight = Build.VERSION.SDK_INT >= 19 ? DisplayUtils.dipToPx(this, 180) : DisplayUtils.dipToPx(this, 110);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // The visible height of the bar is its height plus the offset, which goes negative as the
        // bar collapses. For example, a 600px bar at offset -450 shows 150px. If that is under
        // headerHeight and the video is playing, playback pauses and the screen may sleep again.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // pause the header video once it is mostly scrolled out of view
                if (GoogleAppDetailActivity.this.appBarLayout.getHeight() + verticalOffset < headerHeight
                        && videoView != null
                        && videoView.canPause()
                        && videoView.isPlaying()) {
                    videoView.pause();
                    setKeepScreenOn(false);
                }
            }
        });
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        // Zero alpha hides the title while the bar is expanded, so it shows only in the collapsed
        // toolbar.
        collapsingToolbar.setExpandedTitleColor(0x00FFFFFF);
        appBarLayout.setBackgroundColor(settings.getHeadColor());
        collapsingToolbar.setStatusBarScrimColor(settings.getHeadColor());
        collapsingToolbar.setContentScrimColor(settings.getHeadColor());
        // A light head color gets dark-gray collapsed title text; a dark one gets white.
        // applyTheme repeats the same choice.
        if (settings.isLightHeadColor()) {
            collapsingToolbar.setCollapsedTitleTextColor(Color.DKGRAY);
        } else {
            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        }

        videoFab = (FloatingActionButton) findViewById(R.id.floatActionButton);
        videoFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the flag that fetchVideoUrl reads in its autoplay check before the video is
                // started by hand.
                SystemUtils.setFlagOverride(true);
                playVideo();
            }
        });
        translateFab = (FloatingActionButton) findViewById(R.id.translate);
        translateFab.setOnClickListener(new View.OnClickListener() {
            // Each listener instance keeps its own toggle. It starts false, so the first tap swaps
            // in the translated description and the next tap restores the original.
            boolean translated = false;

            @Override
            public void onClick(View v) {
                if (translated) {
                    descriptionText.setText(Html.fromHtml(appModel.getDescription()));
                    Toast.makeText(activity, "已显示原文", Toast.LENGTH_LONG).show();
                } else {
                    descriptionText.setText(Html.fromHtml(appModel.getTranslateDescription()));
                    Toast.makeText(activity, "已显示Google翻译", Toast.LENGTH_LONG).show();
                }
                translated = !translated;
            }
        });
        // The translate button's bottom margin grows by the navigation bar height, which keeps it
        // clear of the bar.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) translateFab.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin + navigationBarHeight);
        translateFab.setLayoutParams(lp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        videoFrame = (FrameLayout) findViewById(R.id.app_header_frame);

        // Below API 19, the top margins of the header frame and the toolbar are zeroed.
        if (Build.VERSION.SDK_INT < 19) {
            CollapsingToolbarLayout.LayoutParams headerLayout = (CollapsingToolbarLayout.LayoutParams) videoFrame.getLayoutParams();
            headerLayout.setMargins(headerLayout.leftMargin, 0, headerLayout.rightMargin, headerLayout.bottomMargin);
            videoFrame.setLayoutParams(headerLayout);

            CollapsingToolbarLayout.LayoutParams toolbarLayout = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            toolbarLayout.setMargins(toolbarLayout.leftMargin, 0, toolbarLayout.rightMargin, toolbarLayout.bottomMargin);
        }

        headerImage = (ImageViewKeepRatio) findViewById(R.id.app_header_image);
        iconImage = (ImageView) findViewById(R.id.app_icon);
        titleText = (TextView) findViewById(R.id.app_title);
        developerNameText = (TextView) findViewById(R.id.app_developer_name);
        downloadButton = (Button) findViewById(R.id.app_download);
        // Stays disabled until fetchStoreDetails succeeds, so showDownloadDialog never runs
        // against the stub model.
        downloadButton.setEnabled(false);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadDialog();
            }
        });
        descriptionText = (TextView) findViewById(R.id.app_description);
        moreInfoText = (TextView) findViewById(R.id.app_more_info);
        moreInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandDescription();
            }
        });
        moreDetailLayout = (LinearLayout) findViewById(R.id.app_more_detail);
        recentChangesLayout = (LinearLayout) findViewById(R.id.app_change_layout);
        recentChangesText = (TextView) findViewById(R.id.app_change);
        authorEmailTitleText = (TextView) findViewById(R.id.app_author_email_title);
        authorEmailTitleText.setText("作者邮箱");
        authorEmailTitleText.getPaint().setFakeBoldText(true);
        authorEmailText = (TextView) findViewById(R.id.app_author_email);
        authorWebsiteTitleText = (TextView) findViewById(R.id.app_author_website_title);
        authorWebsiteTitleText.setText("作者网站");
        authorWebsiteTitleText.getPaint().setFakeBoldText(true);
        authorWebsiteText = (TextView) findViewById(R.id.app_author_website);
        packageNameTitleText = (TextView) findViewById(R.id.app_package_name_title);
        packageNameTitleText.setText("包名称");
        packageNameTitleText.getPaint().setFakeBoldText(true);
        packageNameText = (TextView) findViewById(R.id.app_package_name);
        updateTimeTitleText = (TextView) findViewById(R.id.app_update_time_title);
        updateTimeTitleText.setText("更新时间");
        updateTimeTitleText.getPaint().setFakeBoldText(true);
        updateTimeText = (TextView) findViewById(R.id.app_update_time);
        screenshotsList = (RecyclerView) findViewById(R.id.app_screenshots);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        screenshotsList.setLayoutManager(layoutManager);
        relatedArticleList = (EasyRecyclerView) findViewById(R.id.app_relate_article_list);
        // Related articles use two columns on tablets and one elsewhere.
        StaggeredGridLayoutManager relateArticleManager = new StaggeredGridLayoutManager(SystemUtils.isTablet(activity) ? 2 : 1, StaggeredGridLayoutManager.VERTICAL);
        relatedArticleList.setLayoutManager(relateArticleManager);

        // Only devices that report a navigation bar get a spacer of its height at the end of the
        // content.
        if (SystemUtils.hasNavigationBar(this)) {
            findViewById(R.id.navigation_padding).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationBarHeight));
        }

        // Starts the asynchronous record fetch. Everything that needs the record runs from its
        // callback.
        fetchStoreDetails();
        // Only creates the listener. It is registered later, from the cardboard menu item.
        initSensorListener();
    }

    /**
     * Fills every view from the fetched model. Called with the field's own model from
     * fetchStoreDetails.
     */
    private void bindAppDetail(final PlayAppModel appModel) {
        collapsingToolbar.setTitle(appModel.getTitle());

        // There are three header paths. With a header flag, a header URL and isAvailable(), the
        // image is downloaded through NetHelper and shown from the local file. If that request
        // fails, or either condition is false, it loads from the store's static header path keyed
        // by package and version code.
        if (appModel.hasHeaderImage()) {
            if (appModel.getHeaderUrl() != null && SystemUtils.isAvailable()) {
                // The URL suffix asks for an image height computed by DisplayUtils.percentToPixels
                // from a 165dp base.
                NetHelper.getInstance().doGoogleFileRequest(appModel.getHeaderUrl() + "=h" + DisplayUtils.percentToPixels(settings, DisplayUtils.dipToPx(this, 165), 250) + "-rw", new NetHelper.DownloadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long downloaded, long fileLength, float progress, long speed) {

                    }

                    @Override
                    public void onFailure(Response response, Exception e) {
                        loadHeaderImage(appModel, "http://cdn.appmarket.example/statics/apk/" + GoogleAppDetailActivity.this.appModel.getPackageName() + "/header.image" + "?" + appModel.getCurrentVersionCode());
                    }

                    @Override
                    public void onSuccess(File file) {
                        // If the download reports success without a file, no header load is
                        // started.
                        if (file != null) {
                            loadHeaderImage(appModel, "file://" + file.getAbsolutePath());
                        }
                    }
                });
            } else {
                loadHeaderImage(appModel, "http://cdn.appmarket.example/statics/apk/" + appModel.getPackageName() + "/header.image" + "?" + appModel.getCurrentVersionCode());
            }
        } else {
            loadHeaderImage(appModel, "http://cdn.appmarket.example/statics/apk/" + appModel.getPackageName() + "/header.image" + "?" + appModel.getCurrentVersionCode());
        }

        // The video URL is fetched only when the record says a video exists. That request shows
        // the video button and may start autoplay.
        if (appModel.hasVideo()) {
            fetchVideoUrl();
        }
        // The record may come before the first frame has built the menu, so the menu is rebuilt
        // and edited in onCreateOptionsMenu.
        supportInvalidateOptionsMenu();

        // The icon follows the same pattern as the header: a NetHelper download from the icon URL
        // when available, otherwise the static thumbnail path.
        if (appModel.getIconUrl() != null && SystemUtils.isAvailable()) {
            NetHelper.getInstance().doGoogleFileRequest(appModel.getIconUrl() + "=h" + DisplayUtils.percentToPixels(settings, DisplayUtils.dipToPx(this, 80), 250) + "-rw", new NetHelper.DownloadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(long downloaded, long fileLength, float progress, long speed) {

                }

                @Override
                public void onFailure(Response response, Exception e) {
                    loadIconImage(appModel, "https://api.appmarket.example/statics/apk/" + GoogleAppDetailActivity.this.appModel.getPackageName() + "/" + GoogleAppDetailActivity.this.appModel.getPackageName() + ".thumbnail" + "?" + appModel.getCurrentVersionCode());
                }

                @Override
                public void onSuccess(File file) {
                    if (file != null) {
                        loadIconImage(appModel, "file://" + file.getAbsolutePath());
                    }
                }
            });
        } else {
            loadIconImage(appModel, "https://api.appmarket.example/statics/apk/" + appModel.getPackageName() + "/" + appModel.getPackageName() + ".thumbnail" + "?" + appModel.getCurrentVersionCode());
        }

        titleText.setText(appModel.getTitle());
        setTitle(appModel.getTitle());
        developerNameText.setText(appModel.getDeveloperName());
        descriptionText.setText(Html.fromHtml(appModel.getDescription()));
        // The translate button appears only when a translated description exists and is longer
        // than 20 characters. Otherwise it keeps its layout visibility.
        if (appModel.getTranslateDescription() != null && appModel.getTranslateDescription().length() > 20) {
            translateFab.setVisibility(View.VISIBLE);
        }
        // Recent changes longer than 3 characters are shown under a heading. Anything shorter
        // hides the whole section.
        if (appModel.getRecentChanges().length() > 3) {
            recentChangesText.setText(Html.fromHtml("<h3>新版变化</h3>" + appModel.getRecentChanges()));
        } else {
            recentChangesLayout.setVisibility(View.GONE);
        }
        // Email and website need more than 3 characters. A null or shorter value shows a
        // placeholder.
        if (appModel.getDeveloperEmail() != null && appModel.getDeveloperEmail().length() > 3) {
            authorEmailText.setText(appModel.getDeveloperEmail());
        } else {
            authorEmailText.setText("无");
        }
        if (appModel.getDeveloperWebsite() != null && appModel.getDeveloperWebsite().length() > 3) {
            authorWebsiteText.setText(appModel.getDeveloperWebsite());
        } else {
            authorWebsiteText.setText("无");
        }
        packageNameText.setText(appModel.getPackageName());

        // Formats with the device's default locale, using a year-month-day pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        // The update time is in seconds and becomes milliseconds for Date. A value of 0 leaves the
        // text view unchanged.
        if (appModel.getUpdateTime() != 0) {
            updateTimeText.setText(dateFormat.format(new Date(appModel.getUpdateTime() * 1000L)));
        }


        // A thumbnail tap shows the full-screen pager at that position inside replaceLayout.
        // initScreenshotPager runs right after this method, so screenshotPager exists before any
        // tap.
        PlayAppScreenshotAdapter adapter = new PlayAppScreenshotAdapter();
        adapter.setModel(appModel);
        adapter.setOnPlayScreenshotClickListener(new PlayAppScreenshotAdapter.OnPlayScreenshotClickListener() {
            @Override
            public void onPlayScreenshotClick(int position) {
                screenshotPager.setCurrentItem(position);
                screenshotPager.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                // The pager may still sit in replaceLayout from an earlier tap, so the children
                // are cleared before it is added again.
                replaceLayout.removeAllViews();
                replaceLayout.setVisibility(View.VISIBLE);
                replaceLayout.addView(screenshotPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        screenshotsList.setAdapter(adapter);
        // Adds to whatever the list already holds, so the count below includes every record bound
        // so far.
        java.util.Collections.addAll(articles, appModel.getArticles());
        // The list gets a fixed height of 125dp per article, such as 375dp for three, because it
        // does not size itself here.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(activity, 125) * articles.size());
        relatedArticleList.setLayoutParams(lp);
        articleAdapter = new ArticleListAdapter(this);
        // The related-article section becomes visible only when at least one article exists.
        if (articles.size() > 0) {
            findViewById(R.id.app_article_layout).setVisibility(View.VISIBLE);
        }
        articleAdapter.addAll(appModel.getArticles());
        relatedArticleList.setAdapter(articleAdapter);

        // Runs again after the icon loads, in loadIconImage, once iconBitmap is set.
        updateTaskDescription();
    }

    /**
     * Loads the header image from pathString. On success the frame turns black behind it. On
     * failure the view switches to center-crop and loads the app's icon URL instead.
     */
    private void loadHeaderImage(final PlayAppModel appModel, String pathString) {
        ImageLoader.getInstance().displayImage(pathString, headerImage, DisplayUtils.optionsPlain, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Black fills the frame around the image once it has loaded.
                videoFrame.setBackgroundColor(Color.BLACK);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Out-of-memory failures also show a toast. Every failure type still falls through
                // to the icon fallback below.
                if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                    Toast.makeText(MoeApplication.getAppContext(), "内存不足图片解码失败", Toast.LENGTH_SHORT).show();
                }
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                videoFrame.setBackgroundColor(Color.BLACK);
                // fall back to the app icon when the header image cannot be shown
                ImageLoader.getInstance().displayImage("http://cdn.appmarket.example/statics/apk/" + appModel.getPackageName() + "/" + appModel.getPackageName() + ".icon" + "?" + appModel.getCurrentVersionCode(), (ImageView) view, DisplayUtils.optionsNoCache);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * The loaded bitmap goes into iconBitmap, which getAppIcon returns in place of the default.
     */
    private void loadIconImage(final PlayAppModel appModel, String pathString) {
        ImageLoader.getInstance().displayImage(pathString, iconImage, DisplayUtils.optionsPlain, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Keeps the bitmap for getAppIcon and refreshes the task description. A failed
                // icon load leaves iconBitmap null, so the base icon is used.
                iconBitmap = loadedImage;
                updateTaskDescription();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    private void initScreenshotPager() {
        // Built once per successful fetch. It reads the field appModel, which by then holds the
        // server record, and lives outside the layout until a screenshot tap adds it to
        // replaceLayout.
        screenshotPager = new ViewPager(activity);
        screenshotPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        screenshotPager.setBackgroundColor(Color.parseColor("#ffffff"));
        screenshotPager.setAdapter(new ScreenshotPagerAdapter(GoogleAppDetailActivity.this.appModel, this));
    }

    /**
     * The success order matters. bindAppDetail fills the views, initScreenshotPager builds the
     * pager that screenshot taps open, checkInstalledVersion may replace the button listener, and
     * only then is the download button enabled. If the lookup fails, the app is handed to
     * FakeGooglePlayDetailActivity and this screen finishes. A network error only shows a toast
     * and leaves the button disabled.
     */
    private void fetchStoreDetails() {
        ApiClient.getInstance().getApp(appModel.getPackageName(), new CallBack() {
            // Not an override. onResponse casts the generic model to PlayAppReceiveModel and
            // delegates here.
            public void handleResponse(PlayAppReceiveModel model) {
                if (model.isSuccess()) {
                    // The stub is replaced by the server record. Later reads of appModel anywhere
                    // in the activity see this object.
                    appModel = model.getData();
                    bindAppDetail(appModel);
                    initScreenshotPager();
                    checkInstalledVersion();
                    downloadButton.setEnabled(true);
                } else {
                    Toast.makeText(activity, "转往GooglePlay查看", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(GoogleAppDetailActivity.this, FakeGooglePlayDetailActivity.class);
                    // On failure, appModel is still the stub, so the package name passed on is the
                    // one parsed from the intent.
                    i.putExtra("packageName", appModel.getPackageName());
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onResponse(RootReceiveModel model) {
                handleResponse((PlayAppReceiveModel) model);
            }

            @Override
            public void onError(Response response, Exception e) {
                // Only the toast and a stack trace. The button stays disabled and no retry is
                // made.
                Toast.makeText(GoogleAppDetailActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            @Override
            public void onCache() {

            }
        });
    }

    private void fetchVideoUrl() {
        ApiClient.getInstance().getAppVideoUrl(appModel.getPackageName(), new CallBack() {
            public void handleResponse(PlayAppVideoReceiveModel model) {
                if (model.isSuccess()) {
                    PlayAppVideoModel appVideoModel = model.getData();
                    // Screens at least 700 pixels wide get the high-quality stream; narrower
                    // screens get the low one.
                    if (screenWidth > 1000) {
                        videoUrlModel = appVideoModel.getHighPossible().getUrl();
                    } else if (screenWidth >= 700) {
                        videoUrlModel = appVideoModel.getHighPossible().getUrl();
                    } else {
                        videoUrlModel = appVideoModel.getLowPossible().getUrl();
                    }
                    videoRatio = appVideoModel.getRatio();

                    // The video button shows only after a stream URL exists, so playVideo is never
                    // reached with a null videoUrlModel through it.
                    videoFab.setVisibility(View.VISIBLE);
                    videoFab.show();
                    // Autoplay needs all four: the override flag, the autoplay setting, a Wi-Fi
                    // connection, and the activity being resumed.
                    if (SystemUtils.isFlagOverride()
                            && settings.isAutoPlayVideo()
                            && SystemUtils.isWifiConnected(activity)
                            && resumed) {
                        playVideo();
                    }
                } else {
                    // The server's own message is shown, and videoUrlModel stays null.
                    Toast.makeText(activity, model.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(RootReceiveModel model) {
                handleResponse((PlayAppVideoReceiveModel) model);
            }

            @Override
            public void onError(Response response, Exception e) {
                Toast.makeText(activity, "获取视频播放地址时发生错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCache() {

            }
        });
    }

    private void checkInstalledVersion() {
        try {
            // Compares the record's version code with the installed package. If the package is not
            // installed, NameNotFoundException is thrown and swallowed, so the button keeps its
            // default label and opens the download dialog.
            PackageInfo info = getPackageManager().getPackageInfo(appModel.getPackageName(), 0);
            // For example, server 120 and installed 118 gives the update label and keeps the
            // download listener. Installed 120 or higher gives the open label and a launch
            // listener.
            if (appModel.getCurrentVersionCode() > info.versionCode) {
                downloadButton.setText("更新");
            } else {
                downloadButton.setText("打开");
                // Replaces the download listener, so a tap launches the installed app through
                // ActionHandler instead of opening the dialog.
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionHandler.handleAction("StartAppWithPackageName", appModel.getPackageName(), activity);
                    }
                });
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    private void expandDescription() {
        // 2000 lines lifts the collapsed description limit. The more link is hidden, so this
        // happens once per screen.
        descriptionText.setMaxLines(2000);
        moreInfoText.setVisibility(View.GONE);
        moreDetailLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        // The null checks let the theme apply before initViews has looked up these views.
        if (collapsingToolbar != null) {
            collapsingToolbar.setStatusBarScrimColor(settings.getHeadColor());
            collapsingToolbar.setContentScrimColor(settings.getHeadColor());
            collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
            if (settings.isLightHeadColor()) {
                collapsingToolbar.setCollapsedTitleTextColor(Color.DKGRAY);
            } else {
                collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
            }
        }
        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(settings.getHeadColor());
        }
    }

    @Override
    protected Bitmap getAppIcon() {
        // Falls back to the base class icon until loadIconImage has stored a bitmap.
        if (iconBitmap != null) {
            return iconBitmap;
        } else {
            return super.getAppIcon();
        }
    }

    private void playVideo() {
        // Keeps the screen on while the video plays. The pause paths, the error and completion
        // listeners, and onPause and onDestroy turn it off again.
        setKeepScreenOn(true);
        videoFab.setVisibility(View.INVISIBLE);
        // Removing all children takes the header image out of the frame. The error and completion
        // listeners put it back.
        videoFrame.removeAllViews();
        videoFrame.setBackgroundColor(Color.BLACK);
        // The player is built once and reused. Later calls re-add it and start it again.
        if (videoView == null) {
            videoView = new IjkVideoView(this);
            videoView.setForceFFmpeg(settings.isForceFFmpeg());
            videoView.setRender(1);
            videoView.setVideoPath(videoUrlModel.getUrl());
            // The height is the frame width times the ratio, minus 0.5, cast to int. For example,
            // width 1080 and ratio 0.5625 give 607.5 − 0.5 = 607.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(videoFrame.getWidth(), (int) (videoFrame.getWidth() * videoRatio - 0.5));
            videoView.setLayoutParams(lp);
            AndroidMediaController mediaController = new AndroidMediaController(activity);
            videoView.setMediaController(mediaController);
            // Restores the header image and the video button. Returning true marks the error as
            // handled by this listener.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                    Toast.makeText(activity, "播放时发生了错误,这很科学,可以反馈给我们", Toast.LENGTH_LONG).show();
                    videoFrame.removeAllViews();
                    videoFrame.addView(headerImage);
                    videoFab.show();
                    setKeepScreenOn(false);
                    return true;
                }
            });
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    videoFrame.removeAllViews();
                    videoFrame.addView(headerImage);
                    videoFab.show();
                    setKeepScreenOn(false);
                }
            });
        }
        // Runs on both the first and later calls, after removeAllViews has emptied the frame.
        videoFrame.addView(videoView);
        videoView.start();
    }

    private void showDownloadDialog() {
        // A null file list means the record has no downloads yet. A toast explains this and the
        // dialog is skipped.
        if (appModel.getFiles() == null) {
            Toast.makeText(activity, "看起来服务器还没准备好下载内容，请稍后再来", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty file array shows nothing at all.
        if (appModel.getFiles().length > 0) {
            // The dialog is built once from the first file and cached. Later taps reshow it with
            // the same content.
            if (downloadDialog == null) {
                final PlayApkModel apkModel = appModel.getFiles()[0];
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                LinearLayout dialogView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_googel_app_download, null);
                TextView apkTitle, apkVersionCodeTitle, apkVersionCode, apkVersionNameTitle, apkVersionName, apkSizeTitle, apkSize, apkStore;
                apkTitle = (TextView) dialogView.findViewById(R.id.apk_title);
                apkVersionCodeTitle = (TextView) dialogView.findViewById(R.id.apk_version_code_title);
                apkVersionCode = (TextView) dialogView.findViewById(R.id.apk_version_code);
                apkVersionNameTitle = (TextView) dialogView.findViewById(R.id.apk_version_name_title);
                apkVersionName = (TextView) dialogView.findViewById(R.id.apk_version_name);
                apkSizeTitle = (TextView) dialogView.findViewById(R.id.apk_size_title);
                apkSize = (TextView) dialogView.findViewById(R.id.apk_size);
                apkStore = (TextView) dialogView.findViewById(R.id.other_store);
                apkTitle.getPaint().setFakeBoldText(true);
                apkTitle.setText(apkModel.getTitle());
                apkVersionCodeTitle.getPaint().setFakeBoldText(true);
                apkVersionCodeTitle.setText("版本号");
                apkVersionCode.setText(String.valueOf(apkModel.getVersionCode()));
                apkVersionNameTitle.getPaint().setFakeBoldText(true);
                apkVersionNameTitle.setText("版本名");
                apkVersionName.setText(apkModel.getVersionName());
                apkSizeTitle.getPaint().setFakeBoldText(true);
                apkSizeTitle.setText("大小");
                apkSize.setText(DisplayUtils.formatFileSize(apkModel.getSize()));
                // Opens the Play store page for the package. If no activity can handle the view
                // intent, the catch shows the no-market toast instead.
                apkStore.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appModel.getPackageName()));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.toast_not_found_any_market, Toast.LENGTH_LONG).show();
                            e.printStackTrace();

                        }
                    }
                });
                dialog.setView(dialogView);
                dialog.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses through the cached field, which is set by the time any button
                        // can be pressed.
                        downloadDialog.dismiss();
                        // Records the app in PlayAppLogDao before the download starts.
                        PlayAppLogDao.getInstance().save(activity, appModel);
                        // Downloads through the store's API endpoint for this package. The file is
                        // named package_versionCode.apk, such as com.foo.bar_120.apk, and is
                        // marked with the APK MIME type.
                        downloadFromUrlDefault("https://api.appmarket.example/client/app/downloadApk?package=" + appModel.getPackageName(), appModel.getPackageName() + "_" + appModel.getCurrentVersionCode() + ".apk", "application/vnd.android.package-archive", appModel.getTitle());
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadDialog.dismiss();
                    }
                });
                downloadDialog = dialog.create();
            }

            downloadDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the handlers can edit the items. The menu is inflated fresh each time it is
        // rebuilt.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.google_app_video_menu, menu);
        // Once bindAppDetail has run: with a video, the cardboard item is kept only on API 19 and
        // up, and the external video item stays. Without a video, both items are removed.
        if (articleAdapter != null) {
            if (appModel.hasVideo()) {
                if (SystemUtils.isAvailable()) {
                    optionsMenu.findItem(R.id.video_out).setTitle("到YouTube看视频");
                }

                if (Build.VERSION.SDK_INT < 19) {
                    optionsMenu.removeItem(optionsMenu.findItem(R.id.cardboard).getItemId());
                }
            } else {
                optionsMenu.removeItem(optionsMenu.findItem(R.id.cardboard).getItemId());
                optionsMenu.removeItem(optionsMenu.findItem(R.id.video_out).getItemId());
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && replaceLayout.getVisibility() == View.VISIBLE) {
            // back closes the full-screen screenshot viewer with a fade-out
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            // The 300ms fade runs first. The viewer is cleared and hidden only when the fade ends,
            // and the key is consumed so the activity stays open.
            fadeOut.setDuration(300);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    replaceLayout.removeAllViews();
                    replaceLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            replaceLayout.startAnimation(fadeOut);
            handled = true;
        } else {
            // Any other key, or back with the viewer hidden, goes to the base class.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the web page for this package, followed by a # and the app
                // title.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://appmarket.example/app/detail/" + appModel.getPackageName() + ".html #" + appModel.getTitle());
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "分享应用到"));
                break;
            case R.id.video_out:
                // When SystemUtils reports the AVAILABLE status, the record's video URL is opened.
                // Otherwise a URL is built on an alternate video site from getYouKu().
                if (SystemUtils.status == SystemUtils.Status.AVAILABLE) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appModel.getVideoUrl())));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://v.youku.com/v_show/id_" + appModel.getYouKu())));
                }
                break;
            case R.id.translate:
                translateText(titleText.getText() + "\n" + descriptionText.getText());
                break;
            case R.id.cardboard:
                // Pauses the inline video, starts listening to the accelerometer, and shows the
                // prompt. showVrDialog undoes the mode and the sensor when no stream URL exists
                // yet.
                vrMode = true;
                if (videoView != null && videoView.canPause()) {
                    videoView.pause();
                }
                registerSensor();
                showVrDialog();
                break;
            case R.id.copy_content:
                copyToClipboard(titleText.getText() + "\n" + descriptionText.getText());
                Toast.makeText(this, "已经将内容复制到剪贴板", Toast.LENGTH_LONG).show();
                break;
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                // Items not handled here go to the base class. Every handled case returns true
                // below.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        // Cleared first, so a video response that arrives while paused cannot autoplay.
        resumed = false;
        if (videoView != null && videoView.canPause()) {
            videoView.pause();
        }
        setKeepScreenOn(false);
        // Stops sensor events while paused. A pending cardboard session does not restart on
        // resume.
        unregisterSensor();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Only restores screen-on when the player has already played past the start. Playback
        // itself is not resumed.
        if (videoView != null && videoView.getCurrentPosition() > 0) {
            setKeepScreenOn(true);
        }
    }

    @Override
    public void onDestroy() {
        resumed = false;
        if (videoView != null) {
            // Releases the player's native resources.
            videoView.release(true);
        }
        setKeepScreenOn(false);
        unregisterSensor();
        super.onDestroy();
    }

    private void showVrDialog() {
        // Without a stream URL, the cardboard request is cancelled: vrMode goes back to false and
        // the sensor is unregistered.
        if (videoUrlModel == null) {
            Toast.makeText(this, "视频未准备好", Toast.LENGTH_SHORT).show();
            vrMode = false;
            unregisterSensor();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(activity, "此功能还处于测试版", Toast.LENGTH_LONG).show();
            vrDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            vrDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            vrDialog.setTitleText("请将设备放入Cardboard中");
            vrDialog.setCancelable(true);
            vrDialog.setCanceledOnTouchOutside(false);
            vrDialog.setCancelText("取消");
            vrDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    vrDialog.dismiss();
                }
            });
            // Any dismissal stops the sensor, whether from the cancel button, the back key, or the
            // sensor match.
            vrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    unregisterSensor();
                }
            });
            vrDialog.show();
        } else {
            Toast.makeText(activity, "您的系统版本过低,不支持VR模式", Toast.LENGTH_LONG).show();
        }
    }

    private void initSensorListener() {
        // Runs once from initViews. registerSensor and unregisterSensor do nothing until this has
        // set both fields.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    // device held upright in landscape, i.e. placed in the viewer
                    if (vrMode && y > -2 && y < 2 && (x > 7 || x < -7) && z > -2 && z < 2) {
                        // vrMode is cleared before launching so later events in the same burst
                        // cannot start the viewer twice.
                        vrMode = false;
                        vrDialog.dismiss();
                        Intent i = new Intent(GoogleAppDetailActivity.this, VRVideoActivity.class);
                        i.putExtra("source", videoUrlModel.getUrl());
                        startActivity(i);
                        unregisterSensor();
                    }
                }
            }
        };
    }

    private void registerSensor() {
        if (sensorManager != null && sensorListener != null) {
            // Registers for the default accelerometer at the normal delay rate.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void unregisterSensor() {
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Pages for the full-screen screenshot viewer. Each page is built on demand, kept in itemViews
     * while attached, and dropped in destroyItem, so a revisited page is rebuilt and its image
     * loaded again.
     */
    class ScreenshotPagerAdapter extends PagerAdapter {
        private PlayAppModel appModel;
        private ArrayList<PlayAppScreenShotsModel> screenshots = new ArrayList<>();
        /**
         * One slot per screenshot index. A slot is null when that page is not built.
         */
        private ArrayList<View> itemViews;
        private BaseActivity context;

        ScreenshotPagerAdapter(PlayAppModel appModel, BaseActivity context) {
            this.appModel = appModel;
            // Copies the record's screenshot array into a list. The page count is fixed at
            // construction.
            java.util.Collections.addAll(screenshots, appModel.getScreenShots());
            itemViews = new ArrayList<View>();
            // Pre-fills the slots with null so get and set by position work before any page
            // exists.
            for (int i = 0; i < screenshots.size(); i++) {
                itemViews.add(null);
            }
            this.context = context;
        }

        @Override
        public int getCount() {
            return screenshots.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by their own view, so the object instantiateItem returns is the view
            // itself.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Reuses a built page if the slot is still filled. Otherwise it builds a black page
            // holding a spinner, a status text and a zoomable image.
            if (itemViews.get(position) == null) {
                RelativeLayout layout = new RelativeLayout(context);
                layout.setBackgroundColor(Color.BLACK);
                layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                final uk.co.senab.photoview.PhotoView photoView = new uk.co.senab.photoview.PhotoView(context);
                photoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                // Zoom is allowed from 0.1x to 10x.
                photoView.setMinScale(0.1f);
                photoView.setMaxScale(10f);
                final app.dinus.com.loadingdrawable.LoadingView progressView = new app.dinus.com.loadingdrawable.LoadingView(context);
                // A 200dp spinner is centered, with the progress text centered over it.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 200), DisplayUtils.dipToPx(context, 200));
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                progressView.setLayoutParams(lp);
                progressView.setLoadingRenderer(new app.dinus.com.loadingdrawable.render.circle.rotate.MaterialLoadingRenderer(context));
                layout.addView(progressView);
                final TextView progressText = new TextView(context);
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                progressText.setLayoutParams(lp);
                progressText.setTextColor(Color.WHITE);
                progressText.setText("正在请求");
                layout.addView(progressText);
                // With isAvailable() and a source URL, the original is downloaded through
                // NetHelper. Otherwise it loads from the store's static image path, with disk
                // caching.
                if (SystemUtils.isAvailable() && screenshots.get(position).hasSourceUrl()) {
                    // This URL suffix is used for the full-size source download.
                    NetHelper.getInstance().doGoogleFileRequest(screenshots.get(position).getSourceUrl() + "=h0-rw", new NetHelper.DownloadCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(long downloaded, long fileLength, float progress, long speed) {
                            // progress is a fraction; for example 0.456 becomes 45.
                            int percentage = (int) (progress * 100);
                            if (percentage == 100) {
                                progressText.setText("正在解码");
                            } else {
                                progressText.setText(percentage + "%");
                            }
                        }

                        @Override
                        public void onFailure(Response response, Exception e) {
                            // On failure only the spinner hides. The status text stays.
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(File file) {
                            if (file != null) {
                                // Memory caching is off and RGB_565 is used. That format takes 2
                                // bytes per pixel, against 4 for ARGB_8888, which limits memory
                                // use for full-size screenshots.
                                ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), photoView, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build(), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // rotate landscape screenshots on portrait screens
                                        if (screenWidth <= screenHeight && loadedImage.getWidth() > loadedImage.getHeight()) {
                                            ((ImageView) view).setImageBitmap(DisplayUtils.rotateBitmap(90, loadedImage));
                                        }
                                        // The spinner hides once the image has decoded.
                                        progressView.setVisibility(View.GONE);
                                        // ColorArt derives a background color from the image. If
                                        // the page was destroyed before the load finished, its
                                        // slot is null and the resulting NullPointerException is
                                        // caught.
                                        try {
                                            org.michaelevans.colorart.library.ColorArt palette = new org.michaelevans.colorart.library.ColorArt(loadedImage);
                                            itemViews.get(position).setBackgroundColor(palette.getBackgroundColor());
                                        } catch (NullPointerException npe) {

                                        }
                                        // Requests a collection after each full-size decode.
                                        // destroyItem does the same.
                                        System.gc();
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        progressView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                            }
                        }
                    });
                } else {
                    // This path uses the screenshot's file name under the package's image folder.
                    ImageLoader.getInstance().displayImage("http://cdn.appmarket.example/statics/images/app/" + appModel.getPackageName() + "/" + screenshots.get(position).getFilename() + ".image", photoView, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // rotate landscape screenshots on portrait screens
                            if (screenWidth <= screenHeight && loadedImage.getWidth() > loadedImage.getHeight()) {
                                ((ImageView) view).setImageBitmap(DisplayUtils.rotateBitmap(90, loadedImage));
                            }
                            progressView.setVisibility(View.GONE);
                            try {
                                org.michaelevans.colorart.library.ColorArt palette = new org.michaelevans.colorart.library.ColorArt(loadedImage);
                                itemViews.get(position).setBackgroundColor(palette.getBackgroundColor());
                            } catch (NullPointerException npe) {

                            }
                            System.gc();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            progressView.setVisibility(View.GONE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // Converts byte counts to a whole percent. For example, 512 of 1024
                            // gives 50; at 100 the text switches to the decoding label.
                            int percentage = (int) (current / (float) total * 100);
                            if (percentage == 100) {
                                progressText.setText("正在解码");
                            } else {
                                progressText.setText(percentage + "%");
                            }
                        }
                    });
                }

                // Added last, so the image draws over the spinner and the text.
                layout.addView(photoView);

                // Caches the page so a later instantiateItem for this position reuses it until
                // destroyItem clears it.
                itemViews.set(position, layout);
            }
            container.addView(itemViews.get(position));
            return itemViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page and empties its slot, so the page is rebuilt the next time it is
            // needed.
            container.removeView(itemViews.get(position));
            itemViews.set(position, null);
            System.gc();
        }
    }

}
