/*
 * Tests FFmpegActivity and VRVideoActivity with Robolectric's shadow media classes. Before an
 * activity is built, fake media is registered per data source: a duration through
 * ShadowMediaPlayer.MediaInfo, tracks through ShadowMediaExtractor, or an exception. The create
 * listener adds every new player's shadow to players in creation order, so players.get(0) is the
 * activity's first player. Tests then run the lifecycle, the main looper and touch or gaze input,
 * and assert player states, toasts, finishing and the keep-screen-on flag. GlDriver answers GL
 * capability queries so the VR scene can set itself up.
 */
package com.meldemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.meldemex.app.SettingsPrefs;
import com.meldemex.vr.VideoSceneRenderer;

import org.junit.Before;
import org.junit.Test;
import org.rajawali3d.cameras.Camera;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers GlDriver in place of the GLES20 shadow for every test in this class.
 */
@Config(shadows = VideoTest.GlDriver.class)
public class VideoTest extends StandInTest {
    /** The GL driver's answers to capability queries, which Robolectric's GLES20 leaves empty. */
    @Implements(GLES20.class)
    public static class GlDriver extends ShadowGLES20 {
        @Implementation
        protected static String glGetString(int name) {
            // The name argument is ignored, so every string query gets the same empty answer.
            return "";
        }

        @Implementation
        protected static void glGetIntegerv(int name, int[] params, int offset) {
            // Whatever integer is asked for, one slot is written with 4096. Any size limit the
            // renderer reads therefore comes back as 4096.
            params[offset] = 4096;
        }
    }

