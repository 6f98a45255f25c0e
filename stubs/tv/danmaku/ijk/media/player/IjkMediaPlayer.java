// Stand-in for ijkplayer's native IjkMediaPlayer (tv.danmaku.ijk.media:ijkplayer-java, not served): plays through Android's MediaPlayer; FFmpeg options are accepted and ignored.
package tv.danmaku.ijk.media.player;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Drives one android.media.MediaPlayer instead of ijkplayer's native FFmpeg player: calls pass
 * straight through, and its events reach the ijk-style listeners with this wrapper as the source
 * player.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_ERROR = 6;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer player = new MediaPlayer();
    private boolean playable;
    private String dataSource;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playable = true;
                if (onPreparedListener != null) onPreparedListener.onPrepared(IjkMediaPlayer.this);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playable = false;
                return onErrorListener != null && onErrorListener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        });
    }

    /**
     * Empty here, whereas ijkplayer's version sets the native library's log level.
     */
    public static void native_setLogLevel(int level) {
    }

    /**
     * Ignored here, as is the String overload, whereas ijkplayer hands such options to FFmpeg
     * before preparing.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
        dataSource = path;
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        playable = false;
        player.stop();
    }

    public void release() {
        playable = false;
        player.release();
    }

    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isPlayable() {
        return playable;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    /**
     * ijk's shape: one stream per track with its "type" ("video", "audio" or "unknown"), a video
     * stream with "width", "height" and "fps_num" (frames per 1000 s), and under "video" the index
     * of the first video stream.
     */
    public Bundle getMediaMeta() {
        // ijkplayer fills this bundle from its native demuxer with more keys; here MediaExtractor
        // reopens dataSource, and an IOException leaves the streams list empty.
        Bundle meta = new Bundle();
        ArrayList<Bundle> streams = new ArrayList<>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(dataSource);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                Bundle stream = new Bundle();
                stream.putString("type", mime.startsWith("video/") ? "video" : mime.startsWith("audio/") ? "audio" : "unknown");
                if (mime.startsWith("video/")) {
                    stream.putString("width", String.valueOf(format.getInteger(MediaFormat.KEY_WIDTH)));
                    stream.putString("height", String.valueOf(format.getInteger(MediaFormat.KEY_HEIGHT)));
                    if (!meta.containsKey("video")) meta.putString("video", String.valueOf(i));
                }
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    stream.putString("fps_num", String.valueOf((int) (format.getNumber(MediaFormat.KEY_FRAME_RATE).doubleValue() * 1000)));
                }
                streams.add(stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        extractor.release();
        meta.putParcelableArrayList("streams", streams);
        return meta;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }
}
