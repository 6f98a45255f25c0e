/*
 * Robolectric tests drive IndexActivity, the home screen, against the JSON in StandInServer.db,
 * which a test edits before launch or before a pull-to-refresh to change what the screen receives.
 * launch builds the activity through the shared controller, waits for replaceLayout to hide, and
 * lays the window out at 1080×1920 so views have sizes before they are tapped. byText, cell and
 * tap find and click views by the text they show, and next reads the intents the activity started.
 * freshApp resets static state that survives between launches in one process, so no test depends
 * on another test's run.
 */
package com.meldemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.*;
import com.meldemex.API.CallBack;
import com.meldemex.API.user.Register2ORLoginReceiveModel;
import com.meldemex.database.ActionButtonDao;
import com.meldemex.database.AppDatabaseHelper;
import com.meldemex.model.ActionButton;
import com.meldemex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class HomeScreenTest extends StandInTest {
    /**
     * Replaced by every launch; kept so a test can later drive the lifecycle of the latest
     * activity, as pause().resume() does after login.
     */
    private ActivityController<IndexActivity> controller;
    /**
     * One bitmap-backed canvas, made on the first draw and reused for every later draw.
     */
    private Canvas frame;

    @Before
    public void freshApp() {
        // Only tests that set standin.date see a fixed date; the others start with the property
        // cleared.
        System.clearProperty("standin.date");
        IndexActivity.logoUnlocked = false;
        // Clearing the helper's static instance makes the next launch build a fresh database
        // helper instead of reusing one bound to an earlier test.
        ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "instance", null);
    }

    private IndexActivity launch(Intent intent) throws Exception {
        // Set on every launch so the activity repeats its first-launch setup, including the second
        // and third launches in changeLogShowsOnceAfterAnUpdate.
        BaseActivity.firstLaunch = true;
        IndexActivity a = (controller = Robolectric.buildActivity(IndexActivity.class, intent).setup()).get();
        // A launch is treated as finished only once replaceLayout is GONE.
        waitFor(() -> a.replaceLayout.getVisibility() == View.GONE);
        layout(a);
        return a;
    }

    /**
     * measure with EXACTLY specs followed by layout gives every view real bounds, which checks
     * such as card.getHeight() > 0 and the search for carousel children rely on. Returning the
     * activity allows chains such as layout(a).drawer.
     */
    private static IndexActivity layout(IndexActivity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return a;
    }

    /** Draws the window once, as a frame on the screen would; the drawer slides only while drawn. */
    private boolean drawn(IndexActivity a) {
        // The method always returns true so it can lead an && inside a waitFor condition, drawing
        // once on every check.
        if (frame == null) frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        a.getWindow().getDecorView().draw(frame);
        return true;
    }

    /**
     * Depth-first search that returns the first TextView whose text contains the string, so a
     * partial match is enough; null when nothing matches. When a child holds a match, that child
     * is searched a second time to return the hit.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (byText(((ViewGroup) v).getChildAt(i), text) != null) return byText(((ViewGroup) v).getChildAt(i), text);
        return null;
    }

    /** The text's nearest ancestor that listens for clicks: where the user taps it. */
    private static View cell(View root, String text) {
        // If the text is absent, byText returns null and the loop fails with a
        // NullPointerException rather than an assertion message.
        View v = byText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    private static View tap(View root, String text) {
        View v = cell(root, text);
        // Returns the clicked view so a test can watch it afterwards, as with the download card
        // that hides and later reappears.
        v.performClick();
        return v;
    }

    private static String dialogText(String text) {
        // Returns the whole text of the view that contains the marker, not only the marker, so
        // texts from two dialogs can be compared. The dialog is then dismissed so the next lookup
        // finds a newer one.
        String shown = ((TextView) byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)).getText().toString();
        ShadowDialog.getLatestDialog().dismiss();
        return shown;
    }

    private static String title(GridView grid, int i) {
        return ((ActionButton) grid.getAdapter().getItem(i)).getTitle();
    }

    private static Intent next(IndexActivity a) {
        // Each call takes one intent off the shadow's queue, so clicks and next calls must occur
        // in the same order.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void pullHome(IndexActivity a) {
        // The SwipeRefreshLayout is found two parents above index_main, the same lookup the load
        // test uses for the refresh view.
        pull((SwipeRefreshLayout) a.findViewById(R.id.index_main).getParent().getParent());
    }


    private static boolean key(IndexActivity a, int code) {
        // The event goes straight to onKeyDown, and the result is whether the activity handled the
        // key.
        return a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static void allowPictures() {
        // Must run before launch; without the "showRandomACGNPic" flag the picture block is
        // absent, as the first test's assertNull checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit().putBoolean("showRandomACGNPic", true).commit();
    }

    @Test
    public void homeBlocksLoadAndRefresh() throws Exception {
        // The date is fixed before launch. Festival 1 gets a video URL and ratio so that its play
        // button can appear later in this test.
        System.setProperty("standin.date", "10-01");
        JsonObject festival = StandInServer.db.getAsJsonArray("festivals").get(1).getAsJsonObject();
        festival.addProperty("videoUrl", "http://file.app-site.example/festival/national.mp4");
        festival.addProperty("videoRatio", 0.5625);
        IndexActivity a = launch(new Intent(Intent.ACTION_MAIN));
        View root = a.getWindow().getDecorView();
        assertNull(a.findViewById(R.id.indexblock_booru_image));
        GridView grid = (GridView) a.findViewById(R.id.index_grid_icon);
        // The server's button list fills the grid with five entries.
        waitFor(() -> grid.getAdapter().getCount() == 5);
        ViewPager carousel = (ViewPager) a.findViewById(R.id.index_header_scroll);
        assertEquals(2, carousel.getAdapter().getCount());
        waitFor(() -> carousel.getCurrentItem() == 1);
        waitFor(() -> byText(root, "需要下载9个文件") != null && byText(root, "国庆节") != null);
        assertNotNull(byText(root, "缺少Play商店"));
        waitFor(() -> byText(root, "可连接到Google") != null);
        assertEquals("2", ((TextView) a.findViewById(R.id.indexblock_preview_version_new)).getText().toString());

        a.findViewById(R.id.indexblock_preview_version_download).performClick();
        assertTrue(next(a).getDataString().startsWith("https://api.app-site.example/statics/misc/previewversion/app.apk?"));
        a.findViewById(R.id.indexblock_festival_download).performClick();
        assertEquals("http://file.app-site.example/festival/national.apk", next(a).getDataString());
        waitFor(() -> a.findViewById(R.id.indexblock_festival_play).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.indexblock_festival_play).performClick();
        // Without wifi, tapping play shows this toast and starts no video.
        assertEquals("你需要连接到wifi才允许播放此视频", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.indexblock_google_check_solution).performClick();
        assertTrue(next(a).getStringExtra("url").contains("fixAndroidGoogleFrame?model="));
        layout(a);
        // The carousel children exist only after layout; the page whose content description
        // matches is clicked and opens ArticleActivity.
        for (int i = 0; i < carousel.getChildCount(); i++)
            if ("新手指南".equals(carousel.getChildAt(i).getContentDescription())) carousel.getChildAt(i).performClick();
        assertEquals(ArticleActivity.class.getName(), next(a).getComponent().getClassName());

        // Tapping the card starts the nine downloads; the card then shows the completion text and
        // hides itself.
        View card = tap(root, "需要下载9个文件");
        waitFor(() -> byText(root, "完成所有操作") != null);
        waitFor(() -> card.getVisibility() == View.GONE);

        View refresh = (View) a.findViewById(R.id.index_main).getParent().getParent();
        // A touch down on the carousel disables the enclosing refresh layout so a horizontal swipe
        // cannot start a pull; a cancel enables it again.
        carousel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(refresh.isEnabled());
        carousel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertTrue(refresh.isEnabled());

        // Changes made before the refresh: preview versionCode becomes 1, so no newer build is
        // offered; the carousel loses its second page; the festival loses appUrl, hiding its
        // download button; extra file 0 is renamed, so one file is needed again.
        StandInServer.db.getAsJsonObject("previewVersion").addProperty("versionCode", 1);
        StandInServer.db.getAsJsonArray("carousel").remove(1);
        festival.remove("appUrl");
        StandInServer.db.getAsJsonArray("extraFiles").get(0).getAsJsonObject().addProperty("filename", "sky_new.png");
        pullHome(a);
        waitFor(() -> carousel.getAdapter().getCount() == 1);
        waitFor(() -> a.findViewById(R.id.indexblock_festival_download).getVisibility() == View.GONE);
        waitFor(() -> byText(root, "需要下载1个文件") != null);
        layout(a);
        // The card hidden by the finished download comes back with a real height once there is
        // work again.
        assertTrue(card.getHeight() > 0);
        a.findViewById(R.id.indexblock_preview_version_download).performClick();
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appMarketListActionStartsOnTheDownloadTab() throws Exception {
        // The "AppMarketList" action opens the pager on page 2, and the toolbar shows search and
        // update check.
        IndexActivity a = launch(new Intent().putExtra("action", "AppMarketList"));
        assertEquals(2, a.mainPager.getCurrentItem());
        assertEquals("GooglePlay上的ACG", a.getTitle().toString());
        assertTrue(a.toolbar.getMenu().findItem(R.id.search).isVisible());
        assertTrue(a.toolbar.getMenu().findItem(R.id.checkUpdate).isVisible());
    }

    @Test
    public void serverButtonsMergeIntoTheTable() throws Exception {
        IndexActivity a = launch(new Intent(Intent.ACTION_MAIN));
        GridView grid = (GridView) a.findViewById(R.id.index_grid_icon);
        waitFor(() -> grid.getAdapter().getCount() == 5);
        // Server edits: a copy of entry 0 is appended with id 7 and a new title, entry 1 is
        // removed, and entry 0 is renamed. After the refresh the first cell still shows its stored
        // title, the new entry appears at position 3, and the table holds five rows.
        JsonArray buttons = StandInServer.db.getAsJsonArray("actionButtons");
        JsonObject added = buttons.get(0).getAsJsonObject().deepCopy();
        added.addProperty("id", 7);
        added.addProperty("title", "实验室");
        buttons.add(added);
        buttons.remove(1);
        buttons.get(0).getAsJsonObject().addProperty("title", "文章列表");
        pullHome(a);
        waitFor(() -> grid.getAdapter().getCount() == 5 && "实验室".equals(title(grid, 3)));
        String[] shown = {"文章", "300英雄", "轻 Google Play", "实验室", "更多"};
        for (int i = 0; i < shown.length; i++) assertEquals(shown[i], title(grid, i));
        assertEquals(5, ActionButtonDao.queryAll(a).getCount());
    }

    @Test
    public void failedAnswersKeepTheLastPictureAndShowOnTheCard() throws Exception {
        allowPictures();
        IndexActivity a = launch(new Intent(Intent.ACTION_MAIN));
        View root = a.getWindow().getDecorView(), info = a.findViewById(R.id.indexblock_booru_info);
        waitFor(() -> info.isEnabled() && byText(root, "需要下载9个文件") != null);
        info.performClick();
        String shown = dialogText("[原图md5]");
        // Removing every picture's source and the whole extraFiles list makes the refresh fail,
        // and the error text appears on the card.
        for (JsonElement picture : StandInServer.db.getAsJsonArray("pictures")) picture.getAsJsonObject().remove("source");
        StandInServer.db.remove("extraFiles");
        pullHome(a);
        waitFor(() -> byText(root, "和服务器比对补充内容时出错") != null);
        // A second of pending work is allowed to run before the info button is checked again. The
        // dialog must then show the same text as before the failed refresh.
        settle(1000);
        waitFor(info::isEnabled);
        info.performClick();
        assertEquals(shown, dialogText("[原图md5]"));
    }

    @Test
    public void gridButtonsRunTheirActionsAndMakeShortcuts() throws Exception {
        JsonArray buttons = StandInServer.db.getAsJsonArray("actionButtons");
        // Each row supplies id, title, action, enableway and enabletarget, in that order, to a
        // copy of entry 0. The second row's target is an apk URL, so tapping it shows a dialog
        // whose positive button (-1) opens that URL.
        for (String[] b : new String[][]{{"6", "游戏/应用", "AppMarketList", "1", ""}, {"8", "全景影院", "HoloCinema", "2", "http://file.app-site.example/holo.apk"}}) {
            JsonObject o = buttons.get(0).getAsJsonObject().deepCopy();
            for (int i = 0; i < 5; i++) o.addProperty(new String[]{"id", "title", "action", "enableway", "enabletarget"}[i], b[i]);
            buttons.add(o);
        }
        IndexActivity a = launch(new Intent(Intent.ACTION_MAIN));
        GridView grid = (GridView) a.findViewById(R.id.index_grid_icon);
        waitFor(() -> grid.getAdapter().getCount() == 7);
        layout(a);
        tap(grid, "全景影院");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        // Runs the work the dialog click posted to the main looper, so the started intent is
        // present before next reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("http://file.app-site.example/holo.apk", next(a).getDataString());
        tap(grid, "游戏/应用");
        assertEquals(2, a.mainPager.getCurrentItem());
        // Returns to page 1 so that the move to page 2 caused by the "更多" result can be seen.
        a.mainPager.setCurrentItem(1);
        tap(grid, "更多");
        ShadowActivity.IntentForResult forResult = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(IndexActionButtonActivity.class.getName(), forResult.intent.getComponent().getClassName());
        // The result carries action "AppMarketList", and the activity acts on it as it would on a
        // launch intent with that action.
        shadowOf(a).receiveResult(forResult.intent, 1, new Intent().putExtra("action", "AppMarketList"));
        assertEquals(2, a.mainPager.getCurrentItem());

        // The long click is made only after the first button's icon has loaded. It broadcasts
        // INSTALL_SHORTCUT with an intent to LauncherIconActivity that carries action
        // "ArticleList".
        waitFor(() -> ((ActionButton) grid.getAdapter().getItem(0)).getDrawable() != null);
        cell(layout(a).findViewById(R.id.index_grid_icon), "文章").performLongClick();
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(sent.size() - 1).getAction());
        Intent launcher = sent.get(sent.size() - 1).getParcelableExtra("android.intent.extra.shortcut.INTENT");
        assertEquals(LauncherIconActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals("ArticleList", launcher.getStringExtra("action"));
    }

    @Test
    public void randomPictureCyclesOpensLargeAndDownloads() throws Exception {
        FileUtils.init(RuntimeEnvironment.getApplication()); // this test's folders, not an earlier test's
        allowPictures();
        // Storage write permission is granted before the download click sends a request to
        // DownloadManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IndexActivity a = launch(new Intent(Intent.ACTION_MAIN));
        View info = a.findViewById(R.id.indexblock_booru_info);
        waitFor(info::isEnabled);
        info.performClick();
        String first = dialogText("[原图md5]");
        // Tapping the image loads another picture; info stays disabled until the load ends, and
        // the new details differ from the first.
        a.findViewById(R.id.indexblock_booru_image).performClick();
        assertFalse(info.isEnabled());
        waitFor(info::isEnabled);
        info.performClick();
        assertNotEquals(first, dialogText("[原图md5]"));

        a.findViewById(R.id.indexblock_booru_download).performClick();
        DownloadManager dm = (DownloadManager) a.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString().startsWith("http://picture-host.example/image/"));
        a.findViewById(R.id.indexblock_booru_share).performClick();
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the app picked in the chooser gets a content URI to the picture, which it can open
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertNotNull(BitmapFactory.decodeStream(a.getContentResolver().openInputStream(stream)));

        // The large view is added as the last child of replaceLayout and shows progress or a
        // decoding message; back removes it.
        a.findViewById(R.id.indexblock_booru_view_large).performClick();
        assertEquals(View.VISIBLE, a.replaceLayout.getVisibility());
        ViewGroup viewer = (ViewGroup) a.replaceLayout.getChildAt(a.replaceLayout.getChildCount() - 1);
        waitFor(() -> byText(viewer, "%") != null || byText(viewer, "正在解码") != null);
        key(a, KeyEvent.KEYCODE_BACK);
        waitFor(() -> viewer.getParent() == null);
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        IndexActivity a = launch(new Intent(Intent.ACTION_MAIN));
        // The menu key opens the drawer, which only slides while the window is drawn, so drawn
        // runs on every check.
        key(a, KeyEvent.KEYCODE_MENU);
        waitFor(() -> drawn(a) && a.drawer.isDrawerOpen());
        View list = layout(a).drawer.getRecyclerView();
        // Each pair holds the item text and the expected action, data string or component class;
        // the check accepts any of the three.
        String[][] items = {{"扫一扫", "com.dtr.zxing.activity.CaptureActivity"}, {"下载管理器", "android.intent.action.VIEW_DOWNLOADS"},
                {"功能", IndexActionButtonActivity.class.getName()}, {"设置", SettingsActivity.class.getName()},
                {"询问与反馈", "http://jq.qq.com/?_wv=1027&k=GROUP_KEY"}, {"关于", AboutActivity.class.getName()}};
        for (String[] item : items) {
            tap(list, item[0]);
            Intent started = next(a);
            assertTrue(item[0], item[1].equals(started.getAction()) || item[1].equals(started.getDataString())
                    || started.getComponent() != null && item[1].equals(started.getComponent().getClassName()));
        }
        tap(list, "游戏/应用");
        assertEquals(2, a.mainPager.getCurrentItem());
        tap(list, "主页");
        assertEquals(1, a.mainPager.getCurrentItem());

        // A file placed in the cache directory must be gone after "清理缓存", which also shows a
        // dialog.
        File cached = new File(a.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        tap(list, "清理缓存");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(cached.exists());
        assertTrue(exits(() -> tap(list, "退出")));
        assertTrue(a.isFinishing());
    }

    @Test
    public void headerLogoTapsLoginButtonAndLogout() throws Exception {
        IndexActivity a = launch(new Intent(Intent.ACTION_MAIN));
        // The first logo tap plays one sound and adds a child to headerContainer. Twenty more taps
        // play another sound and hide the logo.
        int before = a.headerContainer.getChildCount();
        a.logoView.performClick();
        assertTrue(shadowOf(IndexActivity.soundPool).wasResourcePlayed(R.raw.miao_01_048));
        assertEquals(before + 1, a.headerContainer.getChildCount());
        for (int i = 1; i <= 20; i++) a.logoView.performClick();
        assertTrue(shadowOf(IndexActivity.soundPool).wasResourcePlayed(R.raw.miao_01_098));
        waitFor(() -> a.logoView.getVisibility() == View.GONE);

        // The login button stays INVISIBLE until a long press on the logo. Tapping it starts
        // LoginActivity and hides it again.
        assertEquals(View.INVISIBLE, a.loginButton.getVisibility());
        a.logoView.performLongClick();
        waitFor(() -> a.loginButton.getVisibility() == View.VISIBLE);
        a.loginButton.performClick();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(View.INVISIBLE, a.loginButton.getVisibility());

        // logged in as LoginActivity does it, then back on this screen
        ApiClient.getInstance().clientLogin("tester@example.com", StandInServer.code("tester@example.com"), new CallBack<Register2ORLoginReceiveModel>() {
            public void onResponse(Register2ORLoginReceiveModel model) {
                AccountManager.getInstance().setUserInfo(model.getUser().getData().getUsername(), model.getUser().getData().getEmail());
                AccountManager.getInstance().setAuth(model.getUser().getData().getSession());
                ApiClient.session = AccountManager.getInstance().getAuth();
            }

            public void onError(okhttp3.Response response, Exception e) {}

            public void onCache() {}
        });
        waitFor(AccountManager.getInstance()::isLoggedIn);
        // Pause and resume make the screen read the account again: the title becomes the user name
        // and the button offers logout, which clears the login and restores the title and button.
        controller.pause().resume();
        waitFor(() -> "tester".contentEquals(a.getTitle()));
        assertEquals("登出", a.loginButton.getText().toString());
        assertEquals(View.VISIBLE, a.loginButton.getVisibility());
        a.loginButton.performClick();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("您已登出", ShadowToast.getTextOfLatestToast());
        assertEquals("萌萌安卓", a.getTitle().toString());
        assertEquals("登录/注册", a.loginButton.getText().toString());
    }

    @Test
    public void backClosesLayersThenExitsOnASecondPress() throws Exception {
        // Back closes the drawer, then the expanded search, then moves page 2 to 1. On the home
        // page the first back only shows a toast.
        IndexActivity a = launch(new Intent(Intent.ACTION_MAIN));
        key(a, KeyEvent.KEYCODE_MENU);
        waitFor(() -> drawn(a) && a.drawer.isDrawerOpen());
        key(a, KeyEvent.KEYCODE_BACK);
        waitFor(() -> drawn(a) && !a.drawer.isDrawerOpen());

        a.mainPager.setCurrentItem(2);
        MenuItem search = a.toolbar.getMenu().findItem(R.id.search);
        assertTrue(search.expandActionView());
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(search.isActionViewExpanded());
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(1, a.mainPager.getCurrentItem());

        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Timing: after 2.1 s a second back does not exit and counts as a new first press. A back
        // 1.5 s later exits, so the allowed gap is longer than 1.5 s and shorter than 2.1 s.
        settle(2100);
        assertFalse(exits(() -> key(a, KeyEvent.KEYCODE_BACK)));
        settle(1500);
        assertTrue(exits(() -> key(a, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void gamepadShouldersMoveBetweenTabs() throws Exception {
        IndexActivity a = launch(new Intent(Intent.ACTION_MAIN));
        ViewPager inner = (ViewPager) a.mainTabPages.get(2).getView();
        int l1 = KeyEvent.KEYCODE_BUTTON_L1, r1 = KeyEvent.KEYCODE_BUTTON_R1;
        // Each row is {key, expected outer page, expected inner page}. L1 on page 0 stays put, R1
        // steps to 1 then 2, and R1 on the last tab moves the inner pager to 1. L1 first moves the
        // inner pager back to 0 and only then the outer pager to 1.
        int[][] steps = {{l1, 0, 0}, {r1, 1, 0}, {r1, 2, 0}, {r1, 2, 1}, {l1, 2, 0}, {l1, 1, 0}};
        for (int[] step : steps) {
            a.onKeyUp(step[0], new KeyEvent(0, 0, KeyEvent.ACTION_UP, step[0], 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD));
            assertEquals(step[1], a.mainPager.getCurrentItem());
            assertEquals(step[2], inner.getCurrentItem());
        }
    }

    @Test
    public void changeLogShowsOnceAfterAnUpdate() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        assertNull(ShadowDialog.getLatestDialog());
        // A stored last_version_code of 99 that differs from the current one makes the next launch
        // show the change log and store the current code. The third launch shows no further
        // dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("MeldeMex", 0).edit().putInt("last_version_code", 99).commit();
        launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(SystemUtils.getVersionCode(), RuntimeEnvironment.getApplication().getSharedPreferences("MeldeMex", 0).getInt("last_version_code", 0));
        ShadowDialog.getLatestDialog().dismiss();
        int shown = ShadowDialog.getShownDialogs().size();
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
