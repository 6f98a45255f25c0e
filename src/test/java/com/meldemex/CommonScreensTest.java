/*
 * Drives the shared screens under Robolectric: the toolbar menu, the settings screen, the about
 * and lab screens, the page that fetches Google hosts itself, the Custom Tabs forwarding screen
 * and the QR scanner. Each test starts an activity and acts on its views or menu. It then checks
 * the intent the shadow activity recorded as started next, the latest toast or dialog, or the
 * preferences read back through a new SettingsPrefs. BaseActivity.settings is static and the
 * Settings preferences file outlives a test, so freshSettings rebuilds the settings before each
 * test and defaultSettingsForLaterTests clears them afterwards.
 */
package com.meldemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dtr.zxing.activity.CaptureActivity;
import com.gc.materialdesign.widgets.ColorSelector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meldemex.app.SettingsPrefs;
import com.meldemex.view.ProxyWebViewClient;
import com.meldemex.view.WebviewActivity;
import com.rey.material.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Predicate;

/** The common menu, settings, about, lab, the web views and the QR scanner. */
public class CommonScreensTest extends StandInTest {
    /**
     * Application context, not any started activity's. It is used for the preferences file, the
     * clipboard, the cache directory and the package manager shadow.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test. Setting firstLaunch to false and assigning settings here means the
     * fields BaseActivity reads are already in place when a screen starts. FileUtils.init must run
     * before any test builds paths from FileUtils.cacheDirPath.
     */
    @Before
    public void freshSettings() {
        // What BaseActivity.initOnFirstLaunch sets up once per process, made anew for this test's context.
        BaseActivity.firstLaunch = false;
        BaseActivity.settings = new SettingsPrefs(app);
        BaseActivity.settings.resetHeadColorCache();
        FileUtils.init(app);
    }

    /**
     * The synchronous commit empties every key before the next test starts, so that test reads
     * defaults. The head-colour cache is reset too, since the settings test changes the head
     * colour.
     */
    @After
    public void defaultSettingsForLaterTests() {
        app.getSharedPreferences("Settings", 0).edit().clear().commit();
        BaseActivity.settings.resetHeadColorCache();
    }

