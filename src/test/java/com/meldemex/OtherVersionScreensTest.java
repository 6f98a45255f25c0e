/*
 * Robolectric tests for activities that only an explicit intent starts; each is launched through
 * start with data from StandInServer.db. setUpOnce fills BaseActivity's static settings and
 * preference objects, sets up the file folders and image loader, and sets firstLaunch false, so
 * these screens find that setup done without going through the index. touch and drag send
 * synthetic gestures, and shownDialog waits for the library Dialog a screen shows before its
 * buttons are clicked.
 */
package com.meldemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldemex.app.SettingsPrefs;
import com.meldemex.standin.StandInServer;
import com.rey.material.app.Dialog;
import com.yalantis.pulltorefresh.library.PullToRefreshView;
import com.zzt.kugoulayout.KugouLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

/** The screens of other versions that only an explicit intent starts (issue 20). */
public class OtherVersionScreensTest extends StandInTest {
    /**
     * The application context used for preferences and setup in every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUpOnce() {
        // What BaseActivity.initOnFirstLaunch sets up once per process.
        BaseActivity.firstLaunch = false;
        BaseActivity.settings = new SettingsPrefs(app);
        BaseActivity.prefs = app.getSharedPreferences("MeldeMex", 0);
        // Made after prefs because the editor comes from it; tests write favorites through this
        // editor.
        BaseActivity.prefsEditor = BaseActivity.prefs.edit();
        FileUtils.init(app);
        DisplayUtils.initImageLoader(app);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }


    private static void touch(View view, int action, float x, float y) {
        // Uses the current uptime for both down and event time, so the events carry the same clock
        // as the rest of the run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Down, a move to the midpoint, a move to the end and up, all at one y, give the view a
     * horizontal path instead of a single jump.
     */
    private static void drag(View view, float fromX, float y, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, y);
        touch(view, MotionEvent.ACTION_UP, toX, y);
    }

    private static Dialog shownDialog() throws Exception {
        // Waits until the newest dialog is the library Dialog and showing; earlier dialogs would
        // otherwise satisfy a plain lookup.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog && ShadowDialog.getLatestDialog().isShowing());
        return (Dialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startUpShowsTheVersionsPassesOnToTheIndexAndBackExits() throws Exception {
        final StartUpActivity screen = start(StartUpActivity.class, new Intent());
        assertEquals("当前版本：4", text(screen, R.id.text_version));
        assertEquals("系统SDK版本：35", text(screen, R.id.text_sdk));
        // The screen finishes by itself after starting IndexActivity; a back press on it then
        // exits.
        waitFor(screen::isFinishing);
        assertEquals(IndexActivity.class.getName(), next(screen).getComponent().getClassName());
        assertTrue(exits(() -> screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
    }

    @Test
    public void startUpOffersTheUpgradeOfANewerVersionAndForcesItForANewerApi() throws Exception {
        // A server version of 2 makes the screen offer an upgrade. The negative button continues
        // to the index, while the positive button opens the download page and exits.
        StandInServer.db.getAsJsonObject("version").addProperty("version", 2);
        final StartUpActivity ignoring = start(StartUpActivity.class, new Intent());
        shownDialog().findViewById(Dialog.ACTION_NEGATIVE).performClick();
        waitFor(() -> shadowOf(ignoring).peekNextStartedActivity() != null);
        assertEquals(IndexActivity.class.getName(), next(ignoring).getComponent().getClassName());

        final StartUpActivity upgrading = start(StartUpActivity.class, new Intent());
        final Dialog offer = shownDialog();
        assertTrue(exits(() -> offer.findViewById(Dialog.ACTION_POSITIVE).performClick()));
        assertEquals("https://api.app.example/client/download.php?from=androidclient&version=1", next(upgrading).getDataString());

        // A newer apiVersion makes the offer mandatory, so the dialog cannot be cancelled and its
        // negative button exits. ShadowDialog.reset keeps shownDialog from returning the previous
        // dialog.
        StandInServer.db.getAsJsonObject("version").addProperty("apiVersion", 6);
        ShadowDialog.reset();
        start(StartUpActivity.class, new Intent());
        final Dialog forced = shownDialog();
        assertFalse(shadowOf(forced).isCancelable());
        assertTrue(exits(() -> forced.findViewById(Dialog.ACTION_NEGATIVE).performClick()));
    }

    @Test
    public void favoritesListSwipesAwayAndOpensTheApp() throws Exception {
        // Two saved favorites; the list shows "com.example.camera" first.
        BaseActivity.prefsEditor.putStringSet("favorites", new HashSet<>(Arrays.asList("com.example.notes", "com.example.camera"))).commit();
        FavoriteAppActivity screen = start(FavoriteAppActivity.class, new Intent());
        final ListView list = (ListView) screen.findViewById(R.id.enhanced_listView);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        assertEquals("com.example.camera", list.getItemAtPosition(0));
        View row = list.getChildAt(0);
        // A drag across nearly the whole width of the first row removes it from the list and from
        // the saved set. A click on the remaining row opens its detail page.
        drag(list, 5, row.getTop() + row.getHeight() / 2f, list.getWidth() - 5);
        waitFor(() -> list.getCount() == 1);
        assertEquals(new HashSet<>(Arrays.asList("com.example.notes")), app.getSharedPreferences("MeldeMex", 0).getStringSet("favorites", null));
        shadowOf(list).performItemClick(0);
        Intent detail = next(screen);
        assertEquals(GoogleAppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.notes", detail.getStringExtra("app_id"));
    }

    @Test
    public void reviewPageLoadsTheForumOfThePackageAndItsCommentForm() throws Exception {
        AppReviewActivity screen = start(AppReviewActivity.class, new Intent().putExtra("package", "com.example.notes"));
        WebView web = (WebView) screen.findViewById(R.id.reply_webView);
        // The loaded page is chosen by the package extra; the forum button loads the reply form
        // for the same package.
        assertEquals("http://api.appstore.example/client/get_app_forum_reply.php?package=com.example.notes", shadowOf(web).getLastLoadedUrl());
        screen.findViewById(R.id.forum_button).performClick();
        assertEquals("http://api.appstore.example/client/post_app_forum_reply.php?package=com.example.notes", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void screenshotPagerOpensAtTheGivenPosition() throws Exception {
        String[] urls = new String[3];
        for (int i = 0; i < 3; i++) urls[i] = "http://www.appstore.example/file/images/com.example.weather/shot" + i + ".png";
        // Position 2 of three URLs opens the last page, and the subtitle counts from 1, giving
        // "3/3".
        final AppScreenshotActivity screen = start(AppScreenshotActivity.class, new Intent().putExtra("ScreenShotUrls", urls).putExtra("position", 2));
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", screen.getSupportActionBar().getSubtitle());
        waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable() != null);
        pager.setCurrentItem(0);
        assertEquals("1/3", screen.getSupportActionBar().getSubtitle());
    }

    @Test
    public void trendListLoadsRefreshesAndOpensTheApp() throws Exception {
        TrendActivity screen = start(TrendActivity.class, new Intent());
        final ListView list = screen.listView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("Pocket Notes", list.getAdapter().getItem(0));
        StandInServer.db.getAsJsonArray("apps").get(0).getAsJsonObject().addProperty("title", "Pocket Notes 2");
        PullToRefreshView refresh = screen.refreshView;
        refresh.setRefreshing(true);
        ((PullToRefreshView.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitFor(() -> "Pocket Notes 2".equals(list.getAdapter().getItem(0)));
        assertFalse(refresh.isRefreshing());
        shadowOf(list).performItemClick(1);
        Intent detail = next(screen);
        assertEquals(GoogleAppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.camera", detail.getStringExtra("app_id"));
    }

    @Test
    public void hnyShowsItsFullScreenPlaceholder() {
        HNYActivity screen = start(HNYActivity.class, new Intent());
        assertEquals("星象馆", text(screen, R.id.hny_title));
        // The window is full screen, the action bar is hidden, and the subtitle sits below
        // hny_divider.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(screen.getSupportActionBar().isShowing());
        assertEquals(R.id.hny_divider, ((RelativeLayout.LayoutParams) screen.subtitleView.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
        assertTrue(screen.subtitleView.getText().toString().startsWith("场馆建设中"));
    }

    @Test
    public void playAppInfoFillsFromTheStandInPicksSubmitsAndOpensScreenshots() throws Exception {
        final PlayAppInfoActivity screen = start(PlayAppInfoActivity.class,
                new Intent().setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.weather")));
        waitFor(() -> text(screen, R.id.app_name_textview).equals("Sky Weather"));
        String info = text(screen, R.id.app_description);
        assertTrue(info, info.contains("Cloud Nine") && info.contains("2024-02-27") && info.contains("5.0及以上"));
        assertTrue(screen.testPackageButton.isEnabled() && screen.markAcgButton.isEnabled());
        assertEquals("天气", screen.tipView.getText().toString());
        waitFor(() -> ((ImageView) screen.findViewById(R.id.app_icon)).getDrawable() != null);

        // Toasts expected in order: the first pick succeeds, a second pick is refused, then check
        // and submit. Each click waits for its toast before the next.
        String[] toasts = {"申请成功,已有1人申请收录", "你已经申请过收录此应用", "已有1人申请收录,等待审核", "已提交,正在准备测试包"};
        int[] buttons = {R.id.pick_button, R.id.pick_button, R.id.check_button, R.id.submit_button};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            final String toast = toasts[i];
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(screen.pickDialog.isShowing() || screen.submitDialog.isShowing());

        Gallery gallery = (Gallery) screen.findViewById(R.id.screenshot_gallery);
        assertEquals(2, gallery.getAdapter().getCount());
        // Item 1 opens AppScreenshotActivity at position 1 with the gallery's URLs, whose file
        // names are 32 hex digits.
        gallery.performItemClick(null, 1, 1);
        Intent shots = next(screen);
        assertEquals(AppScreenshotActivity.class.getName(), shots.getComponent().getClassName());
        assertEquals(1, shots.getIntExtra("position", 0));
        assertTrue(shots.getStringArrayExtra("ScreenShotUrls")[1].matches("http://www\\.appstore\\.example/file/images/com\\.example\\.weather/[0-9a-f]{32}\\.png"));

        // The guide: the page sits in a layout that a drag to the right swings away, closing the screen.
        KugouLayout guide = (KugouLayout) ((ViewGroup) screen.getWindow().getDecorView()).getChildAt(0);
        drag(guide, 5, 60, guide.getWidth() - 5);
        // The drag to the right must finish the screen.
        waitFor(screen::isFinishing);
    }

    @Test
    public void playAppInfoShowsACollectedAppAndExitsForAnUnknownOne() throws Exception {
        // For a package that is already collected, check shows the collected button and a toast
        // and disables markAcg; the collected button then opens its detail page.
        final PlayAppInfoActivity collected = start(PlayAppInfoActivity.class, new Intent().putExtra("info_package", "com.example.notes"));
        waitFor(() -> text(collected, R.id.app_name_textview).equals("Pocket Notes"));
        collected.findViewById(R.id.check_button).performClick();
        waitFor(() -> collected.collectedButton.getVisibility() == View.VISIBLE);
        assertEquals("应用已经被我们收录了", ShadowToast.getTextOfLatestToast());
        assertFalse(collected.markAcgButton.isEnabled());
        collected.collectedButton.performClick();
        assertEquals("com.example.notes", next(collected).getStringExtra("app_id"));

        final PlayAppInfoActivity unknown = start(PlayAppInfoActivity.class, new Intent().putExtra("info_package", "com.example.none"));
        // An unknown package shows a dialog, and its positive button finishes the screen.
        shownDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
        assertTrue(unknown.isFinishing());
    }
}
