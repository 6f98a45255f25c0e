package com.meldemex.vr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import com.meldemex.R;
import com.meldemex.app.ExtraFileManager;
import com.meldemex.app.SettingsPrefs;

import org.b.a.f_2;
import org.b.d_2;
import org.b.g.d.e_2;
import org.b.g.d.i;
import org.b.g.d.k;
import org.b.g.d.l;
import org.b.j.c_2;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Builds the VR scene: an optional skybox, spaceships and earth, a video plane fed by
 * IjkMediaPlayer, and a play/pause button driven by gaze. Each optional part is built only when
 * all of its files have been downloaded.
 */
public class VideoSceneRenderer extends org.b.p.a.a_2 {
    private static final String[] skyboxFiles = {
            // Should be ordered in the following way:
            // POSITIVE_X, NEGATIVE_X, POSITIVE_Y, NEGATIVE_Y, POSITIVE_Z,
            // NEGATIVE_Z
            "sky_pos_x.png", "sky_neg_x.png", "sky_pos_y.png",
            "sky_neg_y.png", "sky_pos_z.png", "sky_neg_z.png"
    };
    /**
     * Read by index in buildEarth: 0 is diffuse, 1 is cloud, 2 is specular.
     */
    private static final String[] earthFiles = {
            "earth_diffuse.jpg",
            "earth_cloud.png",
            "earth_spec.png"
    };
    /**
     * Read by index: 0 and 2 are models, and 1 and 3 are their textures. Reordering breaks the
     * pairing of models and textures.
     */
    private static final String[] spaceshipFiles = {
            "space_cruiser.awd",
            "space_cruiser_4_color_1.jpg",
            "dark_fighter.awd",
            "dark_fighter_6_color.png",
    };
    private VideoSceneRenderer.RendererListener listener;
    private IjkMediaPlayer mediaPlayer;
    private Bitmap[] skyboxBitmaps;
    private k videoSprite;
    private e_2 playButtonAlpha;
    private l playButtonMaterial;
    private GazeDwellTimer gazeTimer;

    org.b.e.b_2 camera;
    org.b.g.b_2 cruiserGroup;
    org.b.g.b_2 fighterGroup;
    d_2 fighterModel;
    d_2 cruiserModel;
    private Bitmap cruiserTexture;
    private Bitmap fighterTexture;
    d_2 videoPlane;
    d_2 earthSphere;
    org.b.g.b_2 earthGroup;
    l earthDiffuseMaterial;
    l earthCloudMaterial;
    i earthSpecularMaterial;
    org.b.j.b_2 playButtonPlane;
    Bitmap playIcon;
    Bitmap pauseIcon;
    String videoUrl;

    Bitmap earthDiffuseBitmap;
    Bitmap earthCloudBitmap;
    Bitmap earthSpecularBitmap;

    private boolean initPending = true;
    /**
     * Overwritten in a() from the horizontal-hold setting. It selects whether the frame callback
     * refreshes the video on every frame or only on odd frames.
     */
    private boolean ready = true;
    private boolean hasSpaceship = false;
    private volatile int lastPlayState = -1;
    private volatile int pendingPlayState = -1;
    boolean earthReady = false;

    int frameCount = 0;
    double elapsedTime = 0, frameDuration = 0;
    int spareCounter = 0;

    private float density;
    private SettingsPrefs hardwareInfo;
    private ExtraFileManager assetLoader;
    public VideoSceneRenderer(Context context) {
        super(context);

        // Every position and size in the scene is multiplied by this value. At a density of 2.0,
        // for example, the video plane is 2.6 units wide.
        density = context.getResources().getDisplayMetrics().density;
        Log.d("DPDP", "VideoPlaySenseRenderer: dpScale:" + density);
        hardwareInfo = new SettingsPrefs(context);
        assetLoader = new ExtraFileManager(context);
    }

