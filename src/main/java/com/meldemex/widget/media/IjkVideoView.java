/*
 * Couples a render view, an IjkMediaPlayer and optional playback controls. setRender installs a
 * SurfaceView or TextureView whose callbacks record the current surface and hand it to the player
 * through attachSurface. setVideoPath replaces the player, attaches the surface and prepares it
 * asynchronously. setRender may come before or after setVideoPath, because whichever runs second
 * passes the surface to the player. Two flags hold the state: prepared gates every call on the
 * player, and startWanted remembers a requested start so that onPrepared can begin playback.
 * Errors and completion clear the start request, hide the controls and are then passed to the
 * caller's listeners.
 */
package com.meldemex.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view over an IjkMediaPlayer. Render 1 draws on a SurfaceView, render 2 on a TextureView.
 * The player is opened by setVideoPath; start() before preparation plays once prepared.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnBufferingUpdateListener {
    private IjkMediaPlayer player;
    /**
     * Read only in setVideoPath, so a change applies to the next player, not the current one.
     */
    private boolean forceFFmpeg;
    /**
     * True from onPrepared until an error or release; while it is false, the control methods leave
     * the player alone.
     */
    private boolean prepared;
    /**
     * Set by start and cleared by pause, completion, error and release(true); it survives
     * release(false), so a start requested before a new path still plays that path.
     */
    private boolean startWanted;
    private int bufferPercent;
    private SurfaceHolder surfaceHolder;
    private Surface surface;
    private MediaController mediaController;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForceFFmpeg(boolean forceFFmpeg) {
        this.forceFFmpeg = forceFFmpeg;
    }

    public void setRender(int render) {
        // The old render view is removed and both surface fields are reset, so attachSurface never
        // passes on a surface that belonged to the removed view.
        removeAllViews();
        surfaceHolder = null;
        surface = null;
        View renderView;
        if (render == 1) {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    surfaceHolder = holder;
                    attachSurface();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // With both fields now null, attachSurface calls setSurface(null), which
                    // detaches the player from the destroyed surface.
                    surfaceHolder = null;
                    attachSurface();
                }
            });
            renderView = surfaceView;
        } else if (render == 2) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    surface = new Surface(texture);
                    attachSurface();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    surface = null;
                    attachSurface();
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            renderView = textureView;
        } else {
            // Any other render value leaves the view empty and gives the player no surface.
            return;
        }
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void attachSurface() {
        if (player == null) return;
        // A SurfaceView holder takes precedence; otherwise the TextureView surface, which may be
        // null, is passed on.
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        } else {
            player.setSurface(surface);
        }
    }

    public void setVideoPath(String path) {
        // release(false) drops the old player but keeps startWanted, so a pending start carries
        // over to this path.
        release(false);
        player = new IjkMediaPlayer();
        // mediacodec 1 asks for hardware decoding; forceFFmpeg sets 0 so that ffmpeg decodes in
        // software.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", forceFFmpeg ? 0 : 1);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        // Attached before preparing so that a surface that already exists is in place; a later
        // surface arrives through the render callbacks.
        attachSurface();
        try {
            player.setDataSource(path);
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
        } catch (Exception e) {
            // Reported after the caller has set its listeners.
            final IMediaPlayer failed = player;
            // The identity check drops the report when a later setVideoPath or release has
            // replaced or cleared the player before the post runs.
            post(new Runnable() {
                @Override
                public void run() {
                    if (player == failed) onError(failed, 1, 0);
                }
            });
        }
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) mediaController.hide();
        mediaController = controller;
        controller.setMediaPlayer(this);
        // The parent is the anchor when it is a View, otherwise this view; the controls stay
        // disabled until onPrepared.
        controller.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
        controller.setEnabled(prepared);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        prepared = true;
        if (mediaController != null) mediaController.setEnabled(true);
        // Playback begins here only if start() was called before preparation finished.
        if (startWanted) player.start();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        startWanted = false;
        if (mediaController != null) mediaController.hide();
        if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        prepared = false;
        startWanted = false;
        if (mediaController != null) mediaController.hide();
        // Returns true only when the caller set a listener and that listener handled the error.
        return onErrorListener != null && onErrorListener.onError(mp, what, extra);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public void start() {
        startWanted = true;
        // Before preparation only the request is recorded, and onPrepared acts on it.
        if (prepared) player.start();
    }

    @Override
    public void pause() {
        startWanted = false;
        if (isPlaying()) player.pause();
    }

    public void stopPlayback() {
        // stop is skipped before preparation; release(true) then also cancels any pending start.
        if (prepared) player.stop();
        release(true);
    }

    public void release(boolean clearTargetState) {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        bufferPercent = 0;
        if (clearTargetState) startWanted = false;
    }

    @Override
    public boolean isPlaying() {
        // prepared is true only while a player exists, so the short circuit never dereferences a
        // null player.
        return prepared && player.isPlaying();
    }

    @Override
    public int getDuration() {
        // -1 tells the controller that the duration is unknown until preparation; the player's
        // long value is narrowed to int.
        return prepared ? (int) player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? (int) player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (prepared) player.seekTo(pos);
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public boolean canPause() {
        return prepared;
    }

    @Override
    public boolean canSeekBackward() {
        return prepared;
    }

    @Override
    public boolean canSeekForward() {
        return prepared;
    }

    @Override
    public int getAudioSessionId() {
        // 0 when no player exists.
        return player != null ? player.getAudioSessionId() : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press toggles the controls. Returning false leaves the touch unconsumed, so the
        // later events of the same gesture are not delivered to this view.
        if (prepared && mediaController != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return false;
    }
}
