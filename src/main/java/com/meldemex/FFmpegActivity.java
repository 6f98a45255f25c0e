/*
 * Plays one video fullscreen through IjkVideoView, built in code with no layout resource. onCreate
 * takes the target from the intent's "path" extra or its data URI, keeps the screen on, and builds
 * the player at once only if storage permission is already held. Otherwise it asks for permission,
 * and onRequestPermissionsResult either builds the player or finishes. Errors, completion and BACK
 * all finish the activity, onPause pauses playback and onDestroy releases the view.
 */
package com.meldemex;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meldemex.app.MoeApplication;
import com.meldemex.app.SettingsPrefs;
import com.meldemex.widget.media.AndroidMediaController;
import com.meldemex.widget.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class FFmpegActivity extends AppCompatActivity {
    /**
     * Set in onCreate before initPlayer can run, and read there to choose whether FFmpeg is
     * forced.
     */
    private SettingsPrefs playerConfig;
    /**
     * Holds the latest permission state, from checkStoragePermission or the permission callback,
     * and starts as denied.
     */
    private int storagePermission = PackageManager.PERMISSION_DENIED;

    /**
     * Stays null until initPlayer runs, and it may never run if the activity finishes early or
     * permission is refused, so onPause and onDestroy test it for null.
     */
    private IjkVideoView videoView;
    private String videoPath;

    /**
     * Needs videoPath non-null and playerConfig set, which onCreate guarantees before either call
     * site (onCreate itself or the permission callback) can reach here.
     */
    private void initPlayer() {
        this.videoView = new IjkVideoView(this);
        this.videoView.setForceFFmpeg(this.playerConfig.isForceFFmpeg());

        RelativeLayout videoLayout = new RelativeLayout(this);
        videoLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Opaque black behind the video.
        videoLayout.setBackgroundColor(Color.BLACK);

        this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        videoLayout.addView(this.videoView);
        setContentView(videoLayout);

        this.videoView.setRender(1);
        this.videoView.setVideoPath(this.videoPath);

        // Subclassed so that BACK and hiding the controls keep the activity's exit and fullscreen
        // behaviour.
        AndroidMediaController mc = new AndroidMediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // The controller would otherwise consume BACK while it is shown, so it closes the
                // activity here.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    FFmpegActivity.this.finish();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }

            @Override
            public void show() {
                super.show();
            }

            @Override
            public void hide() {
                super.hide();
                // Return to immersive fullscreen once the controls are hidden
                FFmpegActivity.this.getWindow().getDecorView().setSystemUiVisibility(5894);
            }

        };
        this.videoView.setMediaController(mc);
        this.videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Toast.makeText(FFmpegActivity.this, "很抱歉，目前无法播放这个。", Toast.LENGTH_LONG).show();
                // Errors and completion both clear the keep-screen-on flag set in onCreate and
                // close the player.
                FFmpegActivity.this.setKeepScreenOn(false);
                FFmpegActivity.this.finish();
                return true;
            }
        });
        this.videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                FFmpegActivity.this.setKeepScreenOn(false);
                FFmpegActivity.this.finish();
            }
        });
        this.videoView.start();
    }

    protected void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Returns true only if the permission was already granted. If it was not, it starts an
     * asynchronous request with code 1 and returns false without waiting, so playback then depends
     * on onRequestPermissionsResult. Both tests read the same stored value, so the result is
     * simply whether the first check succeeded.
     */
    protected boolean checkStoragePermission() {
        boolean granted = true;
        this.storagePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (this.storagePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        }
        if (this.storagePermission != PackageManager.PERMISSION_GRANTED) {
            granted = false;
        }
        return granted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("FFPlay Video Player");
        MoeApplication.getInstance().setCurrentActivity(this);
        DisplayUtils.initCrashReport(this);
        this.playerConfig = new SettingsPrefs(this);
        // Immersive fullscreen
        getWindow().getDecorView().setSystemUiVisibility(5894);
        if (getIntent().hasExtra("path")) {
            this.videoPath = getIntent().getStringExtra("path");
        }
        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            if (data.getScheme().equals("file")) {
                this.videoPath = "file://" + data.getPath();
            } else if (data.getScheme().equals("content")) {
                this.videoPath = DisplayUtils.getFilePathFromUri(this, data);
            } else {
                this.videoPath = data.toString();
            }
        }
        if (this.videoPath != null && (this.videoPath.contains("mediasite.example") || this.videoPath.contains("mirrorsite.example"))) {
            // A URL "…/v.mp4" becomes "…/v.mp4?appclient=yes", while "…/v.mp4?id=3" becomes
            // "…/v.mp4?id=3&appclient=yes".
            boolean hasParams = this.videoPath.contains("?");
            this.videoPath = this.videoPath + (hasParams ? "&appclient=yes" : "?appclient=yes");
        }
        if (this.videoPath == null) {
            Toast.makeText(this, "没有播放目标", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Set even while permission is still pending. Only the error and completion listeners
        // clear it again.
        setKeepScreenOn(true);
        if (checkStoragePermission()) {
            initPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.videoView != null) {
            this.videoView.release(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so no key reaches the default handling, and only BACK has
        // any effect.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // canPause guards against pausing a player that is not in a pausable state.
        if (this.videoView != null && this.videoView.canPause()) {
            this.videoView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in checkStoragePermission. Other codes are ignored.
            case 1:
                // grantResults[0] answers the single permission asked for in
                // checkStoragePermission; an interrupted request delivers no result. Any value but
                // PERMISSION_GRANTED closes the activity.
                this.storagePermission = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                if (this.storagePermission != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "需要读取权限", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                initPlayer();
                return;
            default:
                return;
        }
    }
}
