/*
 * Exercises the custom app detail screen against the seeded data in StandInServer.db: what the
 * page shows, opening by id extra or by share link, and the download flow. Until the
 * unsafedownload protocol is accepted, a download first goes through ReadProtocolActivity. After
 * that it raises the app's downloadtime, writes a custom_app_download_log row, and either queues a
 * DownloadManager request or starts a view intent, depending on the app and on useDownloadManager.
 * seedApp edits the shared JSON in place, so tests can add fields before the page loads.
 */
package com.meldemex;

import static com.meldemex.ArticlesTest.next;
import static com.meldemex.ArticlesTest.shared;
import static com.meldemex.ArticlesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.meldemex.database.AppDatabaseHelper;
import com.meldemex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CustomAppTest extends StandInTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reuses ArticlesTest's reset and grants external storage write permission, so the download
     * steps run with it granted.
     */
    @Before
    public void freshApp() {
        new ArticlesTest().freshApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Ids are 1-based over the customApps array, so id 1 is element 0. An id past the end throws
     * IndexOutOfBoundsException.
     */
    static JsonObject seedApp(int id) {
        return StandInServer.db.getAsJsonArray("customApps").get(id - 1).getAsJsonObject();
    }

    /**
     * The tests poll this count with waitFor rather than reading it once right after the tap.
     */
    static int downloads(int id) {
        return seedApp(id).get("downloadtime").getAsInt();
    }

    /**
     * The title matching is taken as the sign that the app's details have loaded.
     */
    static CustomAppDetailActivity open(Intent intent, String title) throws Exception {
        CustomAppDetailActivity a = start(CustomAppDetailActivity.class, intent);
        waitFor(() -> text(a.contentLayout, R.id.app_title).equals(title));
        return a;
    }

    /** Taps the download button and the dialog's 下载. */
    static void download(CustomAppDetailActivity a) {
        // The positive button is taken from the latest dialog, so this relies on the tap opening
        // an AlertDialog at once. Idling the looper afterwards runs the work it posts.
        a.findViewById(R.id.floatDownloadButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A video url is added to app 2 before opening so the video button has something to play. With
     * this url, the button starts FFmpegActivity with the url as its path extra.
     */
    @Test
    public void thePageShowsTheAppExpandsScreenshotsPlaysItsVideoAndShares() throws Exception {
        seedApp(2).addProperty("videourl", "http://media.appmarket.example/video/2.mp4");
        CustomAppDetailActivity a = open(new Intent("CustomAppDetail").putExtra("appId", 2), "萌萌计算器");
        assertEquals("萌化 ", text(a.contentLayout, R.id.app_type));
        assertEquals("此内容由 作者 提供", text(a.contentLayout, R.id.app_provider));
        a.findViewById(R.id.app_more_info).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.app_more_detail).getVisibility());
        assertEquals("org.example.moecalc", text(a.contentLayout, R.id.app_package_name));

        RecyclerView shots = (RecyclerView) a.findViewById(R.id.app_screenshots);
        waitFor(() -> shots.getChildCount() == 1);
        shots.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, a.replaceLayout.getVisibility());
        assertTrue(a.replaceLayout.getChildAt(0) instanceof ViewPager);
        // While the screenshot pager is shown, back must be consumed and must hide replaceLayout
        // instead of finishing.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(() -> a.replaceLayout.getVisibility() == View.GONE);

        a.findViewById(R.id.floatVideoButton).performClick();
        Intent video = next(a);
        assertEquals(FFmpegActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://media.appmarket.example/video/2.mp4", video.getStringExtra("path"));
        assertEquals("https://appmarket.example/ChoiceApp/detail/id/2 #萌萌计算器", shared(a, R.id.menu_share));
    }

    /**
     * A share link is read for its id. An id extra of 0, or a link that ends before the id,
     * finishes with the same toast. ShadowToast.reset between the two cases makes the second check
     * see a new toast.
     */
    @Test
    public void theShareLinkOpensItsAppAndAMissingIdCloses() throws Exception {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://appmarket.example/ChoiceApp/detail/id/3")), "Star Quest 汉化版");
        assertTrue(start(CustomAppDetailActivity.class, new Intent().putExtra("appId", 0)).isFinishing());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertTrue(start(CustomAppDetailActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://appmarket.example/ChoiceApp/detail/"))).isFinishing());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());

        // With this url the video button starts a screen with a url extra rather than
        // FFmpegActivity.
        seedApp(1).addProperty("videourl", "https://videos.example/1.mp4");
        CustomAppDetailActivity other = open(new Intent().putExtra("appId", 1), "Offline Maps");
        other.findViewById(R.id.floatVideoButton).performClick();
        assertEquals("https://videos.example/1.mp4", next(other).getStringExtra("url"));
    }

    /**
     * First download: no protocol has been accepted, so the screen starts ReadProtocolActivity for
     * a result with request code 66 and the protocol name. The protocol screen finishes only once
     * the input holds the full phrase. Its result is delivered by hand with receiveResult, and
     * then downloadtime rises and DownloadManager gets the package url.
     */
    @Test
    public void downloadAsksForTheProtocolOnceThenCountsLogsAndHandsItToDownloadManager() throws Exception {
        CustomAppDetailActivity a = open(new Intent().putExtra("appId", 2), "萌萌计算器");
        download(a);
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(66, ask.requestCode);
        assertEquals("unsafedownload", ask.intent.getStringExtra("name"));

        ReadProtocolActivity protocol = start(ReadProtocolActivity.class, ask.intent);
        WebView page = (WebView) protocol.findViewById(R.id.webview);
        assertEquals("https://api.protocol-host.example/UserProtocol/displayProtocolContent?name=unsafedownload", shadowOf(page).getLastLoadedUrl());
        EditText input = (EditText) protocol.findViewById(R.id.input);
        input.setText("我已阅读");
        // A partial phrase leaves the screen open.
        assertFalse(protocol.isFinishing());
        input.setText("我已阅读并同意上方内容");
        assertTrue(protocol.isFinishing());

        shadowOf(a).receiveResult(ask.intent, shadowOf(protocol).getResultCode(), shadowOf(protocol).getResultIntent());
        waitFor(() -> downloads(2) == 2);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://data.appmarket.example/statics/customapp/2/file.package", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        // Second download: open cursor windows are counted before and after, so a log query left
        // open fails the test. No protocol screen appears, the count reaches 3, a second request
        // is queued, and the log still holds a single row for app 2.
        long open = openCursorWindows();
        download(a);
        assertEquals("the log's cursors are closed", open, openCursorWindows());
        assertNull("accepted once, not asked again", shadowOf(a).getNextStartedActivityForResult());
        waitFor(() -> downloads(2) == 3);
        assertEquals(2, shadowOf(dm).getRequestCount());
        Cursor log = AppDatabaseHelper.getInstance(a).getReadableDatabase()
                .rawQuery("SELECT title FROM custom_app_download_log WHERE aid=?", new String[]{"2"});
        assertEquals(1, log.getCount());
        log.moveToFirst();
        assertEquals("萌萌计算器", log.getString(0));
        log.close();
    }

    /**
     * versioncode 0 is set on app 1 before its page loads. Results -1 and 0 only toast; result 1
     * starts a view intent with the package url, and downloadtime reaches 4.
     */
    @Test
    public void downloadRulesFollowTheProtocolAnswerAndTheAppsKind() throws Exception {
        seedApp(1).addProperty("versioncode", 0);
        CustomAppDetailActivity a = open(new Intent().putExtra("appId", 1), "Offline Maps");
        download(a);
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        // Each answer is sent with result code 66 and a result extra: -1 is rejected as a bad
        // parameter, 0 cancels, and 1 accepts.
        shadowOf(a).receiveResult(ask, 66, new Intent().putExtra("result", -1));
        assertEquals("错误的协议参数", ShadowToast.getTextOfLatestToast());
        shadowOf(a).receiveResult(ask, 66, new Intent().putExtra("result", 0));
        assertEquals("取消了下载", ShadowToast.getTextOfLatestToast());
        shadowOf(a).receiveResult(ask, 66, new Intent().putExtra("result", 1));
        assertEquals("https://data.appmarket.example/statics/customapp/1/file.package", next(a).getDataString());
        waitFor(() -> downloads(1) == 4);

        // With the download manager off and the protocol already accepted, app 3 only toasts that
        // the setting is required, yet its downloadtime still rises to 13.
        BaseActivity.settings.setBoolean("useDownloadManager", false);
        BaseActivity.appConfig.setProtocolAccepted("unsafedownload");
        download(open(new Intent().putExtra("appId", 3), "Star Quest 汉化版"));
        assertEquals("此处下载必须在设置中打开使用系统下载管理器下载", ShadowToast.getTextOfLatestToast());
        waitFor(() -> downloads(3) == 13);
    }

    @Test
    public void theProtocolScreenAnswersAtOnceWhenAcceptedOrUnnamed() {
        // A screen that finishes in onCreate is not resumed, as on a device.
        ReadProtocolActivity unnamed = Robolectric.buildActivity(ReadProtocolActivity.class, new Intent()).create().get();
        // The result code is 66, the same number as the request code. A missing name yields the
        // answer -1.
        assertEquals(66, shadowOf(unnamed).getResultCode());
        assertEquals(-1, shadowOf(unnamed).getResultIntent().getIntExtra("result", 0));

        BaseActivity.appConfig.setProtocolAccepted("unsafedownload");
        ReadProtocolActivity known = Robolectric.buildActivity(ReadProtocolActivity.class, new Intent().putExtra("name", "unsafedownload")).create().get();
        assertTrue(known.isFinishing());
        assertEquals(1, shadowOf(known).getResultIntent().getIntExtra("result", 0));
    }
}