    /**
     * Robolectric removes the intent it returns from its queue. Each call therefore yields the
     * following started intent, and null when none is left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Throws a NullPointerException if nothing was started or if the intent has no component, as
     * with an implicit ACTION_VIEW intent.
     */
    private static String nextScreen(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    /**
     * Runs every task posted to the main looper, so posted work finishes before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects TextViews depth first, parent before children, and returns the list passed in so
     * the call can be used inline.
     */
    private static List<TextView> textViews(View view, List<TextView> into) {
        if (view instanceof TextView) into.add((TextView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            textViews(((ViewGroup) view).getChildAt(i), into);
        return into;
    }

    /**
     * Reads the text of the primary clip's first item. Throws a NullPointerException if nothing
     * has been copied.
     */
    private static String clip(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Expects the toolbar background to be a ColorDrawable; any other drawable makes the cast
     * throw.
     */
    private static int toolbarColor(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    /**
     * Fires each menu entry through performIdentifierAction and checks what it started. Clearing
     * the cache must delete files both under FileUtils.cacheDirPath and in the activity's own
     * cache directory, while keeping the network folder. Exit comes last because it must finish
     * every open screen, including the SettingsActivity started just before it.
     */
    @Test
    public void commonMenuRunsEachEntry() throws Exception {
        FavoriteAppActivity activity = start(FavoriteAppActivity.class, new Intent());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // One file goes in each cache so the clear can be seen reaching both. createNewFile
        // returns false for a file that already exists, which fails the assertion.
        File cached = new File(FileUtils.cacheDirPath + "/network/page"), temp = new File(activity.getCacheDir(), "temp");
        assertTrue(cached.createNewFile() && temp.createNewFile());
        // an empty cache file reads back as empty
        assertEquals(0, CompletableFuture.supplyAsync(() -> FileUtils.readFile(cached.getPath())).get(5, TimeUnit.SECONDS).length);
        // Clearing reports a SUCCESS_TYPE SweetAlertDialog. The isDirectory check below shows that
        // only the folder's contents are removed.
        menu.performIdentifierAction(R.id.menu_clear_cache, 0);
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());
        assertFalse(cached.exists() || temp.exists());
        assertTrue(cached.getParentFile().isDirectory());

        menu.performIdentifierAction(R.id.menu_download_manager, 0);
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, next(activity).getAction());
        menu.performIdentifierAction(R.id.menu_settings, 0);
        Intent settings = next(activity);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_REORDER_TO_FRONT exactly, so adding any other flag to
        // this intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, settings.getFlags());
        menu.performIdentifierAction(R.id.menu_feedback, 0);
        assertEquals("http://jq.qq.com/?_wv=1027&k=GROUP_KEY", next(activity).getDataString());
        menu.performIdentifierAction(R.id.menu_about, 0);
        assertEquals(AboutActivity.class.getName(), nextScreen(activity));
        menu.performIdentifierAction(R.id.menu_qrcode, 0);
        Intent scan = next(activity);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner stand-in started without a picture finds no code.
        assertTrue(Robolectric.buildActivity(CaptureActivity.class, scan).create().get().isFinishing());
        assertEquals("没有识别到二维码", ShadowToast.getTextOfLatestToast());

        SettingsActivity other = start(SettingsActivity.class, new Intent());
        // The exit entry must run under exits and leave both started screens finishing.
        assertTrue(exits(() -> menu.performIdentifierAction(R.id.menu_exit, 0)));
        assertTrue(activity.isFinishing() && other.isFinishing());
    }

    /**
     * NATIVE graphics mode makes setPixel and PNG compression real, so the scanner reads back the
     * pixels written here.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannerHandsTheDecodedTextToTheResultScreen() throws Exception {
        String text = "https://site.example/qr?id=1";
        // The bitmap is as large as the matrix, so every (x, y) exists in both. Set modules become
        // black and the rest white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        File picture = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG is handed to the scanner as its data URI. The result intent is read right after
        // create, so the decode and the start of QRResultActivity happen during create.
        Intent result = next(Robolectric.buildActivity(CaptureActivity.class, new Intent().setData(Uri.fromFile(picture))).create().get());
        assertEquals(QRResultActivity.class.getName(), result.getComponent().getClassName());
        QRResultActivity screen = start(QRResultActivity.class, result);
        assertEquals(text, ((TextView) screen.findViewById(R.id.textview)).getText().toString());
        // The button copies the shown text to the clipboard and confirms with a toast.
        screen.findViewById(R.id.button).performClick();
        assertEquals(text, clip(app));
        assertEquals("内容已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    /**
     * ids and readers are parallel arrays: the switch at index i is checked against the getter at
     * the same index. A new switch must be added to both at the same position.
     */
    @Test
    public void settingsStoreEachSwitchAndSliderAndRecolourTheScreen() throws Exception {
        SettingsActivity activity = start(SettingsActivity.class, new Intent());
        int[] ids = {R.id.settings_switchButton_useDownloadManager, R.id.settings_switchButton_fullScreenGoogleTranslate,
                R.id.settings_switchButton_autoPlayVideo, R.id.settings_switchButton_chrome_tabs, R.id.settings_switchButton_showRandomACGNPic,
                R.id.settings_switchButton_forceFFmpeg, R.id.settings_switchButton_VRVideoHorizontalHold, R.id.settings_switchButton_useFakeDNS};
        List<Predicate<SettingsPrefs>> readers = Arrays.asList(SettingsPrefs::isUseDownloadManager, SettingsPrefs::isFullScreenGoogleTranslate,
                SettingsPrefs::isAutoPlayVideo, SettingsPrefs::isChromeTabs, SettingsPrefs::isShowRandomACGNPic, SettingsPrefs::isForceFFmpeg,
                SettingsPrefs::isVRVideoHorizontalHold, SettingsPrefs::isFakeDNS);
        for (int i = 0; i < ids.length; i++) {
            Switch view = (Switch) activity.findViewById(ids[i]);
            // Each switch must start at the stored value. Once toggled, the new value must already
            // be written, so a new SettingsPrefs over the same file reads the flipped value.
            boolean before = readers.get(i).test(BaseActivity.getSettings());
            assertEquals(before, view.isChecked());
            view.toggle();
            assertEquals(!before, readers.get(i).test(new SettingsPrefs(activity)));
        }
        // The loop flipped the FakeDNS switch last, and SystemUtils.fakeStatusAllowed must follow
        // it. It is then set to true for the rest of the test.
        assertEquals(BaseActivity.getSettings().isFakeDNS(), SystemUtils.fakeStatusAllowed);
        SystemUtils.fakeStatusAllowed = true;
        // The app reads the Chrome-tabs switch back: links now go to the browser.
        activity.openUrl("https://site.example");
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());

        activity.findViewById(R.id.settings_button_setHeadColor).performClick();
        ColorSelector picker = (ColorSelector) ShadowDialog.getLatestDialog();
        // Children 1 to 3 of the picker's content root are the three colour bars. Setting each to
        // 255 gives 0xFFFFFFFF, which is Color.WHITE.
        ViewGroup bars = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 1; i <= 3; i++) ((SeekBar) bars.getChildAt(i)).setProgress(255);
        picker.dismiss();
        // The chosen colour reaches the toolbar through work posted to the main looper, so the
        // looper is idled before reading it.
        idle();
        assertEquals(Color.WHITE, toolbarColor(activity));
        assertEquals(Color.WHITE, new SettingsPrefs(activity).getHeadColor());
        // The default button restores #0099FF at once, with no idle needed.
        activity.findViewById(R.id.settings_button_setDefaultHeadColor).performClick();
        assertEquals(Color.parseColor("#0099FF"), toolbarColor(activity));

        SeekBar status = (SeekBar) activity.findViewById(R.id.slider_statusBarTransparent);
        // The progress becomes the alpha of a black status bar: 0x80 in the top byte gives
        // 0x80000000. The window colour changes while sliding, but the value is stored only on
        // onStopTrackingTouch, which setProgress does not send, hence the direct listener call.
        status.setProgress(0x80);
        assertEquals(0x80000000, activity.getWindow().getStatusBarColor());
        shadowOf(status).getOnSeekBarChangeListener().onStopTrackingTouch(status);
        assertEquals(0x80000000, new SettingsPrefs(activity).getStatusBarTransparent());

        File image = new File(FileUtils.cacheDirPath + "/files/image");
        // The non-short-circuit | runs both calls. mkdirs returns false if the folder exists and
        // createNewFile if the file exists, and one true result is enough. Moving the quality
        // slider to 0 must then delete the cached image and store quality 1.
        assertTrue(image.getParentFile().mkdirs() | image.createNewFile());
        ((SeekBar) activity.findViewById(R.id.slider_googleImageQuality)).setProgress(0);
        assertFalse(image.exists());
        assertEquals(1, new SettingsPrefs(activity).getGoogleImageQuality());
    }

    /**
     * The changelog list sits among the pager's children, and its adapter is filled later, hence
     * the wait for more than one row. Row 1 is checked by joining the text of all its TextViews.
     * Selecting tab 2 must attach licenseView directly to the pager.
     */
    @Test
    public void aboutShowsItsThreeTabsAndLinks() throws Exception {
        AboutActivity activity = start(AboutActivity.class, new Intent());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.viewpagerTabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("更新日志", tabs.getTabAt(1).getText());
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.viewpager);
        ListView found = null;
        // If several ListViews are present, the last one wins. If there are none, log stays null
        // and the wait's condition throws a NullPointerException.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i) instanceof ListView) found = (ListView) pager.getChildAt(i);
        // Copied into a final local so the lambda can read it.
        final ListView log = found;
        waitFor(() -> log.getAdapter() != null && log.getAdapter().getCount() > 1);
        StringBuilder row = new StringBuilder();
        for (TextView text : textViews(log.getAdapter().getView(1, null, log), new ArrayList<TextView>())) row.append(text.getText());
        assertEquals("•首个版本", row.toString());
        tabs.getTabAt(2).select();
        idle();
        assertTrue(activity.licenseView.getParent() == pager);

        // Each link does one of three things: starts a screen with a url extra, copies a number to
        // the clipboard and toasts, or starts a view intent with the address as its data.
        activity.websiteView.performClick();
        assertEquals("https://site.example", next(activity).getStringExtra("url"));
        activity.qqGroupLayout.performClick();
        assertEquals("100000001", clip(app));
        assertEquals("QQ群号已复制", ShadowToast.getTextOfLatestToast());
        activity.donateView.performClick();
        assertEquals("https://qr.alipay.com/donate-code", next(activity).getDataString());
        activity.weiboLayout.performClick();
        assertEquals("http://weibo.com/u/1000000000", next(activity).getDataString());
        activity.labLayout.performClick();
        assertEquals(LabActivity.class.getName(), nextScreen(activity));
    }

