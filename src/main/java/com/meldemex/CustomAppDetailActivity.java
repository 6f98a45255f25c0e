/*
 * Shows the detail page of one custom app. initViews reads the app id from the launching intent's
 * "appId" extra or from a view link, binds the views, and calls loadDetail. loadDetail asks
 * ApiClient for the full record, and its callback fills the header, texts, screenshot strip and
 * buttons. Tapping a screenshot opens a full-screen ViewPager inside the inherited replaceLayout
 * overlay, and Back fades that overlay away. The download button opens a dialog that is built
 * once; confirming it either downloads at once or first opens a protocol screen, whose answer
 * comes back through onActivityResult. The app field holds only the id until the server response
 * replaces it with the full model.
 */
package com.meldemex;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.text.Html;
import android.util.Log;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.meldemex.API.CallBack;
import com.meldemex.API.RootReceiveModel;
import com.meldemex.API.market.CustomAppModel;
import com.meldemex.API.market.CustomAppReceiveModel;
import com.meldemex.API.market.CustomAppScreenShotsModel;
import com.meldemex.adapter.CustomAppScreenshotAdapter;
import com.meldemex.database.CustomAppLogDao;
import com.meldemex.view.ImageViewKeepRatio;

import okhttp3.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The layout, theme colors, replaceLayout overlay, settings and download helpers come from
 * BaseActivity; this class fills them with one app's data.
 */
public class CustomAppDetailActivity extends BaseActivity {
    private TextView titleView;
    private ImageView iconView;
    private TextView typeView;
    private TextView providerView;
    private TextView descriptionView;
    private LinearLayout moreDetailLayout;
    private TextView moreInfoView;

    private TextView foundAuthorView;
    private TextView foundAuthorTitleView;
    private TextView packageNameView;
    private TextView packageNameTitleView;
    private TextView updateAvailableView;
    private TextView updateAvailableTitleView;
    private TextView recordTimeView;
    private TextView recordTimeTitleView;
    private RecyclerView screenShotsList;
    private ViewPager screenShotsPager;
    private FloatingActionButton videoButton;
    private FloatingActionButton downloadButton;

    private FrameLayout headerFrame;
    private ImageViewKeepRatio headerImage;
    private View headerColorView;

    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * Starts as a stub carrying only the id set in initViews. onDetailReceived swaps in the
     * server's model, so every other reader must run after the response arrives.
     */
    private CustomAppModel app;
    /**
     * Built lazily by showDownloadDialog on first use and reused afterwards, so its texts reflect
     * app as it was at that first call.
     */
    private AlertDialog downloadDialog;

    @Override
    protected View createContentView() {
        // Inflated without a parent; BaseActivity places the returned view, which is why layout
        // params from a parent are not resolved here.
        return getLayoutInflater().inflate(R.layout.activity_custom_app, null);
    }

