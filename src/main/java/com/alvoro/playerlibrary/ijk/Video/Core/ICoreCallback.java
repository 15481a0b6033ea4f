package com.alvoro.playerlibrary.ijk.Video.Core;

import android.support.annotation.Nullable;

import com.alvoro.playerlibrary.ijk.Video.IjkViews.IRenderView;

/**
 * 播放器内核回调
 */
public interface ICoreCallback {


    /**
     * 媒体缓冲状态发生改变
     *
     * @param isLoading 缓冲状态
     */
    void onMediaLoadingStateChanged(boolean isLoading);

    /**
     * 播放源加载被停止，通常是暂停/释放
     */
    void onPlaybackPaused();

    /**
     * 播放源加载完成，已经可以开始播放
     */
    void onSourcePrepared();

    /**
     * 播放开始
     */
    void onPlaybackStarted();

    /**
     * 播放完成
     */
    void onPlaybackCompleted();

    /**
     * 当播放器加载失败时回调
     */
    void onError();

    /**
     * 请求一个新的渲染视图
     *
     * @return 渲染视图，可能为空
     */
    @Nullable
    IRenderView requestNewRenderView();
}
