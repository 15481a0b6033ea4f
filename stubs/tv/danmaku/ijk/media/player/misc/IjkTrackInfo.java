/*
 * Stand-in for the IJK player library (tv.danmaku.ijk.media.player.misc.IjkTrackInfo), which no registry serves.
 * Wraps one android.media.MediaPlayer.TrackInfo; only the track type constants and toString are called.
 */
package tv.danmaku.ijk.media.player.misc;

import android.media.MediaPlayer;

public class IjkTrackInfo {

    public static final int MEDIA_TRACK_TYPE_VIDEO = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO;
    public static final int MEDIA_TRACK_TYPE_AUDIO = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO;

    private final MediaPlayer.TrackInfo trackInfo;

    public IjkTrackInfo(MediaPlayer.TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    // 轨道描述中包含 VIDEO / AUDIO 等类型名称
    @Override
    public String toString() {
        return trackInfo.toString();
    }
}
