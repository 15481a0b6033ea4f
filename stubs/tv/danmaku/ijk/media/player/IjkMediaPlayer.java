/*
 * Stand-in for the IJK player library (tv.danmaku.ijk.media.player.IjkMediaPlayer), which no registry serves.
 * Hands every call IjkCore makes on to android.media.MediaPlayer (simulated by Robolectric's ShadowMediaPlayer
 * on the host). FFmpeg options, the native log level and the TCP speed have no MediaPlayer equivalent.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Forwards each call to one android.media.MediaPlayer made in the constructor. A single inner
 * adapter is registered there for all five MediaPlayer callbacks, so the setters only store the
 * listener, and each callback hands the listener this wrapper rather than the MediaPlayer. Unlike
 * the library, no native code is loaded and no FFmpeg engine runs, so options are ignored and the
 * formats that play are MediaPlayer's.
 */
public final class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer mediaPlayer;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public IjkMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        final MediaPlayerListeners listeners = new MediaPlayerListeners();
        mediaPlayer.setOnPreparedListener(listeners);
        mediaPlayer.setOnCompletionListener(listeners);
        mediaPlayer.setOnBufferingUpdateListener(listeners);
        mediaPlayer.setOnErrorListener(listeners);
        mediaPlayer.setOnInfoListener(listeners);
    }

    // 没有原生库 , 无日志级别可设置
    public static void native_setLogLevel(int level) {
    }

    // FFmpeg 选项在 MediaPlayer 中没有对应项 , 不做处理 ; MediaPlayer 准备完成后同样不会自动开始播放
    public void setOption(int category, String name, long value) {
    }

    public void setLogEnabled(boolean enable) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void reset() {
        mediaPlayer.reset();
    }

    public void release() {
        mediaPlayer.release();
    }

    public void seekTo(long msec) {
        mediaPlayer.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    // MediaPlayer 给出的视频尺寸已是显示尺寸 , 像素宽高比为 1:1
    public int getVideoSarNum() {
        return 1;
    }

    public int getVideoSarDen() {
        return 1;
    }

    // MediaPlayer 不提供网速 , 返回 0
    public long getTcpSpeed() {
        return 0L;
    }

    public IjkTrackInfo[] getTrackInfo() {
        final MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
        if (trackInfo == null) {
            return null;
        }
        final IjkTrackInfo[] result = new IjkTrackInfo[trackInfo.length];
        for (int i = 0; i < trackInfo.length; i++) {
            result[i] = new IjkTrackInfo(trackInfo[i]);
        }
        return result;
    }

    public int getSelectedTrack(int trackType) {
        return mediaPlayer.getSelectedTrack(trackType);
    }

    public void selectTrack(int track) {
        mediaPlayer.selectTrack(track);
    }

    public void deselectTrack(int track) {
        mediaPlayer.deselectTrack(track);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    // 把 MediaPlayer 的回调转交给 IMediaPlayer 的监听者
    private class MediaPlayerListeners implements
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(IjkMediaPlayer.this);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return onErrorListener != null && onErrorListener.onError(IjkMediaPlayer.this, what, extra);
        }

        /**
         * Only MediaPlayer's own info codes arrive here. The library also reports IJK-only codes
         * from 10001 up, such as MEDIA_INFO_VIDEO_ROTATION_CHANGED or
         * MEDIA_INFO_AUDIO_RENDERING_START, but in this stub they never reach the listener.
         */
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return onInfoListener != null && onInfoListener.onInfo(IjkMediaPlayer.this, what, extra);
        }
    }
}
