package com.meldemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.*;
import android.net.*;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.*;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldemex.API.market.PlayAppModel;
import com.meldemex.API.market.PlayAppScreenShotsModel;
import com.meldemex.adapter.PlayAppScreenshotAdapter;
import com.meldemex.adapter.ScreenshotCacheAdapter;
import com.meldemex.database.AppDatabaseHelper;
import com.meldemex.model.PlayAppDetail;
import com.meldemex.standin.StandInServer;
import com.meldemex.view.ImageViewKeepRatio;
import com.meldemex.widget.media.IjkVideoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The Google Play mirror: the app page and update check on the market API, the light Play screens on the Play pages. */
public class PlayMirrorTest extends StandInTest {
    static final String TUNE = "com.example.tune", NOTES = "com.example.notes", CAMERA = "com.example.camera";

    /** The first screen's one-time setup has run (Google probed through the stand-in); Google is reachable. */
    @Before
    public void ready() throws Exception {
        // Settings stay null until the first-launch setup has run once in this process, so
        // normally only the first test in a run pays for it. The setup runs the update-check
        // screen with firstLaunch set and waits until the Google probe reports AVAILABLE.
        if (BaseActivity.getSettings() == null) {
            BaseActivity.firstLaunch = true;
            start(GoogleAppUpdateCheckActivity.class, new Intent());
            waitFor(() -> SystemUtils.status == SystemUtils.Status.AVAILABLE);
        }
        // Forced for every test so later screens skip the first-launch path and start with Google
        // reachable; tests that need another status set it after this.
        BaseActivity.firstLaunch = false;
        SystemUtils.status = SystemUtils.Status.AVAILABLE;
    }

    private static JsonObject seedApp(String pkg) {
        for (Object o : StandInServer.db.getAsJsonArray("apps"))
            if (((JsonObject) o).get("packageName").getAsString().equals(pkg)) return (JsonObject) o;
        return null;
    }

    /**
     * Waiting for the title is how callers know the app record has arrived and been bound, since
     * loading is asynchronous.
     */
    private static GoogleAppDetailActivity openApp(Intent intent, String title) throws Exception {
        GoogleAppDetailActivity a = start(GoogleAppDetailActivity.class, intent);
        waitFor(() -> title.equals(text(a.findViewById(R.id.app_title))));
        return a;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * versionName is built as "v" plus the code, so install(NOTES, 10) yields "v10", the text the
     * update-check test expects before "(10)".
     */
    private static void install(String pkg, int versionCode) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionCode = versionCode;
        p.versionName = "v" + versionCode;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /**
     * Substring match over the image loader's memory-cache keys, so any part of a URL or file path
     * will match.
     */
    private static boolean imageKey(String part) {
        return ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.contains(part));
    }

    @Test
    public void appPageShowsTheRecordWithGooglePicturesTranslationAndScreenshotViewer() throws Exception {
        // Both fields are added to the live seed record before the page opens, so the first fetch
        // already carries them.
        seedApp(TUNE).addProperty("translatedescription", "播放你的本地音乐，带有均衡器。这是谷歌翻译的说明。");
        seedApp(TUNE).addProperty("uploaddate", 1600000000);
        ImageLoader.getInstance().clearMemoryCache();
        GoogleAppDetailActivity a = openApp(new Intent().putExtra("app_id", TUNE), "Tune Player");
        assertEquals("2024年03月09日", text(a.findViewById(R.id.app_update_time)));
        // header and icon: the Google pictures NetHelper fetched into its file cache, not the CDN copies
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().filter(k -> k.startsWith("file://")).count() >= 2);
        // No cache key holds the market host, so the CDN copies were not loaded as well.
        assertFalse(imageKey("appmarket.example"));