    /**
     * Every TextView in the pager is indexed by its text, so with duplicate labels only the last
     * view is kept. Device lines carry device-dependent values, so they are checked by substring
     * in the joined key set.
     */
    @Test
    public void labShowsTheDeviceAndOpensItsTestScreens() throws Exception {
        LabActivity lab = start(LabActivity.class, new Intent());
        Map<String, TextView> shown = new HashMap<>();
        for (TextView view : textViews(lab.viewPager, new ArrayList<TextView>())) shown.put(view.getText().toString(), view);
        String all = shown.keySet().toString();
        assertTrue(all.contains("版本:" + Build.MODEL) && all.contains("屏幕分辨率:") && all.contains("Device ID:"));
        shown.get("Chrome Tabs").performClick();
        assertEquals("http://static.example/Live2D/sample/sampleApp1/SampleApp1.html", next(lab).getStringExtra("url"));
        String[] buttons = {"VR影院", "FakeDNS Google", "ACG调查小队"};
        Class<?>[] screens = {VRVideoActivity.class, FakeDNSWebViewActivity.class, Acg12IndexActivity.class};
        // buttons and screens are parallel arrays: each label must open the screen at the same
        // index.
        for (int i = 0; i < buttons.length; i++) {
            shown.get(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextScreen(lab));
        }
    }

