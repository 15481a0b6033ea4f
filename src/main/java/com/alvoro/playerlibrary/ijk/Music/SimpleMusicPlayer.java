/*
 * Wraps one Android MediaPlayer that plays a single URL at a time, and keeps loading, ready and
 * paused flags that both the player's listeners and the public controls update. play() rebuilds
 * the player through initPlayer() and then prepares it asynchronously. When preparation finishes
 * the track is ready but paused, so the caller must call resume() before anything is heard. Each
 * outside event is reported through the Callbacks given at construction. Controls called before
 * the first play() find no player and their exceptions are swallowed, so they do nothing or return
 * 0 or false.
 */
package com.alvoro.playerlibrary.ijk.Music;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class SimpleMusicPlayer {

    private String source;
    private MediaPlayer mediaPlayer;
    private boolean isPaused = false;
    private boolean isLoading = false;
    private boolean isReady = false;
    private boolean isLoop = false;
    private Callbacks callbacks;

    public SimpleMusicPlayer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Releases any previous player after detaching its listeners, so a late event from the old
     * player cannot change the flags of the new one. It then resets the flags and applies the
     * stored loop setting.
     */
    private void initPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.release();
        }

        isReady = false;
        isLoading = false;
        isPaused = false;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(isLoop);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                isLoading = false;
                // Preparation leaves playback stopped: isPaused becomes true here, and only
                // resume() starts the sound.
                isPaused = true;
                isReady = true;
                if (callbacks != null) callbacks.onPrepared(source);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Rewinding to 0 and pausing happen only when callbacks are set; without them the
                // flags stay as the completion left them.
                if (callbacks != null) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.pause();
                    isPaused = true;
                    isReady = true;
                    callbacks.onCompleted();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                isLoading = false;
                isReady = false;
                if (callbacks != null) callbacks.onError();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });

    }

    public void play(String url) {
        // A second play() made while an earlier one is still preparing is ignored, along with its
        // URL.
        if (isLoading) return;
        this.source = url;
        if (callbacks != null) callbacks.onLoading();

        try {
            initPlayer();
            // Set after initPlayer(), which clears it; setting it earlier would be lost.
            isLoading = true;
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            isLoading = false;
            //这里可能出现安全异常
            if (callbacks != null) callbacks.onError();
        }

    }

    public void pause() {
        try {
            mediaPlayer.pause();
            isPaused = true;
        } catch (Exception e) {

        }
    }

    public void resume() {
        try {
            mediaPlayer.start();
            isPaused = false;
        } catch (Exception e) {

        }
    }

    public void release() {
        try {
            mediaPlayer.release();
            isReady = false;
            isLoading = false;
            isPaused = false;
        } catch (Exception e) {

        }
    }

    public void setLoop(boolean isLoop) {
        // Stored so that the next player built by initPlayer() keeps the setting; the try covers
        // calls made before any player exists.
        this.isLoop = isLoop;
        try {
            mediaPlayer.setLooping(isLoop);
        } catch (Exception e) {

        }
    }

    public boolean isPaused() {
        return isPaused;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isReady() {
        return isReady;
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    public int getDuration() {
        int r = 0;
        try {
            r = mediaPlayer.getDuration();
        } catch (Exception e) {

        }
        return r;
    }

    public void seek(int to) {
        try {
            mediaPlayer.seekTo(to);
        } catch (Exception e) {

        }
    }

    public int getPosition() {
        int r = 0;
        try {
            r = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {

        }
        return r;
    }

    public interface Callbacks {
        void onPrepared(String source);

        void onLoading();

        void onError();

        void onCompleted();

    }

}
