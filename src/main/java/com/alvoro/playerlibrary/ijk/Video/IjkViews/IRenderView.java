/*
 * Defines what a video display view offers a player. It takes the video's size, its sample aspect
 * ratio and a display mode, and uses them to lay itself out. It reports its drawing surface's
 * lifecycle to registered callbacks, and gives each one a holder that attaches that surface to an
 * IMediaPlayer.
 */
package com.alvoro.playerlibrary.ijk.Video.IjkViews;

import android.support.annotation.NonNull;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频渲染视图
 */
public interface IRenderView {

    // 按视频比例适应父布局(默认)
    int AR_ASPECT_FIT_PARENT = 0;
    // 填满父布局
    int AR_MATCH_PARENT = 3;

    /**
     * 渲染区域尺寸变化时是否需要等待视频尺寸调整
     */
    boolean shouldWaitForResize();

    /**
     * 设置视频尺寸
     */
    void setVideoSize(int videoWidth, int videoHeight);

    /**
     * 设置视频像素宽高比
     */
    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    /**
     * 设置画面显示比例模式
     */
    void setAspectRatio(int aspectRatio);

    /**
     * Callbacks hear when the surface is created, resized or destroyed, and the holder they are
     * given is how a player gets attached.
     */
    void addRenderCallback(@NonNull IRenderCallback callback);

    void removeRenderCallback(@NonNull IRenderCallback callback);

    /**
     * 渲染区域控制器
     */
    interface ISurfaceHolder {
        /**
         * 把渲染区域绑定到播放器
         */
        void bindToMediaPlayer(IMediaPlayer mp);
    }

    /**
     * 渲染区域状态回调
     */
    interface IRenderCallback {
        void onSurfaceCreated(@NonNull ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(@NonNull ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull ISurfaceHolder holder);
    }
}