        a.findViewById(R.id.app_more_info).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.app_more_detail).getVisibility());
        View translate = a.findViewById(R.id.translate);
        // The translate control toggles: the first click shows the seeded translation, the second
        // brings back the original description.
        translate.performClick();
        assertTrue(text(a.findViewById(R.id.app_description)).startsWith("播放你的本地音乐"));
        translate.performClick();
        assertTrue(text(a.findViewById(R.id.app_description)).startsWith("Plays your local music"));

        RecyclerView shots = (RecyclerView) a.findViewById(R.id.app_screenshots);
        // Both seeded screenshots must be laid out before one can be clicked.
        waitFor(() -> shots.getChildCount() == 2);
        shots.getChildAt(1).performClick();
        // Clicking the second screenshot shows the full-screen viewer in replaceLayout, and its
        // ViewPager opens on index 1, the clicked shot.
        assertEquals(View.VISIBLE, a.replaceLayout.getVisibility());
        assertEquals(1, ((ViewPager) a.replaceLayout.getChildAt(0)).getCurrentItem());
    }

    @Test
    public void videoPlaysInTheHeaderAutoPlaysOnWifiAndCardboardHandsItToVr() throws Exception {
        String video = "http://cdn.market.example/statics/apk/" + TUNE + "/video_";
        // Robolectric's ShadowMediaPlayer fails a data source with no registered MediaInfo; this
        // one lasts 60000 ms and prepares with no delay, so the player can reach isPlaying.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video + "flvhd.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // An accelerometer must be registered so the cardboard mode can listen for it and be
        // handed the event sent below.
        shadowOf(sensors).addSensor(accelerometer);
        SystemUtils.flagOverride = false;
        GoogleAppDetailActivity a = openApp(new Intent().putExtra("app_id", TUNE), "Tune Player");
        View fab = a.findViewById(R.id.floatActionButton);
        ViewGroup header = (ViewGroup) a.findViewById(R.id.app_header_frame);
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        // Before the first manual play the header still holds the picture, not a video view.
        assertFalse(header.getChildAt(0) instanceof IjkVideoView);
        fab.performClick();
        IjkVideoView player = (IjkVideoView) header.getChildAt(0);
        waitFor(player::isPlaying);
        shadowOf(a).clickMenuItem(R.id.video_out);
        // The video_out item hands the video to another app with the mp4hd file, while the header
        // itself plays the flvhd one.
        assertEquals(video + "mp4hd.mp4", shadowOf(a).getNextStartedActivity().getDataString());

        shadowOf(a).clickMenuItem(R.id.cardboard);
        // Choosing cardboard stops the header player before the VR screen is started.
        assertFalse(player.isPlaying());
        // One sensor event is enough for the page to start VRVideoActivity, passing the flvhd
        // source as the "source" extra.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{9.6f, 0.5f, 0.3f}).setTimestamp(1).build());
        Intent vr = shadowOf(a).getNextStartedActivity();
        assertEquals(VRVideoActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals(video + "flvhd.mp4", vr.getStringExtra("source"));

        // a video has been played by hand: on Wi-Fi the next page plays on its own
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, together with the manual play above, makes the next page put
        // an IjkVideoView in its header without a click.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ViewGroup header2 = (ViewGroup) openApp(new Intent().putExtra("app_id", TUNE), "Tune Player").findViewById(R.id.app_header_frame);
        waitFor(() -> header2.getChildAt(0) instanceof IjkVideoView);
    }

    @Test
    public void downloadIsLoggedAndQueuedAndAnInstalledAppOffersUpdateOrOpen() throws Exception {
        // The grant is needed, as the download goes through DownloadManager to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SystemUtils.status = SystemUtils.Status.UNAVAILABLE;
        ImageLoader.getInstance().clearMemoryCache();
        GoogleAppDetailActivity a = openApp(new Intent().putExtra("app_id", NOTES), "Pocket Notes");
        waitFor(() -> imageKey("cdn.appmarket.example/statics/apk/" + NOTES + "/header.image"));
        // This app has no video, so the toolbar offers no cardboard item.
        assertNull(a.toolbar.getMenu().findItem(R.id.cardboard));
        shadowOf(a).clickMenuItem(R.id.copy_content);
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the title, a newline, then the description.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Pocket Notes\nWrite notes"));
        View download = a.findViewById(R.id.app_download);
        download.performClick();
        // Counted before the confirm so that the comparison after it shows any cursor opened by
        // the download log was closed.
        long open = openCursorWindows();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the positive button queues.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the log's cursors are closed", open, openCursorWindows());
        // The download log row stores the title under the package, which is what the query checks.
        try (Cursor c = AppDatabaseHelper.getInstance(a).getReadableDatabase()
                .rawQuery("select title from google_app_download_log where package=?", new String[]{NOTES})) {
            assertTrue(c.moveToFirst());
            assertEquals("Pocket Notes", c.getString(0));
        }
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // One request was queued, and its URI asks the server's downloadApk endpoint for this
        // package.
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString().endsWith("downloadApk?package=" + NOTES));

        // NOTES is installed at code 10, behind the server, and CAMERA at 30, equal to it; this is
        // what picks the button texts checked below.
        install(NOTES, 10);
        install(CAMERA, 30);
        ComponentName main = new ComponentName(CAMERA, CAMERA + ".Main");
        // An activity with a MAIN/LAUNCHER filter gives the package manager a launch intent for
        // CAMERA, which the "打开" button starts.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, launcher);
        GoogleAppDetailActivity older = openApp(new Intent().putExtra("app_id", NOTES), "Pocket Notes");
        // An installed version older than the server's turns the download button into "更新".
        waitFor(() -> "更新".equals(text(older.findViewById(R.id.app_download))));
        GoogleAppDetailActivity same = openApp(new Intent().putExtra("app_id", CAMERA), "Snap Camera");
        waitFor(() -> "打开".equals(text(same.findViewById(R.id.app_download))));
        same.findViewById(R.id.app_download).performClick();
        assertEquals(main, shadowOf(same).getNextStartedActivity().getComponent());
    }

    @Test
    public void thePackageComesFromTheIntentAndAnUnknownOneGoesToThePlayPage() throws Exception {
        // With a VIEW intent the package is taken from the last path part of the detail URL,
        // without its ".html".
        openApp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://appmarket.example/app/detail/com.example.reader.html")), "Moe Reader");
        // A package the market does not know makes the page finish and open the light Play page
        // for it instead.
        GoogleAppDetailActivity unknown = start(GoogleAppDetailActivity.class, new Intent().putExtra("app_id", "com.example.weather"));
        waitFor(unknown::isFinishing);
        Intent play = shadowOf(unknown).getNextStartedActivity();
        assertEquals(FakeGooglePlayDetailActivity.class.getName(), play.getComponent().getClassName());
        // The light Play page loads only once status is FAKE, so it is set before that page is
        // built from the forwarded intent.
        SystemUtils.status = SystemUtils.Status.FAKE;
        ActivityController<FakeGooglePlayDetailActivity> page = Robolectric.buildActivity(FakeGooglePlayDetailActivity.class, play).setup();
        waitFor(() -> "Sky Weather".equals(text(page.get().findViewById(R.id.app_title))));
        page.destroy();

        // An intent with neither app_id nor data finishes at once with a "参数错误" toast.
        GoogleAppDetailActivity none = start(GoogleAppDetailActivity.class, new Intent());
        assertTrue(none.isFinishing());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        // Given a second of real time, nothing is started later from a reply that was already on
        // its way.
        settle(1000);
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void updateCheckListsTheKnownInstalledPackagesNewerOnTheServerFirstAndOpensOne() throws Exception {
        // Four packages are installed, but only three are listed: org.example.unknown is not known
        // to the server and is left out.
        install("com.example.puzzle", 25);
        install(CAMERA, 30);
        install(NOTES, 10);
        install("org.example.unknown", 1);
        GoogleAppUpdateCheckActivity a = start(GoogleAppUpdateCheckActivity.class, new Intent());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Pocket Notes", text(list.getChildAt(0).findViewById(R.id.title)));
        // Pocket Notes comes first because the server has a newer version; the text shows the
        // installed "v10(10)" and then the server's version.
        assertTrue(text(list.getChildAt(0).findViewById(R.id.description)).startsWith("有更新: v10(10)→"));
        assertEquals("Snap Camera", text(list.getChildAt(1).findViewById(R.id.title)));
        assertEquals("Block Puzzle", text(list.getChildAt(2).findViewById(R.id.title)));
        list.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(GoogleAppDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(NOTES, open.getStringExtra("app_id"));
    }

    @Test
    public void lightPlayListLoadsOnceGoogleIsReachableSearchesRefreshesAndOpensACard() throws Exception {
        StandInServer.db.addProperty("googleBlocked", true);
        SystemUtils.status = SystemUtils.Status.CHECKING;
        FakeGooglePlayListActivity a = start(FakeGooglePlayListActivity.class, new Intent());
        a.recheckGoogleAccess();
        waitFor(() -> "无法连接到Google:UNAVAILABLE".equals(ShadowToast.getTextOfLatestToast()));
        // A second list opened while Google is UNAVAILABLE finishes at once.
        FakeGooglePlayListActivity gone = start(FakeGooglePlayListActivity.class, new Intent());
        assertTrue(gone.isFinishing());
        // After a second of real time, neither list has loaded any items.
        settle(1000);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getItemCount() + ((RecyclerView) gone.findViewById(R.id.list)).getAdapter().getItemCount());

        StandInServer.db.remove("googleBlocked");
        // With the block removed, a recheck reaches Google and the first page of seven apps loads.
        a.recheckGoogleAccess();
        waitFor(() -> list.getAdapter().getItemCount() == 7 && list.getChildCount() > 0);
        assertEquals("Pocket Notes", text(list.getChildAt(0).findViewById(R.id.title)));
        assertEquals("分数:4.30", text(list.getChildAt(0).findViewById(R.id.score)));

        ((SearchView) a.toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("camera", true);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("搜索:camera", a.getTitle().toString());
        // The seed title is changed so the refresh can be told from the cached list: after the
        // pull, the new title must show.
        seedApp(CAMERA).addProperty("title", "Snap Camera Pro");
        pull((SwipeRefreshLayout) a.findViewById(R.id.swipeRefresh));
        waitFor(() -> "Snap Camera Pro".equals(text(list.getChildAt(0).findViewById(R.id.title))));
        list.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(FakeGooglePlayDetailActivity.class.getName(), open.getComponent().getClassName());
        // A card opens the light detail page with the package as the "packageName" extra.
        assertEquals(CAMERA, open.getStringExtra("packageName"));

        // a request that cannot connect stops the spinner and says so
        System.setProperty("https.proxyPort", "1");
        pull((SwipeRefreshLayout) a.findViewById(R.id.swipeRefresh));
        waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipeRefresh)).isRefreshing());
        // a first page that failed is fetched again by a pull
        ShadowToast.reset();
        ActivityController<FakeGooglePlayListActivity> again = Robolectric.buildActivity(FakeGooglePlayListActivity.class, new Intent()).setup();
        waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        StandInServer.pointAppHere();
        pull((SwipeRefreshLayout) again.get().findViewById(R.id.swipeRefresh));
        waitFor(() -> ((RecyclerView) again.get().findViewById(R.id.list)).getAdapter().getItemCount() == 7);
        again.destroy();
    }

    @Test
    public void lightPlayDetailParsesThePageIntoTheModelAndShowsTranslationDetailsAndScreenshots() throws Exception {
        SystemUtils.status = SystemUtils.Status.UNAVAILABLE;
        // With Google UNAVAILABLE the light detail page finishes at once.
        ActivityController<FakeGooglePlayDetailActivity> gone = Robolectric.buildActivity(FakeGooglePlayDetailActivity.class, new Intent().putExtra("packageName", TUNE)).setup();
        assertTrue(gone.get().isFinishing());
        settle(1000);
        // Even a second later the title still shows the loading text, so no data was bound.
        assertEquals("正在加载", text(gone.get().findViewById(R.id.app_title)));
        gone.destroy();

        // the usual markup: one description element among whitespace, no translation
        SystemUtils.status = SystemUtils.Status.FAKE;
        ActivityController<FakeGooglePlayDetailActivity> plain = Robolectric.buildActivity(FakeGooglePlayDetailActivity.class, new Intent().putExtra("packageName", NOTES)).setup();
        waitFor(() -> "Pocket Notes".equals(text(plain.get().findViewById(R.id.app_title))));
        // The plain seed markup carries no translation, so the parsed model's translation is null.
        assertNull(((PlayAppDetail) ReflectionHelpers.getField(plain.get(), "appInfo")).getTranslation());
        plain.destroy();

        String translation = "播放你的本地音乐，带有均衡器。";
        seedApp(TUNE).addProperty("translatedescription", translation);
        // Cleared so the TUNE page is fetched and parsed again with the translation just added.
        FileUtils.clearCache();
        ActivityController<FakeGooglePlayDetailActivity> page = Robolectric.buildActivity(FakeGooglePlayDetailActivity.class, new Intent().putExtra("packageName", TUNE)).setup();
        FakeGooglePlayDetailActivity a = page.get();
        waitFor(() -> "Tune Player".equals(text(a.findViewById(R.id.app_title))));
        PlayAppDetail d = ReflectionHelpers.getField(a, "appInfo");
        assertEquals(TUNE, d.getPackageName());
        assertEquals("https://play.google.com/img/" + TUNE + "/icon", d.getIconUrl());
        assertEquals("Plays your local music, with an equalizer.", d.getDescription());
        assertEquals(translation, d.getTranslation());
        // Meta info is a map keyed by the page's own labels; here the current-version label maps
        // to "0.5".
        assertEquals("0.5", d.getMetaInfo().get("当前版本"));
        assertEquals("https://play.google.com/img/" + TUNE + "/shot2", d.getScreenShots().get(1));
        assertEquals("提供应用内购买", text(a.findViewById(R.id.app_voucher)));

        a.findViewById(R.id.app_more_info).performClick();
        // Opening more info shows four detail rows.
        assertEquals(4, ((ViewGroup) a.findViewById(R.id.app_more_detail)).getChildCount());
        View fab = a.findViewById(R.id.floatDownloadButton);
        // On this page the floating button toggles between the translation and the original
        // description.
        fab.performClick();
        assertEquals(translation, text(a.findViewById(R.id.app_description)));
        fab.performClick();
        assertTrue(text(a.findViewById(R.id.app_description)).startsWith("Plays your local music"));

        RecyclerView shots = (RecyclerView) a.findViewById(R.id.app_screenshots);
        waitFor(() -> shots.getChildCount() == 2);
        shots.getChildAt(1).performClick();
        ViewPager pager = (ViewPager) a.replaceLayout.getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        // the page downloads the full picture with progress, then hides its spinner
        waitFor(() -> pager.getChildCount() == 2 && ((ViewGroup) pager.getChildAt(1)).getChildAt(0).getVisibility() == View.GONE);
        // Child 1 still reads "正在解码" at that point, as the text is left after the download.
        assertEquals("正在解码", text(((ViewGroup) pager.getChildAt(1)).getChildAt(1)));
        page.destroy();
    }

    /**
     * Counts the memory-cache keys for pictures loaded from local files, that is, screenshots
     * already downloaded.
     */
    private static long fileImages() {
        return ImageLoader.getInstance().getMemoryCache().keys().stream().filter(k -> k.startsWith("file://")).count();
    }

    /**
     * Builds a market model for TUNE holding a single screenshot, so each setModel call can point
     * the holder's position 0 at a different URL.
     */
    private static PlayAppModel withShot(String url) {
        PlayAppScreenShotsModel shot = new PlayAppScreenShotsModel();
        shot.setSourceUrl(url);
        PlayAppModel model = new PlayAppModel();
        model.setPackageName(TUNE);
        model.setScreenShots(new PlayAppScreenShotsModel[]{shot});
        return model;
    }

    @Test
    public void headerKeepsItsRatioAndAReboundScreenshotHolderShowsOnlyItsNewShot() throws Exception {
        // a header made in code has no ratio set: the picture's own shape gives the height
        ImageViewKeepRatio header = new ImageViewKeepRatio(RuntimeEnvironment.getApplication());
        // A 400×300 picture measured at an exact width of 600 and an unspecified height gives 600
        // × 300 / 400 = 450.
        header.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        header.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(450, header.getMeasuredHeight());

        // each list: the holder moves from a shot still downloading to one already fetched; the late download is dropped
        String img = "https://play.google.com/img/" + TUNE + "/shot";
        ViewGroup parent = new RelativeLayout(RuntimeEnvironment.getApplication());
        FileUtils.clearCache();
        ImageLoader.getInstance().clearMemoryCache();
        PlayAppDetail page = new PlayAppDetail();
        page.addScreenShot(img + "1");
        page.addScreenShot(img + "2");
        ScreenshotCacheAdapter light = new ScreenshotCacheAdapter();
        light.setItems(page);
        ScreenshotCacheAdapter.ScreenshotListHolder holder = light.createHolder(parent, 0);
        // The holder is first bound to shot2 and left until that file is cached.
        light.bindScreenshot(holder, 1);
        waitFor(() -> fileImages() == 1);
        // Rebinding to shot1 starts its download; binding back to shot2 right away shows the
        // cached file, and shot1's late result must not be kept, so the count stays at one.
        light.bindScreenshot(holder, 0);
        light.bindScreenshot(holder, 1);
        settle(1000);
        assertEquals(1, fileImages());

        FileUtils.clearCache();
        ImageLoader.getInstance().clearMemoryCache();
        PlayAppScreenshotAdapter market = new PlayAppScreenshotAdapter();
        PlayAppScreenshotAdapter.PlayScreenshotHolder shot = market.createHolder(parent, 0);
        // The same sequence for the market adapter: shot2 is fetched, then shot1 is bound and, at
        // once, shot2 again.
        market.setModel(withShot(img + "2"));
        market.bindScreenshot(shot, 0);
        waitFor(() -> fileImages() == 1);
        market.setModel(withShot(img + "1"));
        market.bindScreenshot(shot, 0);
        market.setModel(withShot(img + "2"));
        market.bindScreenshot(shot, 0);
        settle(1000);
        assertEquals(1, fileImages());
    }
}