    /**
     * Set-up order: notify start, camera, skybox and ships, earth, player, notify ready. An
     * exception while loading the skybox or ships is only printed, so the earth and the video are
     * still set up afterwards.
     */
    @Override
    public void a() {
        if(listener != null)listener.onSceneStart();

        camera = new org.b.e.b_2(0.0, 0.0, 2.0);
        camera.a(3f);
        q().e();
        q().a(camera);

        p().g(1000D);
        q().a(0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;

        try {
            if (assetLoader.allDownloaded(skyboxFiles)) {
                File[] files = assetLoader.getFiles(skyboxFiles);
                skyboxBitmaps = new Bitmap[files.length];
                for(int i=0;i<files.length;i++){
                    if(files[i]!=null&&files[i].exists()){
                        skyboxBitmaps[i] = BitmapFactory.decodeFile(files[i].getAbsolutePath());
                    }
                    files[i]=null;
                }
                q().a(skyboxBitmaps);
            }else{
                Log.d("DEBUG","SkyBox is missing");
            }
            if (assetLoader.allDownloaded(spaceshipFiles)) {
                hasSpaceship = true;
                org.b.f.e_2 aLoader = new org.b.f.e_2(this, assetLoader.getFile(spaceshipFiles[0]));
                aLoader.b();

                cruiserGroup = new org.b.g.b_2();
                cruiserGroup.a(new org.b.g.a.a_2.b_2());
                cruiserGroup.a(0.0f);
                cruiserGroup.a(true);
                cruiserTexture = BitmapFactory.decodeFile(assetLoader.getFile(spaceshipFiles[1]).getAbsolutePath(), options);
                cruiserGroup.a(new l("spaceCruiserTex", cruiserTexture));
                cruiserModel = aLoader.c();
                cruiserModel.a(cruiserGroup);
                cruiserModel.c(-1.5D * density);
                cruiserModel.b((double) (0.8 * density));
                q().a(cruiserModel);

                // a mirrored copy of the cruiser on the far side
                cruiserModel = cruiserModel.c(true);
                cruiserModel.c(-4.0f * density);
                cruiserModel.b(-1f * density);
                cruiserModel.d(180D);
                q().a(cruiserModel);

                org.b.f.e_2 bLoader = new org.b.f.e_2(this, assetLoader.getFile(spaceshipFiles[2]));
                bLoader.b();

                fighterGroup = new org.b.g.b_2();
                fighterGroup.a(new org.b.g.a.a_2.b_2());
                fighterGroup.a(0.0f);
                fighterGroup.a(true);
                fighterTexture = BitmapFactory.decodeFile(assetLoader.getFile(spaceshipFiles[3]).getAbsolutePath(), options);
                fighterGroup.a(new l("darkFighterTex", fighterTexture));
                fighterModel = bLoader.c();
                fighterModel.a(fighterGroup);
                fighterModel.c(-2.0f * density);
                q().a(fighterModel);

                org.b.d.a_2 cruiserPath = new org.b.d.a_2();
                cruiserPath.a(new org.b.h.a.b_2(0D, -1.8D * density, -3.1D * density));
                cruiserPath.a(new org.b.h.a.b_2(10D, -1.8D * density, 0D));
                cruiserPath.a(new org.b.h.a.b_2(0D, -1.3D * density, 1.9D * density));
                cruiserPath.a(new org.b.h.a.b_2(-5.0f * density, -2.0f * density, 0D));
                cruiserPath.b(true);


                f_2 cruiserAnim = new f_2(cruiserPath);
                cruiserAnim.a(44000L);
                cruiserAnim.a(org.b.a.a_2.a_3.INFINITE);
                cruiserAnim.a(true);
                cruiserAnim.a(fighterModel);
                q().a(cruiserAnim);
                cruiserAnim.g();

                org.b.d.a_2 orbit = new org.b.d.a_2();
                orbit.a(new org.b.h.a.b_2(0D, density * 4.3D, 11.3D * density));
                orbit.a(new org.b.h.a.b_2(11.3D * density, density * 4.3D, 0D));
                orbit.a(new org.b.h.a.b_2(0D, density * 4.3D, -11.3D * density));
                orbit.a(new org.b.h.a.b_2(-11.3D * density, density * 4.3D, 0D));
                orbit.b(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        buildEarth();

        // setVideoUrl has to be called before this runs; otherwise this fixed local path is
        // played.
        if (videoUrl == null) videoUrl = "/sdcard/1.mp4";
        Log.d("VR", "play:" + videoUrl);
        mediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
        try {
            mediaPlayer.setDataSource(videoUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When the force-FFmpeg setting is on, MediaCodec hardware decoding is turned off and
        // decoding runs in software.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", hardwareInfo.isForceFFmpeg() ? 0 : 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "");
        // Allows frames to be dropped when the video falls behind.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        // Looping means the player never reaches completion on its own.
        mediaPlayer.setLooping(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.prepareAsync();
        videoSprite = new k("video", mediaPlayer);
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Only the metadata of the first stream is read. An empty stream list throws at
                // this point.
                Bundle meta = (Bundle) ((ArrayList<Bundle>) mediaPlayer.getMediaMeta().get("streams")).get(0);

                // fps_num is read as a per-mille frame rate; for example, "30000" gives 30 fps and
                // a frameDuration of about 0.033. A missing or non-numeric value throws
                // NumberFormatException.
                frameDuration = 1.0 / ((double)Integer.valueOf(meta.getString("fps_num"))/1000D);
                // Height over width keeps the plane's aspect ratio. A 1920x1080 video gives
                // 0.5625, so at density 2 the plane is 2.6 by 1.4625 units.
                float ratio = Float.valueOf(meta.getString("height")) / Float.valueOf(meta.getString("width"));

                meta.keySet();

                org.b.g.b_2 videoContainer = new org.b.g.b_2();
                videoContainer.a(0f);
                videoContainer.a(new org.b.g.a.a_2.b_2());
                videoContainer.a(false);
                videoPlane = new org.b.j.b_2(1.3f * density, ratio * (1.3f * density), 1, 1, org.b.h.a.b_2.a_2.Z, true, true);
                videoPlane.a(videoContainer);
                videoPlane.a(0.0, 0.0, -1.9f * density);

                try {
                    videoContainer.a(videoSprite);
                } catch (org.b.g.d.d_2.b_2 e) {
                    e.printStackTrace();
                }

                q().a(videoPlane);

                // Pausing right after preparation means playback starts only when the gaze
                // confirms on the button.
                mediaPlayer.pause();
                // The button and gazeTimer exist only after the video is prepared, which is why
                // the frame callback checks gazeTimer for null.
                buildPlayButton();
            }
        });
        ready = hardwareInfo.isVRVideoHorizontalHold();
        A();

        if(listener != null)listener.onSceneReady();
    }

    @Override
    public void a(long timestamp, double deltaTime) {
        super.a(timestamp, deltaTime);
        elapsedTime += deltaTime;
        if (gazeTimer != null) gazeTimer.update(deltaTime);
        // when ready, the video texture is refreshed only every second frame
        if(b()) {
            if (frameCount % 2 == 1) {
                videoSprite.b();
            }
        }else{
            videoSprite.b();
        }
        frameCount++;
    }

    /**
     * Runs from the player's prepared callback. The renderer itself is passed as the gaze hit
     * tester.
     */
    private void buildPlayButton() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        playIcon = BitmapFactory.decodeResource(h().getResources(), R.drawable.ic_play_circle_fill_white_48dp, options);
        pauseIcon = BitmapFactory.decodeResource(h().getResources(), R.drawable.ic_pause_circle_filled_white_48dp, options);
        playButtonPlane = new org.b.j.b_2(0.1f * density, 0.1f * density, 1, 1, org.b.h.a.b_2.a_2.Z, true, true);
        org.b.g.b_2 playButtonContainer = new org.b.g.b_2();
        playButtonContainer.a(0f);
        playButtonContainer.a(new org.b.g.a.a_2.b_2());
        playButtonContainer.a(false);
        playButtonPlane.a(playButtonContainer);

        playButtonPlane.a(0d, -0.7f * density, -1f * density);
        playButtonPlane.b(0d, 0d, 0d);
        playButtonAlpha = new e_2("playButtonAlpha");
        playButtonAlpha.a(playIcon);
        playButtonMaterial = new l("PlayButton");
        playButtonMaterial.a(playIcon);
        try {
            playButtonContainer.a(playButtonMaterial);
            playButtonContainer.a(playButtonAlpha);
        } catch (org.b.g.d.d_2.b_2 e) {
            e.printStackTrace();
        }

        q().a(playButtonPlane);

        gazeTimer = new GazeDwellTimer(this);
        gazeTimer.setTarget(playButtonPlane);
        // Confirms after more than 0.5 of accumulated deltaTime, while the idle threshold stays at
        // its default of 1.
        gazeTimer.setHoverThreshold(0.5D);
        gazeTimer.setListener(new GazeDwellTimer.DwellListener() {

            @Override
            public void onHoverProgress(double progress) {
                // Maps progress from 0..1 onto 0.7..1.0; halfway gives 0.85.
                playButtonPlane.e(0.7D + progress * 0.3D);
            }

            @Override
            public void onHoverConfirmed() {
                // Toggles playback. The isPlayable check makes a confirmation that arrives before
                // the player can start do nothing.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    setPlayIcon(false);
                } else if (mediaPlayer.isPlayable()) {
                    setPlayIcon(true);
                    mediaPlayer.start();
                }
            }

            @Override
            public void onIdleProgress(double progress) {

            }

            @Override
            public void onIdleConfirmed() {
            }
        });
    }

    /**
     * A true value shows the pause icon. Both textures get the same bitmap so the two stay in
     * step.
     */
    private void setPlayIcon(boolean isPlaying){
        Bitmap tmp;
        if(isPlaying) {
            tmp = pauseIcon;
        }else{
            tmp = playIcon;
        }
        playButtonAlpha.a(tmp);
        playButtonMaterial.a(tmp);
        // reload the textures with the new bitmap
        i().c(playButtonAlpha);
        i().c(playButtonMaterial);
    }

    public void setListener(VideoSceneRenderer.RendererListener listener) {
        this.listener = listener;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    private void buildEarth() {
        // earthReady is set only on this path, and it decides whether f() releases the earth
        // resources.
        if (assetLoader.allDownloaded(earthFiles)) {
            earthReady = true;
            try {
                earthSphere = new c_2(1f * density, 128, 128);
                earthSphere.b(-1.5f * density);
                earthSphere.a(0.1f * density);
                earthSphere.a(org.b.h.a.b_2.a_2.Z, 90D);
                q().a(earthSphere);


                earthGroup = new org.b.g.b_2();
                earthGroup.a(new org.b.g.a.a_2.b_2());
                earthGroup.a(new org.b.g.a.d_2.a_2(-1, 150.0f));
                earthGroup.a(true);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inScaled = false;
                earthDiffuseBitmap = BitmapFactory.decodeFile(assetLoader.getFile(earthFiles[0]).getAbsolutePath(), options);
                earthCloudBitmap = BitmapFactory.decodeFile(assetLoader.getFile(earthFiles[1]).getAbsolutePath(), options);
                earthSpecularBitmap = BitmapFactory.decodeFile(assetLoader.getFile(earthFiles[2]).getAbsolutePath(), options);

                earthDiffuseMaterial = new l("earthDiffuseTex", earthDiffuseBitmap);
                earthCloudMaterial = new l("earthCloudTex", earthCloudBitmap);
                earthSpecularMaterial = new i("earthSpecularTex", earthSpecularBitmap);
                earthGroup.a(earthDiffuseMaterial);
                earthGroup.a(earthCloudMaterial);
                earthGroup.a(earthSpecularMaterial);
                earthGroup.a(0.0f);
                earthSphere.a(earthGroup);
                org.b.a.e_2 earthRotate = new org.b.a.e_2(org.b.h.a.b_2.a_2.Y, 359D);
                earthRotate.a(600000L);
                earthRotate.a(org.b.a.a_2.a_3.INFINITE);
                earthRotate.a(earthSphere);
                q().a(earthRotate);
                earthRotate.g();
            } catch (org.b.g.d.d_2.b_2 e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the horizontal-hold setting that was read in a().
     */
    public boolean b() {
        return ready;
    }

    /**
     * Pauses only while playing, so calling it repeatedly is harmless.
     */
    public void c() {
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
    }
    /**
     * The field keeps the released player, so c() and e() must not be used on it afterwards.
     */
    public void d() {
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * Starts only when not already playing.
     */
    public void e() {
        if(mediaPlayer!=null&&!mediaPlayer.isPlaying()){
            mediaPlayer.start();
        }
    }

    /**
     * Releases everything built in a(). The player is stopped and released before the scene
     * objects and bitmaps are torn down.
     */
    public void f(){
        if(skyboxBitmaps != null){
            try {
                for (int i = 0; i < skyboxBitmaps.length; ++i) {
                    skyboxBitmaps[i].recycle();
                    skyboxBitmaps[i] = null;
                }
                skyboxBitmaps = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        d();
        q().e();
        q().d();
        camera = null;

        // The ship fields are only assigned on the hasSpaceship path, so this check guards against
        // null.
        if(hasSpaceship) {
            cruiserTexture.recycle();
            cruiserTexture = null;
            q().b(cruiserModel);
            cruiserModel.t();
            cruiserModel = null;
            cruiserGroup = null;

            q().b(fighterModel);
            fighterModel.t();
            fighterModel = null;
            fighterGroup = null;
        }

        q().b(videoPlane);
        if(videoPlane != null){
            videoPlane.t();
        }
        videoPlane = null;
        videoSprite.b(true);

        if(earthReady) {
            q().b(earthSphere);
            earthSphere.t();
            earthSphere = null;
            earthDiffuseMaterial.b(true);
            earthCloudMaterial.b(true);
            earthSpecularMaterial.b(true);

            earthGroup.b(earthDiffuseMaterial);
            earthGroup.b(earthCloudMaterial);
            earthGroup.b(earthSpecularMaterial);
            earthGroup = null;

            // These bitmaps are recycled only after the materials that use them have been detached
            // above.
            earthDiffuseBitmap.recycle();
            earthDiffuseBitmap = null;
            earthCloudBitmap.recycle();
            earthCloudBitmap = null;
            earthSpecularBitmap.recycle();
            earthSpecularBitmap = null;
        }

        // A non-null button plane means buildPlayButton ran, so both icons exist.
        if(playButtonPlane != null){
            playIcon.recycle();
            playIcon = null;
            pauseIcon.recycle();
            pauseIcon = null;
            playButtonPlane = null;
        }

        System.gc();
        i().e();
        System.gc();
        this.k();
    }

    public interface RendererListener {
        public void onSceneStart();
        public void onSceneReady();
    }

}
