/*
 * Renders a VR scene around a video. initScene lights the scene and adds a skybox, two cruiser
 * copies and a fighter flying a looping spline when their downloaded asset files are present, then
 * a rotating earth, then an IjkMediaPlayer whose output goes to a StreamingTexture. Once the
 * player is prepared, a plane sized to the stream's aspect ratio shows that texture, and a play
 * button with a GazeDwellTimer is built. From then on onRender advances the timer and refreshes
 * the video on every frame or every other frame. handleTrigger toggles playback and swaps the
 * button icon, and releaseScene tears down the scene and the player. setVideoUrl and setListener
 * take effect only if called before initScene.
 */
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

import org.rajawali3d.Object3D;
import org.rajawali3d.animation.Animation;
import org.rajawali3d.animation.RotateOnAxisAnimation;
import org.rajawali3d.animation.SplineTranslateAnimation3D;
import org.rajawali3d.curves.CatmullRomCurve3D;
import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.loader.LoaderAWD;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.methods.SpecularMethod;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.AlphaMapTexture;
import org.rajawali3d.materials.textures.SpecularMapTexture;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.vr.renderer.VRRenderer;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoSceneRenderer extends VRRenderer {
    private static final String[] skyboxFiles = {
            // Should be ordered in the following way:
            // POSITIVE_X, NEGATIVE_X, POSITIVE_Y, NEGATIVE_Y, POSITIVE_Z,
            // NEGATIVE_Z
            "sky_pos_x.png", "sky_neg_x.png", "sky_pos_y.png",
            "sky_neg_y.png", "sky_pos_z.png", "sky_neg_z.png"
    };
    /**
     * Read by index in buildEarth: 0 is the diffuse map, 1 the cloud layer and 2 the specular map.
     */
    private static final String[] earthFiles = {
            "earth_diffuse.jpg",
            "earth_cloud.png",
            "earth_spec.png"
    };
    /**
     * Read by index in initScene: entries 0 and 2 are AWD models parsed by LoaderAWD, and 1 and 3
     * are the bitmaps textured onto them, so reordering breaks the pairing.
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
    /**
     * Created in initScene; its surface callback hands the surface to the player, and onRender
     * calls update to pull new frames onto the video plane.
     */
    private StreamingTexture videoSprite;
    private AlphaMapTexture playButtonAlpha;
    private Texture playButtonMaterial;
    /**
     * Stays null until buildPlayButton runs from the player's prepared callback, so onRender skips
     * gaze handling before then.
     */
    private GazeDwellTimer gazeTimer;

    DirectionalLight light;
    Material cruiserGroup;
    Material fighterGroup;
    Object3D fighterModel;
    Object3D cruiserModel;
    /**
     * Ship and earth bitmaps are kept in fields so releaseScene can recycle them.
     */
    private Bitmap cruiserTexture;
    private Bitmap fighterTexture;
    Object3D videoPlane;
    Object3D earthSphere;
    Material earthGroup;
    Texture earthDiffuseMaterial;
    Texture earthCloudMaterial;
    SpecularMapTexture earthSpecularMaterial;
    Plane playButtonPlane;
    Bitmap playIcon;
    Bitmap pauseIcon;
    String videoUrl;

    Bitmap earthDiffuseBitmap;
    Bitmap earthCloudBitmap;
    Bitmap earthSpecularBitmap;

    private boolean initPending = true;
    /**
     * Overwritten in initScene from the horizontal-hold setting. It selects whether the frame
     * callback refreshes the video on every frame or only on odd frames.
     */
    private boolean horizontalHold = true;
    /**
     * Set only after every ship step has succeeded, so releaseScene touches the ship fields only
     * when all of them are non-null.
     */
    private boolean hasSpaceship = false;
    private volatile int lastPlayState = -1;
    private volatile int pendingPlayState = -1;
    boolean earthReady = false;

    /**
     * Counts rendered frames; under horizontal hold its parity picks the frames that refresh the
     * video.
     */
    int frameCount = 0;
    /**
     * elapsedTime sums every deltaTime seen by onRender; frameDuration is set in the prepared
     * callback from stream metadata.
     */
    double elapsedTime = 0, frameDuration = 0;
    int spareCounter = 0;

    /**
     * Display density multiplies every position and size in the scene; with density 2 the video
     * plane sits at z = -3.8 and is 2.6 wide.
     */
    private float density;
    private SettingsPrefs settings;
    private ExtraFileManager assetLoader;
    /**
     * Reads the density and creates the settings and asset helpers only; the scene itself is built
     * later in initScene.
     */
    public VideoSceneRenderer(Context context) {
        super(context);

        density = context.getResources().getDisplayMetrics().density;
        Log.d("DPDP", "VideoPlaySenseRenderer: dpScale:" + density);
        settings = new SettingsPrefs(context);
        assetLoader = new ExtraFileManager(context);
    }

    /**
     * Set-up order: notify start, light, skybox and ships, earth, player, notify ready. An
     * exception while loading the skybox or ships is only printed, so the earth and the video are
     * still set up afterwards.
     */
    @Override
    public void initScene() {
        if(listener != null)listener.onSceneStart();

        light = new DirectionalLight(0.0, 0.0, 2.0);
        light.setPower(3f);
        // Clearing first leaves this light as the scene's only one.
        getCurrentScene().clearLights();
        getCurrentScene().addLight(light);

        // Far plane at 1000 scene units, with a black background.
        getCurrentCamera().setFarPlane(1000D);
        getCurrentScene().setBackgroundColor(0);
        // ARGB_8888 without density scaling; the ship textures use these options, while the skybox
        // files are decoded with defaults.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;

        try {
            // The skybox is set only when the asset loader reports all six files downloaded;
            // otherwise the gap is only logged.
            if (assetLoader.allDownloaded(skyboxFiles)) {
                File[] files = assetLoader.getFiles(skyboxFiles);
                skyboxBitmaps = new Bitmap[files.length];
                for(int i=0;i<files.length;i++){
                    // A null or absent file leaves its slot null in the array handed to setSkybox.
                    if(files[i]!=null&&files[i].exists()){
                        skyboxBitmaps[i] = BitmapFactory.decodeFile(files[i].getAbsolutePath());
                    }
                    files[i]=null;
                }
                getCurrentScene().setSkybox(skyboxBitmaps);
            }else{
                Log.d("DEBUG","SkyBox is missing");
            }
            if (assetLoader.allDownloaded(spaceshipFiles)) {
                // Any exception from parsing or decoding lands in the catch below, which leaves
                // hasSpaceship false and keeps whatever was already added to the scene.
                LoaderAWD cruiserLoader = new LoaderAWD(this, assetLoader.getFile(spaceshipFiles[0]));
                cruiserLoader.parse();

                cruiserGroup = new Material();
                cruiserGroup.setDiffuseMethod(new DiffuseMethod.Lambert());
                // Color influence 0 lets the texture alone color the model, lit with Lambert
                // diffuse.
                cruiserGroup.setColorInfluence(0.0f);
                cruiserGroup.enableLighting(true);
                cruiserTexture = BitmapFactory.decodeFile(assetLoader.getFile(spaceshipFiles[1]).getAbsolutePath(), options);
                cruiserGroup.addTexture(new Texture("spaceCruiserTex", cruiserTexture));
                cruiserModel = cruiserLoader.getParsedObject();
                cruiserModel.setMaterial(cruiserGroup);
                // The first cruiser sits at z = -1.5·density and y = 0.8·density, e.g. z = -3 and
                // y = 1.6 with density 2.
                cruiserModel.setZ(-1.5D * density);
                cruiserModel.setY(0.8 * density);
                getCurrentScene().addChild(cruiserModel);

                // a mirrored copy of the cruiser on the far side
                cruiserModel = cruiserModel.clone(true);
                // From here cruiserModel points at the clone, so releaseScene removes and destroys
                // only this copy; the first copy is dropped by clearChildren.
                cruiserModel.setZ(-4.0f * density);
                cruiserModel.setY(-1f * density);
                cruiserModel.setRotY(180D);
                getCurrentScene().addChild(cruiserModel);

                LoaderAWD fighterLoader = new LoaderAWD(this, assetLoader.getFile(spaceshipFiles[2]));
                fighterLoader.parse();

                fighterGroup = new Material();
                fighterGroup.setDiffuseMethod(new DiffuseMethod.Lambert());
                fighterGroup.setColorInfluence(0.0f);
                fighterGroup.enableLighting(true);
                fighterTexture = BitmapFactory.decodeFile(assetLoader.getFile(spaceshipFiles[3]).getAbsolutePath(), options);
                fighterGroup.addTexture(new Texture("darkFighterTex", fighterTexture));
                fighterModel = fighterLoader.getParsedObject();
                fighterModel.setMaterial(fighterGroup);
                fighterModel.setZ(-2.0f * density);
                getCurrentScene().addChild(fighterModel);

                // A closed Catmull-Rom loop through four points; the fighter completes it every
                // 44000 ms, repeating forever, turned to face along the path.
                CatmullRomCurve3D fighterPath = new CatmullRomCurve3D();
                fighterPath.addPoint(new Vector3(0D, -1.8D * density, -3.1D * density));
                fighterPath.addPoint(new Vector3(10D, -1.8D * density, 0D));
                fighterPath.addPoint(new Vector3(0D, -1.3D * density, 1.9D * density));
                fighterPath.addPoint(new Vector3(-5.0f * density, -2.0f * density, 0D));
                fighterPath.isClosedCurve(true);


                SplineTranslateAnimation3D fighterAnim = new SplineTranslateAnimation3D(fighterPath);
                fighterAnim.setDurationMilliseconds(44000L);
                fighterAnim.setRepeatMode(Animation.RepeatMode.INFINITE);
                fighterAnim.setOrientToPath(true);
                fighterAnim.setTransformable3D(fighterModel);
                getCurrentScene().registerAnimation(fighterAnim);
                fighterAnim.play();

                CatmullRomCurve3D orbit = new CatmullRomCurve3D();
                orbit.addPoint(new Vector3(0D, density * 4.3D, 11.3D * density));
                orbit.addPoint(new Vector3(11.3D * density, density * 4.3D, 0D));
                orbit.addPoint(new Vector3(0D, density * 4.3D, -11.3D * density));
                orbit.addPoint(new Vector3(-11.3D * density, density * 4.3D, 0D));
                orbit.isClosedCurve(true);
                hasSpaceship = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        buildEarth();

        // Falls back to a fixed local path when setVideoUrl was not called before initScene.
        if (videoUrl == null) videoUrl = "/sdcard/1.mp4";
        Log.d("VR", "play:" + videoUrl);
        mediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
        try {
            // A failing setDataSource is only printed; the options and preparation still proceed
            // on the player.
            mediaPlayer.setDataSource(videoUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Hardware decoding through mediacodec is switched off when the settings force FFmpeg, and
        // on otherwise.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", settings.isForceFFmpeg() ? 0 : 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "");
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        // Loops the video and keeps the screen on while it plays; prepareAsync below returns at
        // once, and onPrepared finishes the setup.
        mediaPlayer.setLooping(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.prepareAsync();
        // The StreamingTexture creates the surface, and this callback hands it to the player,
        // which renders its frames into it.
        videoSprite = new StreamingTexture("video", new StreamingTexture.ISurfaceListener() {
            @Override
            public void setSurface(android.view.Surface surface) {
                mediaPlayer.setSurface(surface);
            }
        });
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Only the metadata of the video stream is read; "video" holds its index, as an
                // audio stream may come first. A file without a video stream throws at this point.
                Bundle media = mediaPlayer.getMediaMeta();
                Bundle meta = ((ArrayList<Bundle>) media.get("streams")).get(Integer.parseInt(media.getString("video")));

                // frameDuration is 1 divided by fps_num/1000, e.g. fps_num "25000" gives 25 and a
                // duration of 0.04.
                frameDuration = 1.0 / ((double)Integer.valueOf(meta.getString("fps_num"))/1000D);
                // Height over width, e.g. 1080/1920 = 0.5625, so the plane below is 1.3·density
                // wide and about 0.73·density tall.
                float ratio = Float.valueOf(meta.getString("height")) / Float.valueOf(meta.getString("width"));

                meta.keySet();

                Material videoContainer = new Material();
                videoContainer.setColorInfluence(0f);
                videoContainer.setDiffuseMethod(new DiffuseMethod.Lambert());
                videoContainer.enableLighting(false);
                videoPlane = new Plane(1.3f * density, ratio * (1.3f * density), 1, 1, Vector3.Axis.Z, true, true);
                videoPlane.setMaterial(videoContainer);
                videoPlane.setPosition(0.0, 0.0, -1.9f * density);

                try {
                    videoContainer.addTexture(videoSprite);
                } catch (ATexture.TextureException e) {
                    e.printStackTrace();
                }

                getCurrentScene().addChild(videoPlane);

                // Leaves the prepared video paused, so playback waits for the play button.
                mediaPlayer.pause();
                // Because the button is built here, gaze input and handleTrigger do nothing until
                // the video is prepared.
                buildPlayButton();
            }
        });
        // Read here, just before rendering starts, so the value stays fixed for this scene.
        horizontalHold = settings.isVRVideoHorizontalHold();
        startRendering();

        // onSceneReady fires once setup has been issued, which can be before the prepared callback
        // has added the video plane and the button.
        if(listener != null)listener.onSceneReady();
    }

    /**
     * Each frame runs the base rendering, adds to elapsedTime, steps the gaze timer by deltaTime
     * and then refreshes the video; the timer's 0.5 hover threshold is therefore measured in
     * deltaTime's units.
     */
    @Override
    public void onRender(long timestamp, double deltaTime) {
        super.onRender(timestamp, deltaTime);
        elapsedTime += deltaTime;
        if (gazeTimer != null) gazeTimer.update(deltaTime);
        // with horizontal hold, the video texture is refreshed only every second frame
        if(isHorizontalHold()) {
            // Frames 1, 3, 5 … refresh the video, while frames 0, 2, 4 … keep the previous video
            // frame.
            if (frameCount % 2 == 1) {
                videoSprite.update();
            }
        }else{
            videoSprite.update();
        }
        frameCount++;
    }

    /**
     * Decodes both icons and builds a square 0.1·density wide at (0, -0.7·density, -1·density),
     * using the icon as both its color texture and its alpha map. Then it aims a gaze timer at
     * that square with a 0.5 hover threshold.
     */
    private void buildPlayButton() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        playIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_play_circle_fill_white_48dp, options);
        pauseIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_pause_circle_filled_white_48dp, options);
        playButtonPlane = new Plane(0.1f * density, 0.1f * density, 1, 1, Vector3.Axis.Z, true, true);
        Material playButtonContainer = new Material();
        playButtonContainer.setColorInfluence(0f);
        playButtonContainer.setDiffuseMethod(new DiffuseMethod.Lambert());
        playButtonContainer.enableLighting(false);
        playButtonPlane.setMaterial(playButtonContainer);

        playButtonPlane.setPosition(0d, -0.7f * density, -1f * density);
        playButtonPlane.setRotation(0d, 0d, 0d);
        // Both textures get the same bitmap, and setPlayIcon later swaps them together.
        playButtonAlpha = new AlphaMapTexture("playButtonAlpha");
        playButtonAlpha.setBitmap(playIcon);
        playButtonMaterial = new Texture("PlayButton");
        playButtonMaterial.setBitmap(playIcon);
        try {
            playButtonContainer.addTexture(playButtonMaterial);
            playButtonContainer.addTexture(playButtonAlpha);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }

        getCurrentScene().addChild(playButtonPlane);

        gazeTimer = new GazeDwellTimer(this);
        gazeTimer.setTarget(playButtonPlane);
        gazeTimer.setHoverThreshold(0.5D);
        gazeTimer.setListener(new GazeDwellTimer.DwellListener() {

            @Override
            public void onHoverProgress(double progress) {
                // Grows the button from 0.7 to full scale as the gaze dwells, e.g. progress 0.5
                // gives 0.85; the idle callbacks are empty, so the last scale stays after the gaze
                // leaves.
                playButtonPlane.setScale(0.7D + progress * 0.3D);
            }

            @Override
            public void onHoverConfirmed() {
                // Holding the gaze on the button past 0.5 of deltaTime's units toggles playback;
                // another toggle needs the gaze to leave first.
                handleTrigger();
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
     * Shows the pause icon while playing and the play icon otherwise, updating the color and alpha
     * textures together.
     */
    private void setPlayIcon(boolean isPlaying){
        Bitmap icon;
        if(isPlaying) {
            icon = pauseIcon;
        }else{
            icon = playIcon;
        }
        playButtonAlpha.setBitmap(icon);
        playButtonMaterial.setBitmap(icon);
        // reload the textures with the new bitmap
        getTextureManager().replaceTexture(playButtonAlpha);
        getTextureManager().replaceTexture(playButtonMaterial);
    }

    // Toggles playback (gaze or Cardboard trigger); nothing happens before buildPlayButton or after releaseScene().
    public void handleTrigger() {
        // playButtonPlane is null before the prepared callback and after releaseScene, so the
        // method does nothing then.
        if (playButtonPlane == null) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setPlayIcon(false);
        } else if (mediaPlayer.isPlayable()) {
            setPlayIcon(true);
            mediaPlayer.start();
        }
    }

    public void setListener(VideoSceneRenderer.RendererListener listener) {
        this.listener = listener;
    }

    /**
     * Read only in initScene; a null value there means the fallback path is used.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    private void buildEarth() {
        // earthReady is set only on this path, and it decides whether releaseScene() releases the
        // earth resources.
        if (assetLoader.allDownloaded(earthFiles)) {
            earthReady = true;
            try {
                // A sphere of radius density with 128 by 128 segments, placed below the viewer and
                // turned 90° about Z.
                earthSphere = new Sphere(1f * density, 128, 128);
                earthSphere.setY(-1.5f * density);
                earthSphere.setX(0.1f * density);
                earthSphere.rotate(Vector3.Axis.Z, 90D);
                getCurrentScene().addChild(earthSphere);


                earthGroup = new Material();
                earthGroup.setDiffuseMethod(new DiffuseMethod.Lambert());
                earthGroup.setSpecularMethod(new SpecularMethod.Phong(-1, 150.0f));
                earthGroup.enableLighting(true);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inScaled = false;
                earthDiffuseBitmap = BitmapFactory.decodeFile(assetLoader.getFile(earthFiles[0]).getAbsolutePath(), options);
                earthCloudBitmap = BitmapFactory.decodeFile(assetLoader.getFile(earthFiles[1]).getAbsolutePath(), options);
                earthSpecularBitmap = BitmapFactory.decodeFile(assetLoader.getFile(earthFiles[2]).getAbsolutePath(), options);

                earthDiffuseMaterial = new Texture("earthDiffuseTex", earthDiffuseBitmap);
                earthCloudMaterial = new Texture("earthCloudTex", earthCloudBitmap);
                earthSpecularMaterial = new SpecularMapTexture("earthSpecularTex", earthSpecularBitmap);
                earthGroup.addTexture(earthDiffuseMaterial);
                earthGroup.addTexture(earthCloudMaterial);
                earthGroup.addTexture(earthSpecularMaterial);
                earthGroup.setColorInfluence(0.0f);
                earthSphere.setMaterial(earthGroup);
                // Turns 359° about Y every 600000 ms (ten minutes), repeating forever.
                RotateOnAxisAnimation earthRotate = new RotateOnAxisAnimation(Vector3.Axis.Y, 359D);
                earthRotate.setDurationMilliseconds(600000L);
                earthRotate.setRepeatMode(Animation.RepeatMode.INFINITE);
                earthRotate.setTransformable3D(earthSphere);
                getCurrentScene().registerAnimation(earthRotate);
                earthRotate.play();
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the horizontal-hold setting that was read in initScene.
     */
    public boolean isHorizontalHold() {
        return horizontalHold;
    }

    /**
     * Pauses only a player that is playing, and leaves the button icon as it is.
     */
    public void pauseVideo() {
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
    }
    /**
     * The field keeps the released player, so pauseVideo() and resumeVideo() must not be used on
     * it afterwards.
     */
    public void releasePlayer() {
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * Starts whenever the player is not playing, including a video the button never started; the
     * icon is not changed.
     */
    public void resumeVideo() {
        if(mediaPlayer!=null&&!mediaPlayer.isPlaying()){
            mediaPlayer.start();
        }
    }

    /**
     * Releases everything built in initScene. The player is stopped and released before the scene
     * objects and bitmaps are torn down.
     */
    public void releaseScene(){
        // An exception while recycling any skybox bitmap is printed, and the teardown goes on with
        // the player.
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
        // The player is released before its streaming texture is flagged for recycling below.
        releasePlayer();
        getCurrentScene().clearLights();
        // clearChildren removes every object at once, so the removeChild calls below run against
        // an emptied scene before each object is destroyed.
        getCurrentScene().clearChildren();
        light = null;

        // hasSpaceship is set only once the ships are fully built, so this check guards against
        // null.
        if(hasSpaceship) {
            cruiserTexture.recycle();
            cruiserTexture = null;
            getCurrentScene().removeChild(cruiserModel);
            cruiserModel.destroy();
            cruiserModel = null;
            cruiserGroup = null;

            fighterTexture.recycle();
            fighterTexture = null;
            getCurrentScene().removeChild(fighterModel);
            fighterModel.destroy();
            fighterModel = null;
            fighterGroup = null;
        }

        getCurrentScene().removeChild(videoPlane);
        if(videoPlane != null){
            videoPlane.destroy();
        }
        videoPlane = null;
        // Flags the video texture for recycling; the videoSprite field itself keeps its reference.
        videoSprite.shouldRecycle(true);

        if(earthReady) {
            getCurrentScene().removeChild(earthSphere);
            earthSphere.destroy();
            earthSphere = null;
            // The textures are flagged and detached from the material before their bitmaps are
            // recycled.
            earthDiffuseMaterial.shouldRecycle(true);
            earthCloudMaterial.shouldRecycle(true);
            earthSpecularMaterial.shouldRecycle(true);

            earthGroup.removeTexture(earthDiffuseMaterial);
            earthGroup.removeTexture(earthCloudMaterial);
            earthGroup.removeTexture(earthSpecularMaterial);
            earthGroup = null;

            earthDiffuseBitmap.recycle();
            earthDiffuseBitmap = null;
            earthCloudBitmap.recycle();
            earthCloudBitmap = null;
            earthSpecularBitmap.recycle();
            earthSpecularBitmap = null;
        }

        // playButtonPlane is set together with both icons in buildPlayButton, so it shows that
        // they exist; nulling it makes handleTrigger do nothing afterwards.
        if(playButtonPlane != null){
            playIcon.recycle();
            playIcon = null;
            pauseIcon.recycle();
            pauseIcon = null;
            playButtonPlane = null;
        }

        // The texture manager reset sits between two garbage-collection requests, and rendering
        // stops only after everything else is released.
        System.gc();
        getTextureManager().reset();
        System.gc();
        this.stopRendering();
    }

    /**
     * onSceneStart is called at the start of initScene and onSceneReady at its end, both on the
     * thread running initScene.
     */
    public interface RendererListener {
        public void onSceneStart();
        public void onSceneReady();
    }

}
