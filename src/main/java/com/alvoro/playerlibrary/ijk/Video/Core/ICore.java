/*
 * Declares the contract for a video player core. A caller registers an ICoreCallback and a Context
 * through coreInit, loads a PlayableObject with a QUALITY and a start position through initSource,
 * drives playback with resume, pause and seek, and ends with release. switchVideoQuality and
 * resetSource are documented to restart playback. Position and duration are plain ints, buffer
 * progress is a percentage, and SCALE_MODE picks how the picture fills the view.
 */
package com.alvoro.playerlibrary.ijk.Video.Core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alvoro.playerlibrary.ijk.Video.PlayableObject;

/**
 * 播放器核心方法接口类
 */
public interface ICore {

    /**
     * 播放器画质枚举
     */
    enum QUALITY {
        /**
         * Declared in rising quality order, so ordinal() is 0 for 普清, 1 for 高清 and 2 for 超清;
         * reordering them changes any comparison or stored value built on ordinals.
         */
        普清, 高清, 超清
    }

    /**
     * 播放器显示模式
     */
    enum SCALE_MODE {
        /**
         * 默认
         */
        默认,
        /**
         * 拉伸显示
         */
        拉伸,
        /**
         * 裁剪适应显示
         */
        裁剪适应
    }

    /**
     * 设置日志输出
     *
     * @param enable 启用/禁用
     */
    void enableLog(boolean enable);

    /**
     * 直接输出日志到Log
     *
     * @param savePath 日志保存目录
     * @param tag      日志文件 Tag
     */
    void outputLog(String savePath, String tag);

    /**
     * 初始化播放器内核
     *
     * @param callback 内核回调方法
     * @param context  APP Context
     */
    void coreInit(@NonNull ICoreCallback callback, @NonNull Context context);

    /**
     * 内部测试使用
     *
     * @param object 供调试的内容
     * @return 可能需要得到的内容
     */
    @Nullable
    Object debugFunc(@Nullable Object object);

    /**
     * 初始化播放源
     *
     * @param object             播放媒体封装
     * @param quality            播放质量
     * @param initPosition       开始播放的位置
     * @param focusUseMediaCodec 是否使用硬件解码
     * @return 是否成功初始化
     */
    boolean initSource(@NonNull PlayableObject object, QUALITY quality, int initPosition, boolean focusUseMediaCodec);

    /**
     * 切换播放源画质(会重启播放)
     *
     * @param quality 目标播放画质
     * @return 是否成功切换(成功切换只能证明可以从当前播放链接使用指定画质进入加载)
     */
    boolean switchVideoQuality(QUALITY quality);

    /**
     * 重置播放源(会重启播放)
     *
     * @return 是否成功重置
     */
    boolean resetSource();

    /**
     * 播放
     */
    boolean resume();

    /**
     * 暂停
     */
    boolean pause();

    /**
     * 释放播放内核
     *
     * @return 是否成功
     */
    boolean release();

    /**
     * 播放器是否正在播放
     *
     * @return 播放状态
     */
    boolean isPlaying();

    /**
     * 获取媒体总长度
     *
     * @return 媒体长度
     */
    int getDuration();

    /**
     * 获取媒体播放到的位置
     *
     * @return 当前媒体位置
     */
    int getCurrentPosition();

    /**
     * 跳转到指定位置播放
     *
     * @param pos 目标位置
     * @return 是否成功跳转
     */
    boolean seek(int pos);

    /**
     * 同步播放器媒体缓存的百分比
     *
     * @return 媒体缓存百分比 [单位: %]
     */
    int getBufferPercentage();

    /**
     * 设置播放器显示画面的缩放模式
     *
     * @param scaleMode 缩放模式，枚举类
     */
    void setDisplayScaleMode(@NonNull SCALE_MODE scaleMode);

}
