package com.meldemex;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dtr.zxing.activity.CaptureActivity;
import com.meldemex.API.CallBack;
import com.meldemex.API.RootReceiveModel;
import com.meldemex.API.user.Register2ORLoginReceiveModel;
import com.meldemex.API.user.UserAuthModel;
import com.meldemex.API.version.VersionModel;
import com.meldemex.API.version.VersionReceiveModel;
import com.meldemex.app.MoeApplication;
import com.meldemex.app.AppPrefs;
import com.meldemex.app.SettingsPrefs;
import com.meldemex.view.LogoView;
import com.meldemex.view.WebviewActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    protected static boolean firstLaunch = true;
    protected static int screenWidth;
    protected static int screenHeight;
    protected static boolean signatureValid;
    protected static AppPrefs appConfig;
    protected static SettingsPrefs settings;
    protected static SharedPreferences prefs;
    protected static SharedPreferences.Editor prefsEditor;
    /**
     * The list is static, so registered listeners outlive the activity that added them until
     * removeStatusListener is called.
     */
    private static ArrayList<NetworkStateListener> statusListeners = new ArrayList<>();
    protected Activity activity;
    protected CoordinatorLayout coordinatorLayout;
    protected FrameLayout contentLayout;
    protected RelativeLayout startUpLayout;
    protected RelativeLayout replaceLayout;
    protected Toolbar toolbar;
    protected TextView versionView;
    protected TextView apiView;
    private int storagePermissionResult = -1;

    protected int statusBarHeight = 0;
    protected int navigationBarHeight = 0;

    private void showUpdateDialog(VersionModel versionModel, boolean compulsory) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(compulsory ? "必须升级" : "有新版本");
        builder.setMessage(compulsory ? "服务器接口已经变更,必须升级." : "有新版本,新增功能或修复BUG,是否升级?");
        // The dialog is not cancelable, so the user must pick one of its buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The current version code goes into the download link's query.
                Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.app.example/client/download.php?from=androidclient&version=" + SystemUtils.getVersionCode()));

                // Caches are cleared only once a browser has taken the link; the app exits either
                // way.
                try {
                    startActivity(updateIntent);
                    FileUtils.clearCache();
                    FileUtils.clearNetworkCache();
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, "设备中不存在任何浏览器,失败", Toast.LENGTH_LONG).show();
                }

                MoeApplication.getInstance().exitApp();
            }
        });

        if (compulsory) {
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MoeApplication.getInstance().exitApp();
                }
            });
        } else {
            builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    hideStartUpLayout();
                }
            });
        }

        builder.show();
    }

    /**
     * Duplicates are not checked: a listener added twice is notified twice and needs two removals.
     */
    public static void addStatusListener(NetworkStateListener listener) {
        statusListeners.add(listener);
    }

    /**
     * This iterates the shared list directly, so a listener that adds or removes listeners inside
     * onStatusChanged causes a ConcurrentModificationException.
     */
    private void notifyStatusChanged(SystemUtils.Status status) {
        for (NetworkStateListener listener : statusListeners) {
            listener.onStatusChanged(status);
        }

    }

    public static void removeStatusListener(NetworkStateListener listener) {
        if (statusListeners.contains(listener)) {
            statusListeners.remove(listener);
        }
    }

    private int getSystemDimension(String name) {
        // getIdentifier returns 0 when the platform has no dimension of that name, so a missing
        // one yields 0 px.
        int resourceId = getResources().getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static SettingsPrefs getSettings() {
        return settings;
    }

    // Checks the package signature through native code; " " means the check failed
    private boolean showMoreInfo() {
        String url = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Each pass overwrites url, so with several signatures only the last one's result
            // counts.
            for (Signature signature : signatures) {
                url = NativeTool.checkSign(signature.toCharsString());
                url.equals(" ");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the exact value " " counts as failure. The dialog cannot be cancelled, and its only
        // button exits the app.
        if (url.equals(" ")) {
            android.app.AlertDialog.Builder localBuilder = new android.app.AlertDialog.Builder(this);
            localBuilder.setTitle("自校失败");
            localBuilder.setMessage(R.string.self_sign_check_failed);
            localBuilder.setPositiveButton(R.string.button_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int paramInt) {
                    MoeApplication.getInstance().exitApp();
                }
            });
            localBuilder.setCancelable(false);
            android.app.AlertDialog alertDialog = localBuilder.create();
            alertDialog.show();
        }
        // The check's return value is kept in ApiClient.apiUrl whichever way it went.
        ApiClient.apiUrl = url;
        return !url.equals(" ");
    }

    private void initOnFirstLaunch() {
        // The setup runs once per process, because firstLaunch becomes false at the end of the
        // first successful onCreate; later calls from onResume then do nothing. finish() does not
        // return here, so the rest of the setup still runs.
        if (firstLaunch) {
            if (SystemUtils.isPackageInstalled(this, "com.flare.june.perfectcolorbar.kk")) {
                Toast.makeText(this, "与PerfectColorBar(KK)插件不兼容,萌萌安卓已主动退出", Toast.LENGTH_LONG).show();
                finish();
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            settings = new SettingsPrefs(this.activity);
            appConfig = new AppPrefs(this.activity);
            ApiClient.session = AccountManager.getInstance().getAuth();
            if (FileUtils.filesDirPath == null) {
                FileUtils.init(this);
            }
            DisplayUtils.initImageLoader(this.activity);
            prefsEditor = this.activity.getSharedPreferences(
                    "MeldeMex", Activity.MODE_PRIVATE).edit();
            prefs = this.activity.getSharedPreferences("MeldeMex",
                    Activity.MODE_PRIVATE);
            if (AccountManager.getInstance().isLoggedIn()) {
                ApiClient.session = AccountManager.getInstance().getAuth();
            }
            DisplayUtils.initCrashReport(this);
        }
    }

    private void initBarHeights() {
        this.statusBarHeight = getSystemDimension("status_bar_height");
        // Without a navigation bar, navigationBarHeight keeps its previous value, which is 0 on a
        // new instance.
        if (SystemUtils.hasNavigationBar(this)) {
            // Any orientation other than portrait reads the landscape height.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                this.navigationBarHeight = getSystemDimension("navigation_bar_height_landscape");
            } else {
                this.navigationBarHeight = getSystemDimension("navigation_bar_height");
            }
        }
    }

    protected abstract View createContentView();

    protected void shareImage(Bitmap bitmap) {
        DisplayUtils.shareBitmap(this, bitmap, "分享图片");
    }

    protected void openUri(Uri uri) {
        Intent actionView = new Intent(Intent.ACTION_VIEW, uri);

        try {
            this.startActivity(actionView);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this.activity, "地址错误或您的设备里没有任何一款浏览器", Toast.LENGTH_LONG).show();
        }
    }

    protected void downloadFile(Uri uri, String filename, String mimeType, String title, String description) {
        try {
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setMimeType(mimeType);
            request.setTitle(title);
            request.setDescription(description);
            // > 10 means API 11 and up. Older systems only get a toast pointing at the system
            // Downloads list.
            if (Build.VERSION.SDK_INT > 10) {
                try {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "您的系统版本太低,您需要手动转到系统的\"下载\"查看完成的任务", Toast.LENGTH_LONG).show();
            }

            // sets the ability for the current file to show up in the system's "Downloads" view
            request.setVisibleInDownloadsUi(true);
            dm.enqueue(request);
            Toast.makeText(getApplicationContext(), "下载任务已委托给系统的下载管理器", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Intent actionView = new Intent(Intent.ACTION_VIEW, uri);

            try {
                this.startActivity(actionView);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this.activity, "你的系统貌似并没有下载管理器", Toast.LENGTH_LONG).show();
                openUri(uri);
            }
            e.printStackTrace();
        }
    }

    protected void onUserAuthenticated(UserAuthModel user) {
    }

    public void launchActivity(Class<?> name) {
        Intent intent = new Intent(this, name);
        // An existing instance of the target activity is brought to the front instead of a new one
        // being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    protected void openUrl(String url) {
        if (settings.isChromeTabs()) {
            Intent i = new Intent(this, WebviewActivity.class);
            i.putExtra("url", url);
            startActivity(i);
        } else {
            openInBrowser(url);
        }
    }

    protected void downloadFromUrlDefault(String url, String filename, String mimeType, String title) {
        downloadFromUrl(url, filename, mimeType, title, "来自萌萌安卓的下载");
    }

    protected void downloadFromUrl(String url, String filename, String mimeType, String title, String description) {
        Uri uri = Uri.parse(url);
        if (!settings.isUseDownloadManager()) {
            openUri(uri);
        } else {
            // > 22 means API 23 and up, where storage access has to be granted at runtime.
            if (Build.VERSION.SDK_INT > 22) {
                if (!hasStoragePermission()) {
                    Toast.makeText(activity, "需要存储空间权限才可使用下载管理器下载", Toast.LENGTH_LONG).show();
                    Toast.makeText(activity, "若不授权,可在设置中修改为调用第三方应用下载", Toast.LENGTH_LONG).show();
                } else {
                    downloadFile(uri, filename, mimeType, title, description);
                }
            } else {
                downloadFile(uri, filename, mimeType, title, description);
            }
        }
    }

    // Probes Google; on failure retries once with fake DNS enabled
    protected void checkGoogleAccess(final boolean fake) {
        OkGo.setFakeDnsEnabled(fake);
        SystemUtils.setStatus(SystemUtils.Status.CHECKING);
        // Only the first attempt announces CHECKING. The retry with fake set leaves listeners in
        // that state instead of notifying twice.
        if (!fake) {
            notifyStatusChanged(SystemUtils.Status.CHECKING);
        }
        OkGo.get("https://www.google.com.hk/")
                .cacheMode(CacheMode.NO_CACHE)
                .timeout(5000L)
                .execute(new StringCallback() {

                    public void handleResponse(boolean isCache, String response, Request request, Response httpResponse) {
                        if (fake) {
                            SystemUtils.setStatus(SystemUtils.Status.FAKE);
                            notifyStatusChanged(SystemUtils.Status.FAKE);
                            OkGo.setFakeDnsEnabled(true);
                            Log.d("FDNS", "Enable Fake DNS");
                        } else {
                            SystemUtils.setStatus(SystemUtils.Status.AVAILABLE);
                            notifyStatusChanged(SystemUtils.Status.AVAILABLE);
                        }
                    }

                    @Override
                    public void onError(boolean isCache, Call call, Response httpResponse, Exception exception) {
                        // The retry passes true, so a second failure lands in the else branch;
                        // each check makes at most two requests.
                        if (!fake) {
                            OkGo.setFakeDnsEnabled(true);
                            checkGoogleAccess(true);
                            Log.d("FDNS", "Try to connect Google via Fake DNS");
                        } else {
                            SystemUtils.setStatus(SystemUtils.Status.UNAVAILABLE);
                            notifyStatusChanged(SystemUtils.Status.UNAVAILABLE);
                            OkGo.setFakeDnsEnabled(false);
                        }
                    }

                    @Override
                    public void onResponse(boolean isCache, Object response, Request request, Response httpResponse) {
                        handleResponse(isCache, (String) response, request, httpResponse);
                    }
                });
    }

    protected abstract void initViews();

    protected void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.activity, "设备中不存在任何浏览器,失败", Toast.LENGTH_LONG).show();
        }
    }

    protected void setKeepScreenOn(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return;
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void applyTheme() {
        // > 21 means API 22 and up; on API 21 the bars stay as transparent as onCreate left them.
        if (Build.VERSION.SDK_INT > 21) {
            getWindow().setStatusBarColor(settings.getStatusBarTransparent());
            getWindow().setNavigationBarColor(settings.getNavigationBarTransparent());
        }

        contentLayout.setBackgroundColor(settings.getHeadColor());
        // Only the background depends on isToolbarEnabled. The title, subtitle and icon colours
        // below are set on toolbar in every case, so toolbar must not be null.
        if (isToolbarEnabled())
            toolbar.setBackgroundColor(settings.getHeadColor());
        if (settings.isLightHeadColor()) {
            toolbar.setTitleTextColor(Color.DKGRAY);
            toolbar.setSubtitleTextColor(Color.DKGRAY);

            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(navigationIcon);
            }
        } else {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setSubtitleTextColor(Color.WHITE);

            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(navigationIcon);
            }
        }

        // This comes last so the recents entry picks up the head colour just applied.
        updateTaskDescription();
    }

    @SuppressWarnings("deprecation")
    protected void translateText(String text) {
        if (text == null) {
            Toast.makeText(activity, "没有要翻译的内容", Toast.LENGTH_LONG).show();
        } else {
            if (!SystemUtils.isAvailable())
                Toast.makeText(activity, "您无法连接到Google,可能无法获取翻译结果", Toast.LENGTH_LONG).show();
            Intent intentTranslate = new Intent();
            if (settings.isFullScreenGoogleTranslate()) {
                intentTranslate.setAction(Intent.ACTION_SEND);
                intentTranslate.putExtra(Intent.EXTRA_TEXT, text);
                intentTranslate.putExtra("to", "zh-CN");
                intentTranslate.setComponent(new ComponentName("com.google.android.apps.translate", "com.google.android.apps.translate.TranslateActivity"));
                try {
                    startActivity(intentTranslate);
                    return;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    intentTranslate.setAction(Intent.ACTION_PROCESS_TEXT);
                    intentTranslate.setType("text/plain");
                    intentTranslate.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
                    intentTranslate.putExtra(Intent.EXTRA_PROCESS_TEXT, text);
                    final List<ResolveInfo> acts = activity.getPackageManager().queryIntentActivities(intentTranslate, 0);
                    if (acts.size() > 0) {
                        for (int i = 0; i < acts.size(); i++) {
                            if (acts.get(i).activityInfo.packageName.equals("com.google.android.apps.translate")) {
                                try {
                                    intentTranslate.setClassName(
                                            "com.google.android.apps.translate",
                                            acts.get(i).activityInfo.name);
                                    startActivity(intentTranslate);
                                    return;
                                } catch (ActivityNotFoundException ex) {
                                    ex.printStackTrace();
                                    return;
                                }
                            }
                        }
                    }

                    e.printStackTrace();
                }
            } else {
                intentTranslate.setAction(Intent.ACTION_PROCESS_TEXT);
                intentTranslate.setType("text/plain");
                intentTranslate.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
                intentTranslate.putExtra(Intent.EXTRA_PROCESS_TEXT, text);
                // Only an activity from the Google Translate package is started; any other match
                // leads to the "not installed" toast.
                final List<ResolveInfo> acts = activity.getPackageManager().queryIntentActivities(intentTranslate, 0);
                if (acts.size() > 0) {
                    for (int i = 0; i < acts.size(); i++) {
                        if (acts.get(i).activityInfo.packageName.equals("com.google.android.apps.translate")) {
                            try {
                                intentTranslate.setClassName(
                                        "com.google.android.apps.translate",
                                        acts.get(i).activityInfo.name);
                                startActivity(intentTranslate);
                                return;
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            Toast.makeText(activity, "您没有安装Google翻译", Toast.LENGTH_LONG).show();
            ActionHandler.handleAction("AppDetail", "com.google.android.apps.translate", this);
        }
    }

    @SuppressWarnings("deprecation")
    protected void copyToClipboard(String text) {
        // > 11 means API 12 and up; API 11 and below use the legacy text clipboard.
        if (Build.VERSION.SDK_INT > 11) {
            ClipData clip = ClipData.newPlainText("text", text);
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

    protected abstract boolean isToolbarEnabled();

    protected void createStartUpLayout() {
        // The layout is inflated against replaceLayout only for its layout params;
        // showStartUpLayout attaches it later.
        startUpLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_start_up, replaceLayout, false);
        versionView = (TextView) startUpLayout.findViewById(R.id.startUpVersion);
        apiView = (TextView) startUpLayout.findViewById(R.id.startUpApi);
        startUpLayout.setBackgroundColor(settings.getHeadColor());
        if (settings.isLightHeadColor()) {
            ((LogoView) ((RelativeLayout) startUpLayout.getChildAt(0)).getChildAt(0)).setTextColor(0xAA000000);
            ((LogoView) ((RelativeLayout) startUpLayout.getChildAt(0)).getChildAt(1)).setTextColor(0xAA000000);
            // 0xAA000000 is black at alpha 0xAA (170 of 255, about 67% opaque), used on light head
            // colours.
            apiView.setTextColor(0xAA000000);
            versionView.setTextColor(0xAA000000);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            startUpLayout.setPadding(startUpLayout.getPaddingLeft(), startUpLayout.getPaddingTop(), startUpLayout.getPaddingRight(), startUpLayout.getPaddingBottom() + this.navigationBarHeight);
        }
    }

    protected void showStartUpLayout() {
        // Clearing first makes the start-up view the only child, which StartUpHandler checks as
        // child 0.
        replaceLayout.removeAllViews();
        replaceLayout.addView(startUpLayout);
        replaceLayout.setVisibility(View.VISIBLE);
    }

    protected void checkVersion() {
        if (startUpLayout == null) {
            createStartUpLayout();
        }

        versionView.setText(this.getResources().getString(R.string.textview_start_up_current_versioncode) + SystemUtils.getVersionCode() + this.getResources().getString(R.string.textview_start_up_current_versioncode_checking));
        apiView.setText(this.getResources().getString(R.string.textview_start_up_current_api) + 5 + this.getResources().getString(R.string.textview_start_up_current_api_checking));

        ApiClient.getInstance().getVersion(new CallBack() {
            public void handleVersion(VersionReceiveModel versionReceiveModel) {
                int latestApiCode = versionReceiveModel.getData().getApiVersion();
                int latestVersionCode = versionReceiveModel.getData().getVersion();
                apiView.setText(getResources().getString(R.string.textview_start_up_current_api) + 5 + "(最新" + latestApiCode + ")");
                versionView.setText(getResources().getString(R.string.textview_start_up_current_versioncode) + "[" + SystemUtils.getVersionCode() + "] v" + SystemUtils.getVersionName(activity) + " (最新[" + latestVersionCode + "] v" + versionReceiveModel.getData().getVersionName() + ") ");
                // 5 is this client's API level, the same number shown in apiView. A server
                // apiVersion above it forces an upgrade. For example, apiVersion 6 gives the
                // compulsory dialog even when the version code is current, while apiVersion 5 with
                // a newer version code gives the optional one.
                if (latestApiCode > 5) {
                    showUpdateDialog(versionReceiveModel.getData(), true);
                } else if (latestVersionCode > SystemUtils.getVersionCode()) {
                    showUpdateDialog(versionReceiveModel.getData(), false);
                } else {
                    hideStartUpLayout();
                }

                // This runs on every successful answer, even while an upgrade dialog is open, so
                // the Google recheck always follows the server's fakeDNS entries.
                HashMap<String, String> fakeDNS = versionReceiveModel.getData().getFakeDNS();

                for (String host : fakeDNS.keySet()) {
                    OkGo.addFakeDns(host, fakeDNS.get(host));
                }
                recheckGoogleAccess();
            }

            @Override
            public void onResponse(RootReceiveModel rootReceiveModel) {
                handleVersion((VersionReceiveModel) rootReceiveModel);
            }

            @Override
            public void onError(Response response, Exception exception) {
                Toast.makeText(activity, "检查版本时发生错误", Toast.LENGTH_LONG).show();
                hideStartUpLayout();
            }

            @Override
            public void onCache() {

            }
        });
    }

    protected void hideStartUpLayout() {
        // StartUpHandler binds to the calling thread's Looper, so this must be called from a
        // Looper thread (the UI thread here). The fade then runs there after the 2000 ms wait on
        // the worker thread.
        final StartUpHandler handler = new StartUpHandler(this);
        handler.setContainer(replaceLayout);
        handler.setStartUpView(startUpLayout);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    protected void updateTaskDescription() {
        if (Build.VERSION.SDK_INT >= 21) {
            setTaskDescription(new ActivityManager.TaskDescription(getTitle().toString(), getAppIcon(), settings.getHeadColor()));
        }
    }

    protected void recheckGoogleAccess() {
        this.checkGoogleAccess(false);
    }

    /**
     * This returns false at once when the permission is not granted and asks for it with request
     * code 1, which onRequestPermissionsResult handles. A grant does not restart the download; the
     * user has to start it again.
     */
    protected boolean hasStoragePermission() {
        boolean result = true;
        storagePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermissionResult != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        return storagePermissionResult != PackageManager.PERMISSION_GRANTED ? false : result;
    }

    protected void checkLoginStatus() {
        if (AccountManager.getInstance().isLoggedIn()) {
            ApiClient.getInstance().getBasicInfo(new CallBack() {

                public void handleLoginResponse(Register2ORLoginReceiveModel loginReceiveModel) {
                    if (loginReceiveModel.isSuccess()) {
                        AccountManager.getInstance().setUserInfo(loginReceiveModel.getUser().getData().getUsername(), loginReceiveModel.getUser().getData().getEmail());
                        onUserAuthenticated(loginReceiveModel.getUser().getData());
                    } else {
                        AccountManager.getInstance().clearUserInfo();
                        onLoginFailed();
                    }
                }

                @Override
                public void onResponse(RootReceiveModel model) {
                    handleLoginResponse((Register2ORLoginReceiveModel) model);
                }

                @Override
                public void onError(Response response, Exception exception) {

                }

                @Override
                public void onCache() {

                }
            });
        }
    }

    protected Bitmap getAppIcon() {
        return BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
    }

    protected void onLoginFailed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 19, content is laid out under the status and navigation bars. From API 21, the
        // bars are drawn transparent until applyTheme colours them.
        if (Build.VERSION.SDK_INT >= 19) {
            final Window win = getWindow();
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 21) {
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                win.setStatusBarColor(Color.TRANSPARENT);
                win.setNavigationBarColor(Color.TRANSPARENT);
            }
        }
        MoeApplication.getInstance().setCurrentActivity(this);

        // Everything else in onCreate depends on this check. When it fails, the activity gets no
        // content view and no views, and initOnFirstLaunch does not run, which is why onPause and
        // onResume test signatureValid first. The flag is static, so the latest onCreate result
        // applies to every screen.
        signatureValid = showMoreInfo();
        if (signatureValid) {
            OkGo.init(getApplication());
            this.activity = this;
            MoeApplication.getInstance().addActivity(this);

            contentLayout = (FrameLayout) createContentView();
            coordinatorLayout = (CoordinatorLayout) contentLayout.findViewById(R.id.coordinator);
            replaceLayout = (RelativeLayout) contentLayout.findViewById(R.id.replaceLayout);
            this.toolbar = (Toolbar) contentLayout.findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setSubtitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);

            // This must run before applyTheme: on the first launch it creates settings, which
            // applyTheme reads straight away.
            this.initOnFirstLaunch();
            this.applyTheme();
            // This fills statusBarHeight and navigationBarHeight, so it has to come before the top
            // padding below and before createStartUpLayout reads navigationBarHeight.
            this.initBarHeights();

            // The status bar height becomes top padding only when there is a toolbar, which keeps
            // the toolbar below the status bar.
            if (Build.VERSION.SDK_INT >= 19 && isToolbarEnabled())
                contentLayout.setPadding(contentLayout.getPaddingLeft(), statusBarHeight, contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
            setContentView(contentLayout);
            // firstLaunch is static and is cleared only at the end of an onCreate whose signature
            // check passed. So the start-up screen and version check run once per process, on
            // whichever activity gets there first.
            if (firstLaunch) {
                createStartUpLayout();
                checkVersion();
                showStartUpLayout();
            }
            initViews();
            firstLaunch = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setKeepScreenOn(false);
        // Swapping in view_null detaches contentLayout and its children from the window before the
        // activity is dropped from MoeApplication.
        setContentView(R.layout.view_null);
        MoeApplication.getInstance().removeActivity(this);
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_clear_cache:
                final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                sweetAlertDialog.setTitleText(getResources().getString(R.string.sweet_dialog_progress_clear_temp_title_text));
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();
                // Clearing runs synchronously on the UI thread, so the progress dialog switches to
                // success as soon as these calls return.
                FileUtils.clearCache();
                FileUtils.clearNetworkCache();
                DisplayUtils.clearDirectory(this.getCacheDir().getAbsolutePath());
                sweetAlertDialog.setTitleText(getResources().getString(R.string.sweet_dialog_progress_clear_temp_done_title_text));
                sweetAlertDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                break;
            case R.id.menu_download_manager:
                Intent intent = new Intent();
                intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, "您的设备貌似没有下载管理器", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.menu_settings:
                this.launchActivity(SettingsActivity.class);
                break;
            case R.id.menu_feedback:
                this.openInBrowser("http://jq.qq.com/?_wv=1027&k=GROUP_KEY");
                break;
            case R.id.menu_about:
                Intent toAbout = new Intent();
                toAbout.setClass(this, AboutActivity.class);
                startActivity(toAbout);
                break;
            case R.id.menu_exit:
                MoeApplication.getInstance().exitApp();
                break;
            case R.id.menu_qrcode:
                this.launchActivity(CaptureActivity.class);
                break;
        }
        // This returns true for every item, including ids not listed above.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without a passed signature check there is no window setup to undo.
        if (signatureValid)
            setKeepScreenOn(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An interrupted request delivers empty results
                if (grantResults.length == 0) {
                    break;
                }
                // Only the first result is read, since request 1 asks for a single permission.
                storagePermissionResult = grantResults[0];
                if (storagePermissionResult != PackageManager.PERMISSION_GRANTED) {
                    // A refusal turns off the download manager, so later downloadFromUrl calls go
                    // to openUri and no longer ask.
                    settings.setBoolean("useDownloadManager", false);
                    Toast.makeText(activity, "您拒绝了文件操作权限申请,部分设置将自动变更已确保能继续使用", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (signatureValid) {
            this.applyTheme();
            this.initOnFirstLaunch();
            MoeApplication.getInstance().setCurrentActivity(this);
        }
    }

    interface NetworkStateListener {
        void onStatusChanged(SystemUtils.Status status);
    }

    static class StartUpHandler extends Handler {
        private BaseActivity activity;
        private RelativeLayout container;
        private RelativeLayout startUpView;

        public StartUpHandler(BaseActivity activity) {
            this.activity = activity;
        }

        public void setContainer(RelativeLayout layout) {
            container = layout;
        }

        public void setStartUpView(RelativeLayout layout) {
            startUpView = layout;
        }

        @Override
        public void handleMessage(Message msg) {
            // The fade only runs while the start-up view is still the container's first child.
            // After the fade, startUpView is null, so a repeated message does nothing.
            if (container != null && startUpView != null && container.getChildAt(0) == startUpView) {
                Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        container.setVisibility(View.GONE);
                        container.removeView(startUpView);
                        startUpView = null;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
                container.startAnimation(anim);
            }

        }
    }
}