    /**
     * A minimal request for calling shouldInterceptRequest directly: a main-frame GET with no
     * redirect or gesture, carrying only a User-Agent header.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.singletonMap("User-Agent", "WebView"); }
        };
    }

    /**
     * The page is built with Robolectric directly rather than through start. Its
     * ProxyWebViewClient must answer a Google host with a 200 UTF-8 HTML response it produced
     * itself, and return null for other hosts. With two history entries, the back key must go back
     * once and leave the page open.
     */
    @Test
    public void fakeDnsPageFetchesGoogleHostsItselfAndGoesBack() throws Exception {
        FakeDNSWebViewActivity page = Robolectric.buildActivity(FakeDNSWebViewActivity.class).setup().get();
        assertEquals("不支持任何登录以及Cookie", ShadowToast.getTextOfLatestToast());
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals("https://www.google.com.hk/ncr", shadowOf(web).getLastLoadedUrl());
        // a secure page may not pull in plain-HTTP scripts or frames
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        ProxyWebViewClient client = (ProxyWebViewClient) shadowOf(web).getWebViewClient();
        WebResourceResponse fetched = client.shouldInterceptRequest(web, request("https://www.google.com.hk/ncr"));
        assertEquals("200 text/html utf-8", fetched.getStatusCode() + " " + fetched.getMimeType() + " " + fetched.getEncoding());
        // With the \A delimiter, Scanner reads the whole stream as a single token.
        assertTrue(new Scanner(fetched.getData(), "UTF-8").useDelimiter("\\A").next().contains("Google /ncr"));
        // Only the host counts: other hosts are left to the WebView, a Google name in the query too.
        assertNull(client.shouldInterceptRequest(web, request("http://site.example/?q=www.google.com")));
        shadowOf(web).pushEntryToHistory("https://www.google.com.hk/ncr");
        shadowOf(web).pushEntryToHistory("https://www.google.com.hk/search?q=a");
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

    /**
     * openUrl forwards to WebviewActivity. That screen opens the url in a Custom Tab only when one
     * package answers both a browser view intent and the CustomTabsService action. Otherwise it
     * toasts and hands the url to any browser, finishing in both cases.
     */
    @Test
    public void linksOpenInACustomTabThroughWebviewActivityOrInTheBrowser() throws Exception {
        String url = "https://site.example/page";
        QRResultActivity screen = start(QRResultActivity.class, new Intent());
        screen.openUrl(url);
        Intent forward = next(screen);
        assertEquals(WebviewActivity.class.getName(), forward.getComponent().getClassName());
        // Without a Custom Tabs browser the helper falls back to any browser.
        WebviewActivity tab = Robolectric.buildActivity(WebviewActivity.class, forward).create().get();
        assertEquals("Chrome调用失败", ShadowToast.getTextOfLatestToast());
        assertTrue(url.equals(next(tab).getDataString()) && tab.isFinishing());

        ResolveInfo browser = new ResolveInfo(), service = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.chrome";
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.android.chrome";
        // Both entries are needed. The first answers the plain http view intent, and the second
        // binds the Custom Tabs service to the same package. The launched intent must then target
        // that package and carry a session extra.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.support.customtabs.action.CustomTabsService").setPackage("com.android.chrome"), service);
        tab = Robolectric.buildActivity(WebviewActivity.class, forward).create().get();
        Intent custom = next(tab);
        assertEquals("com.android.chrome", custom.getPackage());
        assertEquals(url, custom.getDataString());
        assertTrue(custom.hasExtra(CustomTabsIntent.EXTRA_SESSION) && tab.isFinishing());
        // Without a url it only closes.
        tab = Robolectric.buildActivity(WebviewActivity.class, new Intent()).create().get();
        // next returns null because the screen started nothing.
        assertTrue(next(tab) == null && tab.isFinishing());

        // Chrome tabs are on by default from API 15 only.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to 14 for a single openUrl call and restored in finally, so a failure
        // there cannot leave later tests on level 14. At that level the link goes straight to an
        // ACTION_VIEW intent.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 14);
        try {
            screen.openUrl(url);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Intent.ACTION_VIEW, next(screen).getAction());
    }
}