    /**
     * JUnit makes a new test instance per test, so each test starts with an empty list that
     * setUp's listener fills.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // The grant lets FFmpegActivity go straight to playback. The permission test denies the
        // permission again for its own run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void playerPlaysFullScreenAndClosesAtTheEnd() throws Exception {
        // The media host's streams get the app-client marker.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://mediasite.example/v.mp4?appclient=yes"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay, so playback
        // completes after 3 s of looper time and the activity then finishes.
        ActivityController<FFmpegActivity> controller = Robolectric.buildActivity(FFmpegActivity.class,
                new Intent().putExtra("path", "http://mediasite.example/v.mp4")).setup();
        FFmpegActivity activity = controller.get();
        // The flag is set while playing and must be clear once the activity finishes by itself.
        assertTrue(keepsScreenOn(activity.getWindow()));
        waitFor(() -> players.get(0).getState() == STARTED);
        waitFor(activity::isFinishing);
        assertFalse(keepsScreenOn(activity.getWindow()));
        // Destroying the activity must release the player, and a released shadow player reports
        // END.
        controller.pause().stop().destroy();
        assertEquals(END, players.get(0).getState());
    }

    @Test
    public void aFailedStreamSaysSoAndCloses() {
        // addException makes setting this source on a player throw the IOException, which is the
        // failure path under test.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/broken.mp4"), new IOException("unreadable"));
        FFmpegActivity activity = start(FFmpegActivity.class, new Intent().putExtra("path", "/sdcard/broken.mp4"));
        // The toast is compared verbatim, so changing its wording breaks this assertion.
        assertEquals("很抱歉，目前无法播放这个。", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(keepsScreenOn(activity.getWindow()));
    }

    @Test
    public void aVideoPickedInDownloadsPlaysFromItsPath() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The provider is registered under the downloads authority with the
        // DocumentsContract.PROVIDER_INTERFACE filter. This lets the package manager find it as a
        // documents provider for the picked Uri's authority.
        ComponentName downloads = new ComponentName("com.android.providers.downloads", "com.android.providers.downloads.DownloadStorageProvider");
        ProviderInfo provider = pm.addProviderIfNotPresent(downloads);
        provider.authority = "com.android.providers.downloads.documents";
        pm.addOrUpdateProvider(provider);
        pm.addIntentFilterForProvider(downloads, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Download/v.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The document id carries a raw: prefix, but media info exists only for the bare path. The
        // player therefore reaches STARTED only if the activity turns that id into the file path.
        Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "raw:/sdcard/Download/v.mp4");
        ActivityController<FFmpegActivity> controller = Robolectric.buildActivity(FFmpegActivity.class, new Intent(Intent.ACTION_VIEW, picked)).setup();
        waitFor(() -> players.get(0).getState() == STARTED);
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutASourceBothPlayersSaySoAndClose() {
        // The intent has neither a path extra nor data, so FFmpegActivity must toast and finish at
        // once.
        assertTrue(start(FFmpegActivity.class, new Intent()).isFinishing());
        assertEquals("没有播放目标", ShadowToast.getTextOfLatestToast());
        VRVideoActivity vr = start(VRVideoActivity.class, new Intent());
        // The VR activity's toast wording differs by one character from FFmpegActivity's, so each
        // is checked separately.
        assertEquals("没有播放的目标", ShadowToast.getTextOfLatestToast());
        assertTrue(vr.isFinishing());
        // Neither activity may create a MediaPlayer when it has no source.
        assertTrue(players.isEmpty());
    }

    @Test
    public void anInterruptedPermissionRequestClosesThePlayer() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FFmpegActivity activity = start(FFmpegActivity.class, new Intent().putExtra("path", "/sdcard/v.mp4"));
        // Empty permission and result arrays under request code 1 are how an interrupted request
        // reports back. With the permission denied, the activity must toast and finish.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("需要读取权限", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vrFilmWithItsAudioFirstAndDamagedShipFilesPlaysAndCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FileUtils.init(app);
        SharedPreferences.Editor extras = app.getSharedPreferences("ExtraFiles", Context.MODE_PRIVATE).edit();
        // Each ship model and texture file is written as three bytes, which no loader can read as
        // a valid file. Each is also registered in the ExtraFiles preferences under its own name,
        // so the scene must still build with damaged ship files.
        for (String ship : new String[]{"space_cruiser.awd", "space_cruiser_4_color_1.jpg", "dark_fighter.awd", "dark_fighter_6_color.png"}) {
            Files.write(new File(FileUtils.filesDirPath, ship).toPath(), new byte[]{1, 2, 3});
            extras.putString(ship, ship);
        }
        extras.commit();
        // This audio track is added before the video track that vr() adds for the same URL. The
        // extractor's first track is then audio, and the video must be found after it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("http://media.example/film.mp4"), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[16]);
        ActivityController<VRVideoActivity> controller = vr("http://media.example/film.mp4");
        // The activity's private player field holds the VideoSceneRenderer. It is read by
        // reflection because it has no accessor.
        VideoSceneRenderer scene = ReflectionHelpers.getField(controller.get(), "player");
        // playButtonPlane is set once the scene has been built, so waiting for it waits for scene
        // initialisation.
        waitFor(() -> ReflectionHelpers.getField(scene, "playButtonPlane") != null);
        assertNotNull(ReflectionHelpers.getField(scene, "videoPlane"));
        controller.pause().stop().destroy();
        assertEquals(END, players.get(0).getState());
    }

    @Test
    public void vrCinemaPlaysTheVideoInTheSceneAndTriggersPauseAndResume() throws Exception {
        // Horizontal hold is stored as off before launch, and the scene must report the same
        // through isHorizontalHold.
        new SettingsPrefs(RuntimeEnvironment.getApplication()).setVRVideoHorizontalHold(false);
        ActivityController<VRVideoActivity> controller = vr("http://media.example/vr.mp4");
        VRVideoActivity activity = controller.get();
        // Right after setup the overlay must show the initializing text, while the scene is still
        // being built.
        assertNotNull(HeroDataTest.find(activity.findViewById(R.id.cardboard_overlay), "正在初始化场景"));
        VideoSceneRenderer scene = ReflectionHelpers.getField(activity, "player");
        assertFalse(scene.isHorizontalHold());
        waitFor(() -> ReflectionHelpers.getField(scene, "playButtonPlane") != null);
        ShadowMediaPlayer player = players.get(0);
        // After the scene is ready the player is prepared but paused until the user acts.
        assertEquals(PAUSED, player.getState());

        View view = activity.findViewById(R.id.cardboard_view);
        // Each tap at (10, 10) toggles playback: the first starts it and the second pauses it
        // again.
        tap(view);
        assertEquals(STARTED, player.getState());
        tap(view);
        assertEquals(PAUSED, player.getState());
        controller.pause();
        // Resuming the activity starts playback even though the second tap had paused it. Pausing
        // the activity pauses playback again.
        controller.resume();
        assertEquals(STARTED, player.getState());
        controller.pause();
        assertEquals(PAUSED, player.getState());
        controller.stop().destroy();
        assertEquals(END, player.getState());
        // Destroying the activity also clears the scene's button plane, besides releasing the
        // player.
        assertNull(ReflectionHelpers.getField(scene, "playButtonPlane"));
    }

    @Test
    public void aGazeHeldOnTheButtonPastHalfASecondTogglesPlayOnce() throws Exception {
        VRVideoActivity activity = vr("http://media.example/vr.mp4").get();
        VideoSceneRenderer scene = ReflectionHelpers.getField(activity, "player");
        waitFor(() -> ReflectionHelpers.getField(scene, "playButtonPlane") != null);
        ShadowMediaPlayer player = players.get(0);
        Camera camera = scene.getCurrentCamera();
        // The field's declared type is unknown to the test, so the Object3D cast is needed to read
        // the button's Y.
        double buttonY = ((org.rajawali3d.Object3D) ReflectionHelpers.getField(scene, "playButtonPlane")).getY();

        // This sequence shows that the dwell time restarts whenever the gaze leaves the button.
        // 300 ms on the button is followed by 100 ms away, which resets it. Another 300 ms on the
        // button is still under 500 ms, so the player stays PAUSED, and 300 ms more (600 ms in
        // all) starts it. After a further 1000 ms it has not toggled again, and only looking away
        // and back for 600 ms pauses it.
        camera.setY(buttonY); // looking straight at the button
        frames(300);
        camera.setY(0);       // looking away: the dwell starts again
        frames(100);
        camera.setY(buttonY);
        frames(300);
        assertEquals(PAUSED, player.getState());
        frames(300);
        assertEquals(STARTED, player.getState());
        frames(1000);         // staying on it does not toggle again
        assertEquals(STARTED, player.getState());
        camera.setY(0);
        frames(100);
        camera.setY(buttonY);
        frames(600);
        assertEquals(PAUSED, player.getState());
    }

    private ActivityController<VRVideoActivity> vr(String url) {
        // A 100000 ms duration keeps playback from completing during any VR test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(100000, 0));
        // The video track is 1280x720 AVC at 30 fps, with 16 bytes of sample data registered for
        // the same URL as the media info.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(url), format, new byte[16]);
        return Robolectric.buildActivity(VRVideoActivity.class, new Intent().putExtra("path", url)).setup();
    }

    /** Runs the main looper, and so the Cardboard view's frames, for that much clock time. */
    private static void frames(long millis) {
        // idleFor advances the shadow clock by that much and runs every main-looper task due in
        // that window, including the view's frame callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void tap(View view) {
        // Down and up share one timestamp, so the gesture is a tap with no hold time.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static boolean keepsScreenOn(android.view.Window window) {
        // Only the FLAG_KEEP_SCREEN_ON bit is tested, so other window flags do not affect the
        // answer.
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