    /**
     * One request per activity start, made at the end of initViews. Only a successful response
     * changes the views; onCache and onError do nothing, so on failure the views keep the state
     * initViews gave them.
     */
    private void loadDetail() {
        ApiClient.getInstance().getCustomApp(app.getId(), new CallBack() {
            @Override
            public void onCache() {

            }

            public void onDetailReceived(CustomAppReceiveModel model) {
                if (model.isSuccess()) {
                    // Icon and poster URLs are built from the id alone, so they can start loading
                    // before app is replaced two statements below.
                    ImageLoader.getInstance().displayImage("http://cdn.appmarket.example/statics/customapp/" + app.getId() + "/icon.image", iconView, DisplayUtils.optionsDefault);
                    ImageLoader.getInstance().displayImage("http://cdn.appmarket.example/statics/customapp/" + app.getId() + "/poster.image", headerImage, DisplayUtils.optionsDefault, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            ImageViewKeepRatio header = (ImageViewKeepRatio) view;
                            // The library has already shown the raw poster; this replaces it with
                            // a blurred copy so the title text over the header stays readable.
                            header.setImageBitmap(net.qiujuer.genius.blur.StackBlur.blur(loadedImage, 10, false));
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                      FailReason failReason) {
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });

                    app = model.getData();
                    titleView.setText(app.getTitle());
                    collapsingToolbar.setTitle(app.getTitle());
                    // Each of the four checks appends its own label. For an app where checks 1 and
                    // 4 are true, the text is the first and third labels joined, each with its
                    // trailing space, and an app matching none shows an empty string.
                    String type = "";
                    if (app.hasType(1)) {
                        type += "独立 ";
                    }
                    if (app.hasType(2)) {
                        type += "萌化 ";
                    }
                    if (app.hasType(4)) {
                        type += "汉化 ";
                    }
                    if (app.hasType(8)) {
                        type += "修改";
                    }
                    typeView.setText(type);
                    // Description and provider are rendered as HTML, so tags in the server text
                    // become styling rather than literal characters.
                    descriptionView.setText(Html.fromHtml(app.getDescription()));
                    providerView.setText(Html.fromHtml("此内容由 <b>" + app.getProvider() + "</b> 提供"));

                    CustomAppScreenshotAdapter adapter = new CustomAppScreenshotAdapter();
                    adapter.setModel(app);
                    adapter.setOnScreenshotClickListener(new CustomAppScreenshotAdapter.OnScreenshotClickListener() {
                        @Override
                        public void onScreenshotClick(int position) {
                            // The pager field is assigned by setupScreenShots at the end of this
                            // same callback; a click can only arrive later, so by then it is set.
                            screenShotsPager.setCurrentItem(position);
                            screenShotsPager.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                            // The pager is removed from the overlay first because a view can have
                            // only one parent. Adding it again while it still sits there would
                            // throw.
                            replaceLayout.removeAllViews();
                            replaceLayout.setVisibility(View.VISIBLE);
                            replaceLayout.addView(screenShotsPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    });
                    screenShotsList.setAdapter(adapter);

                    // The video button is only made visible here; its click handler in initViews
                    // checks hasVideo again.
                    if (app.hasVideo()) {
                        videoButton.setVisibility(View.VISIBLE);
                        videoButton.show();
                    }

                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDownloadDialog();
                        }
                    });

                    foundAuthorView.setText(app.getFoundAuthor() ? "✓" : "✕");
                    // An empty package name leaves the view's layout text in place instead of
                    // showing a blank.
                    if (app.getPackageName().length() > 0) packageNameView.setText(app.getPackageName());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                    // getRecordTime is in seconds, and the 1000L factor forces long arithmetic: a
                    // value of 1500 becomes 1,500,000 ms for Date without int overflow. Zero gets
                    // a fixed text instead of a formatted date.
                    if (app.getRecordTime() != 0) {
                        recordTimeView.setText(dateFormat.format(new Date(app.getRecordTime() * 1000L)));
                    } else {
                        recordTimeView.setText("记录丢失（录入遗漏：1970年）");
                    }
                    updateAvailableView.setText(app.getUpdateAvailable() ? "✓" : "✕");

                    setupScreenShots();
                }
            }

            @Override
            public void onResponse(RootReceiveModel t) {
                // The cast assumes getCustomApp always answers with a CustomAppReceiveModel; any
                // other subtype would throw ClassCastException here.
                onDetailReceived((CustomAppReceiveModel) t);
            }

            @Override
            public void onError(Response response, Exception ex) {

            }
        });
    }

    /**
     * Reveals the full description and the extra detail rows at once; 2000 lines acts as an
     * effectively unlimited cap, and the link that triggered it is hidden so it runs once per
     * screen.
     */
    private void expandDescription() {
        descriptionView.setMaxLines(2000);
        moreInfoView.setVisibility(View.GONE);
        moreDetailLayout.setVisibility(View.VISIBLE);
    }

    private void showDownloadDialog() {
        if (downloadDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final LinearLayout dialogView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_custom_app_download, null);
            TextView titleText = (TextView) dialogView.findViewById(R.id.apk_title),
                    versionCodeTitleView = (TextView) dialogView.findViewById(R.id.apk_version_code_title),
                    versionCodeView = (TextView) dialogView.findViewById(R.id.apk_version_code),
                    versionNameTitleView = (TextView) dialogView.findViewById(R.id.apk_version_name_title),
                    versionNameView = (TextView) dialogView.findViewById(R.id.apk_version_name),
                    sizeTitleView = (TextView) dialogView.findViewById(R.id.apk_size_title),
                    sizeView = (TextView) dialogView.findViewById(R.id.apk_size),
                    downloadWayView = (TextView) dialogView.findViewById(R.id.download_way);
            titleText.getPaint().setFakeBoldText(true);
            titleText.setText(app.getTitle());

            // A positive version code marks a package the market hosts itself: both version rows
            // are shown and the hint says it downloads directly. Otherwise the rows keep their
            // layout visibility and the hint says an external page will open, matching the branch
            // in downloadApp.
            if (app.getVersionCode() > 0) {
                versionCodeTitleView.setVisibility(View.VISIBLE);
                versionCodeTitleView.getPaint().setFakeBoldText(true);
                versionCodeTitleView.setText("版本号");
                versionCodeView.setVisibility(View.VISIBLE);
                versionCodeView.setText(String.valueOf(app.getVersionCode()));
                versionNameTitleView.setVisibility(View.VISIBLE);
                versionNameTitleView.getPaint().setFakeBoldText(true);
                versionNameTitleView.setText("版本名");
                versionNameView.setVisibility(View.VISIBLE);
                versionNameView.setText(app.getVersionName());
                downloadWayView.setText("将会为您直接下载");
            } else {
                downloadWayView.setText("将会跳转至外部下载");
            }

            sizeTitleView.getPaint().setFakeBoldText(true);
            sizeTitleView.setText("大小");
            sizeView.setText(Html.fromHtml("大约 <b>" + app.getSize() + "</b>"));
            builder.setView(dialogView);
            builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    downloadDialog.dismiss();
                    // Downloads start only after the user has accepted the named protocol. If they
                    // haven't, ReadProtocolActivity is started with request code 66, and the
                    // download resumes in onActivityResult when it returns result 1.
                    if (BaseActivity.appConfig.isProtocolAccepted("unsafedownload")) {
                        downloadApp();
                    } else {
                        Intent readProtocolIntent = new Intent(CustomAppDetailActivity.this, ReadProtocolActivity.class);
                        readProtocolIntent.putExtra("name", "unsafedownload");
                        startActivityForResult(readProtocolIntent, 66);
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    downloadDialog.dismiss();
                }
            });
            downloadDialog = builder.create();
        }

        downloadDialog.show();
    }

    /**
     * The download counter and the local log entry are written before the branch. They are written
     * even when the direct path only shows a toast because the system download manager is turned
     * off in settings.
     */
    private void downloadApp() {
        ApiClient.getInstance().addDownloadCount(app.getId());
        CustomAppLogDao.getInstance().save(this, app);
        if (app.getVersionCode() > 0) {
            // Direct downloads go only through downloadFromUrlDefault, which saves the file as
            // "<packageName>.apk" with the package-archive MIME type so the installer can open it.
            if (settings.isUseDownloadManager()) {
                downloadFromUrlDefault("https://data.appmarket.example/statics/customapp/" + app.getId() + "/file.package",
                        (app.getPackageName() + ".apk"), "application/vnd.android.package-archive", app.getTitle());
            } else {
                Toast.makeText(this, "此处下载必须在设置中打开使用系统下载管理器下载", Toast.LENGTH_LONG).show();
            }
        } else {
            // Apps without a hosted package hand their download URL to whatever app handles
            // ACTION_VIEW for it, usually a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getDownloadUrl())));
        }
    }

    /**
     * Builds the full-screen pager for the loaded app. It is not attached here; the screenshot
     * click handler places it into replaceLayout. Called again on each successful response, it
     * drops the previous pager and its cached pages.
     */
    private void setupScreenShots() {
        screenShotsPager = new ViewPager(activity);
        screenShotsPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        screenShotsPager.setBackgroundColor(Color.WHITE);
        screenShotsPager.setAdapter(new ScreenShotPagerAdapter(app, this));
    }

    @Override
    protected void initViews() {
        app = new CustomAppModel();
        // An "appId" extra of 0 or a missing one leaves the stub id at 0, which the check below
        // rejects unless the link data supplies a value.
        if (this.getIntent().hasExtra("appId")) {
            app.setId(this.getIntent().getIntExtra("appId", 0));
        }
        // For http or https links (the share link .../ChoiceApp/detail/id/<id>) the id is path
        // segment 3. Other schemes read the "id" query parameter. A missing or non-numeric value throws
        // NumberFormatException and a shorter path IndexOutOfBoundsException, which are caught here
        // and leave the id unchanged.
        if (this.getIntent().getData() != null) {
            Uri data = this.getIntent().getData();
            try {
                if (data.getScheme().equals("http") || data.getScheme().equals("https")) {
                    app.setId(Integer.valueOf(data.getPathSegments().get(3)));
                } else {
                    app.setId(Integer.valueOf(data.getQueryParameter("id")));
                }
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        // Zero is the default from both the stub and getIntExtra, so it stands for "no usable id"
        // and triggers the error toast and finish().
        if (app.getId() == 0) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        // 0xffffff has a zero alpha byte, so the expanded title is drawn fully transparent. Only
        // the collapsed title, colored below by header lightness, is visible.
        collapsingToolbar.setExpandedTitleColor(0xffffff);

        appBar.setBackgroundColor(settings.getHeadColor());
        collapsingToolbar.setStatusBarScrimColor(settings.getHeadColor());
        collapsingToolbar.setContentScrimColor(settings.getHeadColor());
        // Light header colors get dark gray collapsed titles and dark ones get white, so the title
        // keeps contrast against the content scrim.
        if (settings.isLightHeadColor()) {
            collapsingToolbar.setCollapsedTitleTextColor(Color.DKGRAY);
        } else {
            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        }

        headerFrame = (FrameLayout) findViewById(R.id.app_header_frame);
        // Below API 19 the top margins of the header frame and the toolbar are reset to 0, keeping
        // their other margins.
        if (Build.VERSION.SDK_INT < 19) {
            CollapsingToolbarLayout.LayoutParams headerLayoutParams = ((CollapsingToolbarLayout.LayoutParams) headerFrame.getLayoutParams());
            headerLayoutParams.setMargins(headerLayoutParams.leftMargin, 0, headerLayoutParams.rightMargin, headerLayoutParams.bottomMargin);
            headerFrame.setLayoutParams(headerLayoutParams);

            CollapsingToolbarLayout.LayoutParams contentLayoutParams = ((CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams());
            contentLayoutParams.setMargins(contentLayoutParams.leftMargin, 0, contentLayoutParams.rightMargin, contentLayoutParams.bottomMargin);
        }
        headerImage = (ImageViewKeepRatio) findViewById(R.id.app_header_image);
        // For a head color of 0xff3f51b5 that is light, the expression below gives 0x003f51b5 |
        // 0x66000000 = 0x663f51b5; a dark color gets the denser 0xaa alpha instead.
        headerColorView = findViewById(R.id.app_header_color);
        // Theme color with its alpha replaced by a translucent one, laid over the header image
        headerColorView.setBackgroundColor((settings.getHeadColor() - 0xff000000) | (settings.isLightHeadColor() ? 0x66000000 : 0xaa000000));

        iconView = (ImageView) findViewById(R.id.app_icon);
        titleView = (TextView) findViewById(R.id.app_title);
        typeView = (TextView) findViewById(R.id.app_type);
        providerView = (TextView) findViewById(R.id.app_provider);
        descriptionView = (TextView) findViewById(R.id.app_description);
        moreInfoView = (TextView) findViewById(R.id.app_more_info);
        moreInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandDescription();
            }
        });

        moreDetailLayout = (LinearLayout) findViewById(R.id.app_more_detail);
        foundAuthorTitleView = (TextView) findViewById(R.id.app_found_author_title);
        foundAuthorTitleView.setText("确认包提供者");
        foundAuthorTitleView.getPaint().setFakeBoldText(true);
        foundAuthorView = (TextView) findViewById(R.id.app_found_author);

        packageNameTitleView = (TextView) findViewById(R.id.app_package_name_title);
        packageNameTitleView.setText("安卓程序包名");
        packageNameTitleView.getPaint().setFakeBoldText(true);
        packageNameView = (TextView) findViewById(R.id.app_package_name);

        recordTimeTitleView = (TextView) findViewById(R.id.app_record_time_title);
        recordTimeTitleView.setText("记录修订时间");
        recordTimeTitleView.getPaint().setFakeBoldText(true);
        recordTimeView = (TextView) findViewById(R.id.app_record_time);

        updateAvailableTitleView = (TextView) findViewById(R.id.app_update_available_title);
        updateAvailableTitleView.setText("提供持续更新");
        updateAvailableTitleView.getPaint().setFakeBoldText(true);
        updateAvailableView = (TextView) findViewById(R.id.app_update_available);

        screenShotsList = (RecyclerView) findViewById(R.id.app_screenshots);
        // Horizontal so the screenshot thumbnails scroll sideways in one row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        screenShotsList.setLayoutManager(mLayoutManager);
        videoButton = (FloatingActionButton) findViewById(R.id.floatVideoButton);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // URLs containing the market's media host are played in FFmpegActivity with the
                // URL as the "path" extra; any other URL is passed to openUrl.
                if (app.hasVideo()) {
                    String url = app.getVideoUrl();
                    if (url.contains("media.appmarket.example")) {
                        Intent ffmpegIntent = new Intent(CustomAppDetailActivity.this, FFmpegActivity.class);
                        ffmpegIntent.putExtra("path", url);
                        startActivity(ffmpegIntent);
                    } else {
                        openUrl(url);
                    }
                }
            }
        });
        downloadButton = (FloatingActionButton) findViewById(R.id.floatDownloadButton);
        CoordinatorLayout.LayoutParams layoutParams = ((CoordinatorLayout.LayoutParams) this.downloadButton.getLayoutParams());
        // The download button's bottom margin is raised by navigationBarHeight on top of its layout
        // margin.
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin + this.navigationBarHeight);
        // Reassigning the params makes the changed margin take effect in the CoordinatorLayout.
        this.downloadButton.setLayoutParams(layoutParams);

        // Must come last: the callback writes into the views bound above, so they have to be found
        // first.
        loadDetail();
    }

    @Override
    protected boolean isToolbarEnabled() {
        // Reports to BaseActivity that this screen does not want its standard toolbar, since the
        // layout supplies the collapsing one used above.
        return false;
    }

    /**
     * Pages of the full-screen screenshot viewer. Each page stacks a loading spinner, a progress
     * text and a zoomable image, and views keeps at most one live page per position, null where
     * none exists.
     */
    class ScreenShotPagerAdapter extends PagerAdapter {
        private ArrayList<CustomAppScreenShotsModel> screenShots = new ArrayList<>();
        private ArrayList<View> views;
        private CustomAppModel app;
        private BaseActivity context;

        ScreenShotPagerAdapter(CustomAppModel model, BaseActivity activity) {
            app = model;
            // Screenshots are copied into a list, and views is filled with one null per screenshot
            // so get and set by position never go out of range.
            Collections.addAll(this.screenShots, model.getScreenShots());
            views = new ArrayList<>();
            for (int i = 0; i < this.screenShots.size(); i++) {
                views.add(null);
            }
            context = activity;
        }

        @Override
        public int getCount() {
            return this.screenShots.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // A page is built only when its slot is empty. A page the pager destroyed was nulled
            // in destroyItem, so returning to it rebuilds the page and loads the image again, this
            // time from the disk cache.
            if (views.get(position) == null) {
                final RelativeLayout view = new RelativeLayout(context);
                view.setBackgroundColor(Color.BLACK);
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                final uk.co.senab.photoview.PhotoView image = new uk.co.senab.photoview.PhotoView(context);
                image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                image.setMinScale(0.1f);
                image.setMaxScale(10.0f);
                final app.dinus.com.loadingdrawable.LoadingView loadingView = new app.dinus.com.loadingdrawable.LoadingView(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 200.0f), DisplayUtils.dipToPx(context, 200.0f));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                loadingView.setLayoutParams(layoutParams);
                loadingView.setLoadingRenderer(new app.dinus.com.loadingdrawable.render.circle.rotate.MaterialLoadingRenderer(context));
                view.addView(loadingView);
                final TextView hint = new TextView(context);
                RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                hintParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                hint.setLayoutParams(hintParams);
                hint.setTextColor(Color.WHITE);
                hint.setText("正在请求");
                view.addView(hint);
                // Screenshots are cached on disk only and decoded as RGB_565, two bytes per pixel
                // instead of four, which keeps large full-screen images from filling memory.
                ImageLoader.getInstance().displayImage("http://cdn.appmarket.example/statics/customapp/" + CustomAppDetailActivity.this.app.getId() + "/screenshots/" + screenShots.get(position).getMd5() + ".image", image, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View imageView) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                        // On a portrait screen, landscape screenshots are rotated to fill it
                        if (BaseActivity.screenWidth <= BaseActivity.screenHeight && loadedImage.getWidth() > loadedImage.getHeight()) {
                            ((ImageView) imageView).setImageBitmap(DisplayUtils.rotateBitmap(90, loadedImage));
                        }
                        loadingView.setVisibility(View.GONE);
                        try {
                            org.michaelevans.colorart.library.ColorArt colorArt = new org.michaelevans.colorart.library.ColorArt(loadedImage);
                            // The page's slot may already be null if the pager destroyed the page
                            // before loading finished; that NullPointerException is swallowed so
                            // the page background is simply left black.
                            views.get(position).setBackgroundColor(colorArt.getBackgroundColor());
                        } catch (NullPointerException e) {
                        }
                        System.gc();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View imageView,
                                  FailReason failReason) {
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View imageView) {
                        loadingView.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View imageView, int current, int total) {
                        // Float division gives the percentage. For 512 of 2048 bytes this is 0.25
                        // * 100 = 25 and the text shows "25%"; at 100 the hint switches to a
                        // decoding message, since the bytes are in but the bitmap is not ready
                        // yet.
                        int progress = (int) ((((float) current) / ((float) total)) * 100.0f);
                        if (progress == 100) {
                            hint.setText("正在解码");
                        } else {
                            hint.setText(progress + "%");
                        }
                    }
                });
                // The image is added after the spinner and hint, so it is drawn on top of them
                // once loaded.
                view.addView(image);
                views.set(position, view);
            }
            // The stored page is attached and returned as the page key; isViewFromObject then
            // matches by identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view and nulling its slot lets the bitmap be reclaimed; the next
            // instantiateItem for this position rebuilds the page.
            container.removeView(views.get(position));
            views.set(position, null);
            System.gc();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the "result" extra decides the outcome, and requestCode is not checked. Result 1
        // resumes the download, -1 reports bad protocol arguments, and any other value counts as
        // cancelled.
        if ((data != null) && data.hasExtra("result")) {
            switch (data.getIntExtra("result", 0)) {
                case -1:
                    Toast.makeText(this, "错误的协议参数", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    downloadApp();
                    break;
                default:
                    Toast.makeText(activity, "取消了下载", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom_app_menu, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // While the screenshot overlay is visible, Back fades it out over 300 ms and is consumed.
        // The overlay is emptied and hidden only when the fade ends.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (replaceLayout.getVisibility() == View.VISIBLE)) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
            fadeOut.setDuration(300L);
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
            result = true;
        } else {
            // All other keys, and Back while the overlay is hidden, fall through to the default
            // handling, which for Back closes the activity.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up arrow enabled in initViews just closes this screen instead of going to a
            // parent activity.
            case android.R.id.home:
                finish();
                result = true;
                break;
            case R.id.menu_share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared link's path is ChoiceApp/detail/id/<id>, which puts the id at path
                // segment 3. That is the segment initViews reads when the link is opened back in
                // this app over http or https.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://appmarket.example/ChoiceApp/detail/id/" + app.getId() + " #" + app.getTitle());
                shareIntent.setType("text/plain");

                startActivity(Intent.createChooser(shareIntent, "分享应用到"));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
