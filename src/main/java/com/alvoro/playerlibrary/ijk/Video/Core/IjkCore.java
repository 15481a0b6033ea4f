/*
 * Wraps an IjkMediaPlayer behind the ICore interface: initSource picks the URL for a requested
 * QUALITY, asks the ICoreCallback for a render view, builds a fresh player, applies FFmpeg options
 * and starts an asynchronous prepare. Player events arrive in IJKCallbacks, which seeks to the
 * pending start position once prepared and posts state changes to the main thread through
 * iCoreCallback. Surface events arrive in DisplayStateChangeCallbacks; when the surface is
 * destroyed the current object, quality and position are saved to a Bundle and the player is
 * reset, and the next resume() reloads from that Bundle. coreInit must run first, because it
 * creates both callback objects and stores the ICoreCallback that the other paths call.
 */
package com.alvoro.playerlibrary.ijk.Video.Core;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alvoro.playerlibrary.ijk.Video.IjkViews.IRenderView;
import com.alvoro.playerlibrary.ijk.Video.PlayableObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public final class IjkCore implements ICore {

    // IJKPlayer 播放器本体
    private IjkMediaPlayer videoPlayer = null;

    // IJKPlayer 回调
    private IJKCallbacks ijkCallbacks = null;

    // 当前的渲染视图
    private IRenderView iRenderView = null;

    // 播放源界面状态回调
    private DisplayStateChangeCallbacks displayStateChangeCallbacks = null;

    // 播放核心 回调
    private ICoreCallback iCoreCallback = null;

    // 当前是否开启调试模式
    private boolean debugMode = false;

    // 当前播放使用的分辨率：默认为普清
    private QUALITY currentUsingQuality = QUALITY.普清;

    // 渲染区域销毁后用于恢复播放的数据
    private static final String RESTORE_KEY_QUALITY = "RESTORE_KEY_QUALITY";
    /**
     * Bundle keys for the quality, playable object and position that saveCurrentState writes and
     * resume() reads back.
     */
    private static final String RESTORE_KEY_OBJECT = "RESTORE_KEY_OBJECT";
    private static final String RESTORE_KEY_POSITION = "RESTORE_KEY_POSITION";
    /**
     * Set by saveCurrentState when the surface is destroyed, and cleared by initSource once it
     * gets past its checks and starts loading; resume() uses it to choose between a plain start
     * and a full reload.
     */
    private Bundle restoreBundleData = null;

    // 当前正在播放的对象
    private PlayableObject currentPlayingObject = null;

    // 运行日志StringBuilder
    private StringBuilder loggerBuilder = null;

    /**
     * Must run before initSource, because initSource, resume and every player callback dereference
     * iCoreCallback, ijkCallbacks and displayStateChangeCallbacks, which are only assigned here.
     * The player itself is created later, in initVideoPlayer.
     */
    @Override
    public void coreInit(@NonNull ICoreCallback coreCallback, @NonNull Context appContext) {
        // Once a player exists, later calls change nothing, so the first ICoreCallback passed in
        // stays in use.
        if (videoPlayer == null) {
            ijkCallbacks = new IJKCallbacks();
            iCoreCallback = coreCallback;
            displayStateChangeCallbacks = new DisplayStateChangeCallbacks();
        }
    }

    /**
     * Runs on a brand-new player, before initSource sets the data source and calls prepareAsync,
     * so the options are in place for that prepare. Relies on currentPlayingObject already holding
     * the new source, which initSource assigns before calling initVideoPlayer.
     */
    private void ffmpegOptionsApply(boolean focusUseMediaCodec) {
        if (videoPlayer == null) return;
        // 如果是m3u8格式，则增加以下选项
        if (currentPlayingObject.isM3U8()) {
            // Buffering and frame options added only for M3U8 sources; other sources keep the
            // player's defaults for these three keys.
            videoPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1048576L);
            videoPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 100L);
            videoPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 25L);
        }
        // With start-on-prepared off, prepareAsync only prepares; playback begins when resume()
        // calls start(), after onPrepared has requested any pending seek.
        videoPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L); // 准备完成后不自动开始播放
        videoPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1L); // 解决：流异常自动重连
        videoPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L); // 变速


        // false selects software decoding; true enables MediaCodec together with its rotation and
        // resolution-change options. The callers inside this class pass true only for QUALITY.超清.
        if (!focusUseMediaCodec) {
            showLog("使用软解模式");
            videoPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0L); // 不使用硬解
        } else {
            showLog("使用硬解模式，强制模式：" + String.valueOf(focusUseMediaCodec));
            videoPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L); // 开启硬解
            videoPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L); // 自动旋转，MediaCodec硬解相关
            videoPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L); // 处理分辨率变化,设置该option可在开始播放后，硬解的过程中，实时改变分辨率
        }
    }

    // 当渲染视图已经通过时调用
    private void initVideoPlayer(boolean focusUseMediaCodec) {
        // 创建新核心实例
        videoPlayer = new IjkMediaPlayer();

        // One IJKCallbacks instance serves as every listener, and since coreInit created it once,
        // each new player instance shares it and its fields.
        videoPlayer.setOnPreparedListener(ijkCallbacks);
        videoPlayer.setOnCompletionListener(ijkCallbacks);
        videoPlayer.setOnBufferingUpdateListener(ijkCallbacks);
        videoPlayer.setOnErrorListener(ijkCallbacks);
        videoPlayer.setOnInfoListener(ijkCallbacks);

        IjkMediaPlayer.native_setLogLevel(1);
        videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // debugMode is read when the player is built, so enableLog must come before initSource to
        // affect the player's own logging; showLog reads the flag on every call.
        videoPlayer.setLogEnabled(debugMode);
        videoPlayer.setScreenOnWhilePlaying(true);

        // 应用FFmpeg选项
        ffmpegOptionsApply(focusUseMediaCodec);
    }

    /**
     * Moves the surface listener from any previous render view to the new one, so surface events
     * from a stale view no longer save state or resume this core.
     */
    private void initRenderView(@NonNull IRenderView iRenderView) {
        // 如果存在，先移除旧的监听
        if (this.iRenderView != null) {
            this.iRenderView.removeRenderCallback(displayStateChangeCallbacks);
            this.iRenderView = null;
        }

        this.iRenderView = iRenderView;
        this.iRenderView.addRenderCallback(displayStateChangeCallbacks);
    }

    /**
     * Returns false without touching the current player when the quality has no URL or no render
     * view is available; otherwise the old player is released and everything is rebuilt. A true
     * result only means prepareAsync was started; readiness is reported later through
     * onSourcePrepared.
     */
    @Override
    public boolean initSource(@NonNull PlayableObject playableObject, QUALITY quality, int initPosition, boolean focusUserMediaCodec) {
        // 判断播放数据是否重复
        if (playableObject == currentPlayingObject && quality == currentUsingQuality) {
            // A match with the current object and quality only produces a log line; loading still
            // goes ahead.
            showLog("相同的播放资源不重复使用");
        }

        // 判断对应的分辨率是否存在视频数据
        if (TextUtils.isEmpty(playableObject.getSourceString(quality))) {
            showLog("没有对应分辨率的播放地址");
            return false;
        }

        // 向ICoreCallback接口请求新的渲染视图实例
        IRenderView iRenderView = iCoreCallback.requestNewRenderView();
        // 判断渲染窗口是否合法
        if (iRenderView == null) {
            showLog("无法获取渲染位置");
            return false;
        }

        // 先释放资源
        release();
        // 初始化渲染视图
        initRenderView(iRenderView);

        // 刷新各个参数
        restoreBundleData = null;
        // These assignments must come before initVideoPlayer, since ffmpegOptionsApply reads
        // currentPlayingObject to decide on the M3U8 options. Clearing restoreBundleData keeps a
        // later resume() from reloading a saved state on top of this source.
        currentUsingQuality = quality;
        currentPlayingObject = playableObject;
        // Consumed once by onPrepared: a value above zero is sought to and then reset to 0, so 0
        // or a negative position starts from the beginning.
        ijkCallbacks.resumePosition = initPosition;

        // 初始化IJKPlayer基本配置
        initVideoPlayer(focusUserMediaCodec);

        // 指定播放源
        try {
            showLog("开始加载媒体数据: " + playableObject.getName() + " 地址: " + playableObject.getSourceString(quality) + " 分辨率: " + quality);
            videoPlayer.setDataSource(playableObject.getSourceString(quality));
            // Asynchronous: the method returns before the media is ready, and onPrepared or
            // onError follows on the player's callback thread.
            videoPlayer.prepareAsync();
            // Raises the loading indicator; onInfo lowers it when video rendering starts or
            // buffering ends.
            iCoreCallback.onMediaLoadingStateChanged(true);
        } catch (Exception e) {
            // An exception from setDataSource or prepareAsync lowers the loading indicator,
            // reports onError and returns false, while the new player and render view stay
            // assigned.
            showLog("设置播放位置时发生异常: " + e);
            iCoreCallback.onMediaLoadingStateChanged(false);
            iCoreCallback.onError();
            return false;
        }

        return true;

    }

    @Override
    public void enableLog(boolean enable) {
        // Takes effect at once for showLog; the player's own log flag is only read in
        // initVideoPlayer.
        debugMode = enable;
    }

    @Override
    public boolean pause() {
        try {
            // Returns true only when the player was playing and has been paused; an already paused
            // player, or an exception such as no player existing yet, gives false with no
            // callback.
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
                iCoreCallback.onPlaybackPaused();
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;

    }

    @Override
    public boolean resume() {
        // With no saved state it simply calls start(); with state saved on surface destruction it
        // reloads the saved object at the saved quality and position through initSource, which
        // clears the saved state once it starts loading, so the next resume() takes the plain
        // path.
        boolean success = true;
        showLog("恢复播放");

        // 是否恢复于之前播放的数据？
        if (restoreBundleData == null) {
            showLog("没有需要还原的状态 , 进行普通的恢复播放操作");

            // 如果不需要恢复旧播放数据则直接开始播放
            try {
                // Any exception here, for example when no player has been created, returns false
                // before onPlaybackStarted is sent.
                videoPlayer.start();
                iCoreCallback.onPlaybackStarted();
            } catch (Exception ignore) {
                return false;
            }
        } else {
            showLog("检测到有需要还原的数据");
            try {
                // Reads back the three values written by saveCurrentState. For example, a Bundle
                // holding QUALITY.超清 and position 42000 leads to initSource with that object,
                // start position 42000 and hardware decoding on, since the decoding flag is true
                // only for QUALITY.超清.
                final QUALITY restoreQuality = (QUALITY) restoreBundleData.getSerializable(RESTORE_KEY_QUALITY);
                final PlayableObject restoreObject = restoreBundleData.getParcelable(RESTORE_KEY_OBJECT);
                final int restorePosition = restoreBundleData.getInt(RESTORE_KEY_POSITION);
                showLog(String.format("检测到需要还原上一次的播放状态\n视频名称:%s\n播放位置:%s\n播放质量:%s",
                        restoreObject.getName(),
                        String.valueOf(restorePosition),
                        restoreQuality.name()
                ));

                // 如果需要恢复旧播放数据则调用播放器恢复
                success = initSource(
                        restoreObject,
                        restoreQuality,
                        restorePosition,
                        (restoreQuality == QUALITY.超清 ? true : false));
                // Reported as soon as initSource returns true, which is while prepareAsync is
                // still running.
                if (success) iCoreCallback.onPlaybackStarted();

            } catch (Exception e) {
                showLog("还原上一次播放失败 " + e);
                return false;
            }
        }

        return success;
    }

    @Override
    public boolean resetSource() {
        showLog("重置播放器");

        try {
            // Stops and resets but keeps the player instance, so a later initSource can still
            // release it; used after the surface is destroyed.
            videoPlayer.stop();
            videoPlayer.reset();
            return true;
        } catch (Exception ignored) {
        }

        return false;

    }

    @Override
    public boolean release() {
        showLog("释放播放器数据");

        try {
            // Detaches the display before releasing. The videoPlayer field keeps pointing at the
            // released instance until initVideoPlayer replaces it; with no player at all the call
            // throws internally and the method returns false.
            videoPlayer.stop();
            videoPlayer.setDisplay(null);
            videoPlayer.release();
            return true;
        } catch (Exception ignored) {
        }

        return false;

    }

    @Override
    public boolean seek(int ms) {
        // Clamps the target into the range from 0 to the duration: with a 60000 ms duration, -500
        // becomes 0 and 75000 becomes 60000. Returns false only if a player call throws.
        if (ms < 0) ms = 0;
        try {
            if (ms > getDuration()) ms = getDuration();
            videoPlayer.seekTo(ms);
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public boolean switchVideoQuality(QUALITY newQuality) {
        // A request for the quality already in use returns true without reloading. Otherwise the
        // whole source is reloaded at the current position rather than switching tracks, with
        // hardware decoding only for QUALITY.超清.
        if (currentUsingQuality == newQuality) {
            showLog("相同分辨率切换请求");
            return true;
        }

        // 重新加载新分辨率的文件 , 当前分辨率由initSource在开始加载时更新
        return initSource(
                currentPlayingObject,
                newQuality,
                getCurrentPosition(),
                (newQuality == QUALITY.超清 ? true : false));
    }

    // M3U8格式的切换方法
    private boolean changeM3U8Track(QUALITY quality) {
        // Selects tracks on an already prepared M3U8 stream instead of reloading. Tracks are
        // sorted by whether their toString text contains VIDEO or AUDIO, then fixed global indices
        // are chosen per quality: 普清 selects 0 and 1, 高清 selects 2 and 3, 超清 selects 4 and 5, each
        // needing at least 1, 2 or 3 tracks of each type respectively.
        final IjkTrackInfo[] trackInfo = videoPlayer.getTrackInfo();

        // 判断是否有轨道信息可以读取
        if (trackInfo == null || trackInfo.length <= 0) {
            showLog("无法获取视频轨道数据");
            return false;
        }

        final ArrayList<IjkTrackInfo> videoTrack = new ArrayList<>();
        final ArrayList<IjkTrackInfo> audioTrack = new ArrayList<>();
        // 解析当前轨道数据
        for (IjkTrackInfo info : trackInfo) {
            showLog("轨道信息: " + info.toString());
            // A track whose text contains neither word goes into neither list, so it does not
            // count toward the per-quality minimums below.
            if (info.toString().contains("VIDEO")) {
                videoTrack.add(info);
                continue;
            }
            if (info.toString().contains("AUDIO")) {
                audioTrack.add(info);
                continue;
            }
        }
        // 取消当前已选择的轨道
        videoPlayer.deselectTrack(videoPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_VIDEO));
        videoPlayer.deselectTrack(videoPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO));

        switch (quality) {
            // 请求普清
            case 普清:
                // 是否有对应的轨道
                if (videoTrack.size() < 1) {
                    showLog("没有对应分辨率轨道 " + quality.name());
                    return false;
                } else {
                    videoPlayer.selectTrack(0);
                }

                // 是否有对应的音轨
                if (audioTrack.size() < 1) {
                    showLog("对应分辨率没有对应的音轨 , 不进行音轨切换");
                    // The video track chosen just above stays selected even though the method
                    // reports false when audio tracks are short.
                    return false;
                } else {
                    videoPlayer.selectTrack(1);
                }

                break;
            case 高清:

                // 是否有对应的轨道
                if (videoTrack.size() < 2) {
                    showLog("没有对应分辨率轨道 " + quality.name());
                    return false;
                } else {
                    videoPlayer.selectTrack(2);
                }

                // 是否有对应的音轨
                if (audioTrack.size() < 2) {
                    showLog("对应分辨率没有对应的音轨 , 不进行音轨切换");
                    return false;
                } else {
                    videoPlayer.selectTrack(3);
                }

                break;
            case 超清:

                // 是否有对应的轨道
                if (videoTrack.size() < 3) {
                    showLog("没有对应分辨率轨道 " + quality.name());
                    return false;
                } else {
                    videoPlayer.selectTrack(4);
                }

                // 是否有对应的音轨
                if (audioTrack.size() < 3) {
                    showLog("对应分辨率没有对应的音轨 , 不进行音轨切换");
                    return false;
                } else {
                    videoPlayer.selectTrack(5);
                }

                break;
        }

        return true;
    }

    @Override
    public boolean isPlaying() {
        return videoPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        try {
            // The long duration is cast to int milliseconds; -1 signals that the player call
            // threw, for example before any player exists.
            return (int) videoPlayer.getDuration();
        } catch (Exception ignored) {
        }
        return -1;
    }

    @Override
    public int getBufferPercentage() {
        // Last value from onBufferingUpdate; since ijkCallbacks is reused across sources, the
        // previous source's value remains until the new player reports.
        return ijkCallbacks.bufferPercentage;
    }

    @Override
    public int getCurrentPosition() {
        try {
            // Same -1 convention as getDuration; switchVideoQuality passes this value on as the
            // restart position, and onPrepared skips the seek when it is not above zero.
            return (int) videoPlayer.getCurrentPosition();
        } catch (Exception ignored) {
        }
        return -1;
    }

    // 用来显示一些运行中的日志
    private void showLog(String string) {
        // Does nothing unless debug mode is on. Each message goes to logcat, with an empty or null
        // message shown as NULL, and is also appended to loggerBuilder, which outputLog writes
        // out.
        if (debugMode) {
            if (loggerBuilder == null) {
                loggerBuilder = new StringBuilder();
            }

            Log.d("O_IJKPlayer", TextUtils.isEmpty(string) ? "NULL" : string);
            loggerBuilder.append("\n").append(String.format("调试信息 %s : %s", IjkCore.class.getSimpleName(), string));
        }
    }

    @Override
    public void outputLog(String savePath, String tag) {
        // savePath is joined to the name with no separator added, so it should end with one:
        // savePath dir/ and tag A give dir/CORE_A.txt. Nothing is written when no log has been
        // collected, and any failure is ignored.
        final String name = "CORE_" + tag + ".txt";
        if (loggerBuilder != null && loggerBuilder.length() > 0) {
            try {
                final byte[] allLog = loggerBuilder.toString().getBytes(Charset.forName("utf-8"));
                final File file = new File(savePath + name);
                file.createNewFile();
                // Opened with append set to false, so each call replaces the file with the whole
                // collected log.
                final FileOutputStream out = new FileOutputStream(file, false);
                out.write(allLog);
                out.flush();
                out.close();
            } catch (Exception ignored) {
            }
        }
    }

    // 返回当前TCP速度，用于调试显示
    @Nullable
    @Override
    public Object debugFunc(@Nullable Object data) {
        Long value;
        try {
            // The argument is not used; the player's TCP speed is returned, or 0 when the call
            // throws.
            value = videoPlayer.getTcpSpeed();
        } catch (Exception ignored) {
            value = 0L;
        }
        return value;
    }

    @Override
    public void setDisplayScaleMode(@NonNull SCALE_MODE scaleMode) {
        // Only logs in debug mode; the requested scale mode is not applied.
        showLog("暂不支持动态调节尺寸 , 需要手动在代码中进行设置");
    }

    // UI界面回调和状态回调
    private class DisplayStateChangeCallbacks implements IRenderView.IRenderCallback {

        // 当前可使用的播放界面控制器，如果非null则代表已经绑定了IJKPlayer
        private IRenderView.ISurfaceHolder iSurfaceHolder = null;
        /**
         * Last surface size reported by onSurfaceChanged, compared there against the video size.
         */
        private int surfaceWidth = 0;
        private int surfaceHeight = 0;

        @Override
        public void onSurfaceCreated(@NonNull IRenderView.ISurfaceHolder holder, int width, int height) {
            showLog("渲染区域 创建完成");
            this.iSurfaceHolder = holder;

            // 如果创建时，核心已经存在则进行绑定
            if (videoPlayer != null) {
                // A surface created after the player already exists is bound at once.
                this.iSurfaceHolder.bindToMediaPlayer(videoPlayer);
            }
        }

        @Override
        public void onSurfaceChanged(@NonNull IRenderView.ISurfaceHolder holder, int format, int width, int height) {
            showLog("渲染区域 发生变化");
            surfaceWidth = width;
            surfaceHeight = height;
            iSurfaceHolder = holder;

            boolean isValid = isPlaying();
            // Resumes only when the player is already playing and either the render view asks to
            // wait for a resize or the video size equals the new surface size; a 1280x720 video on
            // a 1280x720 surface passes, while the same video on 1920x1080 passes only if the view
            // waits for resizing.
            boolean isValidSize = iRenderView.shouldWaitForResize() || videoPlayer.getVideoWidth() == surfaceWidth && videoPlayer.getVideoHeight() == surfaceHeight;
            if (isValid && isValidSize) {
                resume();
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull IRenderView.ISurfaceHolder holder) {
            // saveCurrentState reads the position from the player, so it has to run before
            // resetSource clears the player's state.
            showLog("渲染区域 被销毁");
            iSurfaceHolder = null;

            // 保存当前播放状态
            saveCurrentState();
            // 重置当前播放器
            resetSource();
        }

        private void saveCurrentState() {
            // Skips saving when nothing has been loaded or the position read fails with -1; any
            // previously saved Bundle is then left as it was.
            if (currentPlayingObject == null || getCurrentPosition() < 0) {
                showLog("无效状态 不进行保存");
                return;
            }
            restoreBundleData = new Bundle();
            restoreBundleData.putSerializable(RESTORE_KEY_QUALITY, currentUsingQuality);
            restoreBundleData.putParcelable(RESTORE_KEY_OBJECT, currentPlayingObject);
            restoreBundleData.putInt(RESTORE_KEY_POSITION, getCurrentPosition());

            showLog(String.format("已保存状态!\n视频名称:%s\n播放位置:%s\n播放质量:%s",
                    currentPlayingObject.getName(),
                    String.valueOf(getCurrentPosition()),
                    currentUsingQuality.name()
            ));
        }
    }

    // 播放核心回调
    @SuppressWarnings("all")
    private class IJKCallbacks implements
            IMediaPlayer.OnPreparedListener,
            IMediaPlayer.OnCompletionListener,
            IMediaPlayer.OnBufferingUpdateListener,
            IMediaPlayer.OnErrorListener,
            IMediaPlayer.OnInfoListener {

        // 记录当前缓冲百分比
        private int bufferPercentage = 0;
        // 准备完成后需要跳转到的播放位置
        private int resumePosition = 0;
        /**
         * Bound to the main looper, so the ICoreCallback notifications below run on the UI thread
         * whichever thread the player calls back on.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        IJKCallbacks() {
        }

        private void runOnUiThread(Runnable runnable) {
            if (runnable != null) {
                uiHandler.post(runnable);
            }
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            // 设置回放位置
            if (resumePosition > 0) {
                // The seek runs on the player's callback thread before onSourcePrepared is posted,
                // so the UI hears of readiness only after the start position has been requested.
                seek(resumePosition);
                resumePosition = 0;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iCoreCallback.onSourcePrepared();
                }
            });
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iCoreCallback.onPlaybackCompleted();
                }
            });
        }

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Runs on the player's thread without posting; getBufferPercentage just reads this
            // field.
            bufferPercentage = percent;
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // The switch only picks a log message; every error code, listed or not, leads to
            // onError being posted.
            switch (what) {
                case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    showLog("播放发生异常: 播放资源不支持");
                    break;
                case IMediaPlayer.MEDIA_ERROR_MALFORMED:
                    showLog("播放发生异常: 流不符合有关标准或文件的编码规范");
                    break;
                case IMediaPlayer.MEDIA_ERROR_IO:
                    showLog("播放发生异常: I/O 异常 , 无法读取媒体数据");
                    break;
                case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    showLog("播放发生异常: 读取资源超时");
                    break;
                case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    showLog("播放发生异常: 服务器异常");
                    break;
                case IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    showLog("播放发生异常: 视频流及其容器不适用于连续播放视频的指标");
                    break;
                case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                    showLog("播放发生异常: 未知异常");
                    break;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iCoreCallback.onError();
                }
            });

            // Returning true reports the error to the player as handled.
            return true;
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Drives the loading indicator: OPEN_INPUT and BUFFERING_START raise it,
            // VIDEO_RENDERING_START and BUFFERING_END lower it. Other codes are only logged, apart
            // from the rotation change.
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_UNKNOWN:
                    showLog("播放器状态变化: MEDIA_INFO_UNKNOWN");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    showLog("播放器状态变化: MEDIA_INFO_VIDEO_RENDERING_START");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iCoreCallback.onMediaLoadingStateChanged(false);
                        }
                    });
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    showLog("播放器状态变化: MEDIA_INFO_BUFFERING_START");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iCoreCallback.onMediaLoadingStateChanged(true);
                        }
                    });
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    showLog("播放器状态变化: MEDIA_INFO_BUFFERING_END");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iCoreCallback.onMediaLoadingStateChanged(false);
                        }
                    });
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    showLog("播放器状态变化: MEDIA_INFO_NETWORK_BANDWIDTH");
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    showLog("播放器状态变化: MEDIA_INFO_BAD_INTERLEAVING");
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    showLog("播放器状态变化: MEDIA_INFO_NOT_SEEKABLE");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    showLog("播放器状态变化: MEDIA_INFO_METADATA_UPDATE");
                    break;
                case IMediaPlayer.MEDIA_INFO_TIMED_TEXT_ERROR:
                    showLog("播放器状态变化: MEDIA_INFO_TIMED_TEXT_ERROR");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    showLog("播放器状态变化: MEDIA_INFO_UNSUPPORTED_SUBTITLE");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    showLog("播放器状态变化: MEDIA_INFO_SUBTITLE_TIMED_OUT");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    showLog("播放器状态变化: MEDIA_INFO_VIDEO_ROTATION_CHANGED");
                    // Runs directly on the callback thread rather than through runOnUiThread,
                    // pushing the video size and sample aspect ratio to the current render view
                    // and setting it to match its parent.
                    iRenderView.setVideoSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
                    iRenderView.setVideoSampleAspectRatio(videoPlayer.getVideoSarNum(), videoPlayer.getVideoSarDen());
                    iRenderView.setAspectRatio(IRenderView.AR_MATCH_PARENT);
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    showLog("播放器状态变化: MEDIA_INFO_AUDIO_RENDERING_START");
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_DECODED_START:
                    showLog("播放器状态变化: MEDIA_INFO_AUDIO_DECODED_START");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_DECODED_START:
                    showLog("播放器状态变化: MEDIA_INFO_VIDEO_DECODED_START");
                    break;
                case IMediaPlayer.MEDIA_INFO_OPEN_INPUT:
                    showLog("播放器状态变化: MEDIA_INFO_OPEN_INPUT");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iCoreCallback.onMediaLoadingStateChanged(true);
                        }
                    });
                    break;
                case IMediaPlayer.MEDIA_INFO_FIND_STREAM_INFO:
                    showLog("播放器状态变化: MEDIA_INFO_FIND_STREAM_INFO");
                    break;
                case IMediaPlayer.MEDIA_INFO_COMPONENT_OPEN:
                    showLog("播放器状态变化: MEDIA_INFO_COMPONENT_OPEN");
                    break;
                case IMediaPlayer.MEDIA_INFO_STARTED_AS_NEXT:
                    showLog("播放器状态变化: MEDIA_INFO_STARTED_AS_NEXT");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    showLog("播放器状态变化: MEDIA_INFO_VIDEO_TRACK_LAGGING");
                    break;
                case IMediaPlayer.MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE:
                    showLog("播放器状态变化: MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE");
                    break;
            }

            // Every info code is reported as handled.
            return true;
        }
    }

}
