/*
 * Runs a full-screen video player that subclasses complete by supplying the ad image, debug flag,
 * list fetching, source decoding, error upload and watch-record hooks. onCreate reads the Intent
 * extras, builds the three slide-in lists and an IjkCore wired to CoreCallbacks, optionally shows
 * an ad for 5 seconds, and then either plays the single PlayableObject or fetches a list with
 * GetVideoListSource. prepareVideoSource is the central entry: it stops for paid content, starts a
 * DecodeVideoSource that loops back into it, or calls playVideoObject, which hands the chosen URI
 * to iCore.initSource. Core callbacks then drive the progress timer, pause view, retries and the
 * next-episode dialog, while key and touch handlers drive seeking, pausing and the lists. finish
 * tears down the tasks, handlers, core and dialog in one place.
 */
package com.alvoro.playerlibrary.ijk.Video;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvoro.playerlibrary.ijk.Video.Core.ICore;
import com.alvoro.playerlibrary.ijk.Video.Core.ICoreCallback;
import com.alvoro.playerlibrary.ijk.Video.Core.IjkCore;
import com.alvoro.playerlibrary.ijk.Video.IjkViews.IRenderView;
import com.alvoro.playerlibrary.ijk.Video.IjkViews.TextureRenderView;
import com.alvoro.playerlibrary_ijk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the three adapter callbacks so clicks in the video, quality and option lists come
 * back here, and View.OnClickListener for the two header buttons, which are told apart by view tag
 * rather than by id.
 */
public abstract class BaseDisplayVideoActivity extends AppCompatActivity implements View.OnClickListener, DisplayVideoAdapter.Callback, DisplayQualityAdapter.Callback, DisplayOptionAdapter.Callback {

    /*Intent相关,数据传递键*/
    public static final String EXTRA_PLAY_OBJECT = "EXTRA_PLAY_OBJECT";                              //播放单一视频使用的键,对应 PlayableObject对象
    public static final String EXTRA_PLAY_REQUEST_JSON = "EXTRA_PLAY_REQUEST_JSON";                  //视频解析使用的请求参数,String
    public static final String EXTRA_PLAY_VIDEO_POSITION = "EXTRA_PLAY_VIDEO_POSITION";              //当使用播放列表的时候,进入播放器选中播放的视频在列表中的位置,int
    /**
     * Read in initExtraSourceFromIntent: 0 maps to 普清, 1 to 高清, 2 to 超清, and any other value falls
     * back to 普清.
     */
    public static final String EXTRA_PLAY_VIDEO_QUALITY = "EXTRA_PLAY_VIDEO_QUALITY";                //设置默认的视频显示分辨率标识,int
    /**
     * Read in initExtraSourceFromIntent: 0 maps to 默认, 1 to 拉伸, and 2 or any other value (the
     * default when absent is 2) to 裁剪适应.
     */
    public static final String EXTRA_DISPLAY_SCALE_MODE = "EXTRA_DISPLAY_SCALE_MODE";                //画面显示缩放模式,ICore.SCALE_MODE预设值,int
    public static final String EXTRA_FOCUS_USE_MEDIA_CODE = "EXTRA_FOCUS_USE_MEDIA_CODE";            //开启硬件解码
    public static final String EXTRA_NO_AD = "EXTRA_NO_AD";                                          //不使用广告
    public static final String EXTRA_NO_HISTORY = "EXTRA_NO_HISTORY";                                //不使用播放历史记录
    public static final String EXTRA_PLAY_RESUME_POSITION = "EXTRA_PLAY_RESUME_POSITION";            //当进行视频播放恢复的时候,视频播放前使用定位使用的标识,int
    /**
     * 2 auto-detects from device features, 0 forces TV mode, and any other value, including the
     * default of 1, means a touch device.
     */
    public static final String EXTRA_SCREEN_MODE = "EXTRA_SCREEN_MODE";                              //判断是否为TV模式

    /*Result 相关,后台数据回调*/
    public static final int RESULT_CODE_NO_EXTRA = 0;                                               //Result_Code , 不携带额外的参数
    public static final int RESULT_CODE_HAS_EXTRA = 1;                                              //Result_Code , 携带额外的参数
    public static final String RESULT_EXTRA_LAST_POSITION = "RESULT_EXTRA_LAST_POSITION";           //退出播放器的时候后台Bundle携带参数 , 当前播放位置 int 单位:ms
    public static final String RESULT_EXTRA_LAST_VIA = "RESULT_EXTRA_LAST_VIA";                     //退出播放器的时候后台Bundle携带参数


    /**
     * Holds either the one object from the Intent or the list appended by GetVideoListSource;
     * DecodeVideoSource replaces entries in place, and finish clears it and sets it to null.
     */
    private ArrayList<PlayableObject> playableObjects;//播放列表视频
    /**
     * Starts as the Intent's position and afterwards changes only when playVideoObject finds a
     * usable URI; retries, quality clicks and the next-episode step all index playableObjects with
     * it.
     */
    private int currentPlayingPosition = 0;//当前播放的位置
    private ICore iCore;//播放器核心对象
    /**
     * Can be lowered to 普清 by playVideoObject when the chosen quality has no URI, so later videos
     * in the list start at 普清 too.
     */
    private ICore.QUALITY defaultVideoQuality = ICore.QUALITY.普清;//默认选择的视频质量

    /**
     * At most one decode task runs at a time: prepareVideoSource starts a new one only when none
     * is RUNNING, and finish cancels any that has not finished.
     */
    private DecodeVideoSource decodeVideoSource;//解析类
    private ICore.SCALE_MODE defaultScaleMode = ICore.SCALE_MODE.裁剪适应;//默认的显示模式

    private TimeSeekBar timeSeekBar;
    private TextView currentTimeTV;//当前播放时间
    private TextView totalTimeTV;//视频总时间
    private TextView qualityTV;//视频分辨率 , 如果为单一视频播放,则不显示
    private TextView seekToMessage;//显示正在缓冲以及正在缓冲位置时间

    private DisplayVideoAdapter videoListAdapter;
    private DisplayQualityAdapter qualityListAdapter;
    private DisplayOptionAdapter optionListAdapter;//各种列表的适配器
    private RecyclerView videoListView;
    private RecyclerView qualityListView;
    private RecyclerView optionListView;//各种列表

    /**
     * Posts itself back to updateTimerHandler every second while playback runs; finish sets it to
     * null.
     */
    private UpdateTimerTask updateTimerTask;//定时用回调进行播放进度更新
    /**
     * Created lazily by CoreCallbacks.enableTimer rather than in initCallbacks, and set to null in
     * finish.
     */
    private Handler updateTimerHandler;//定时进度更新的Handler执行器
    /**
     * Carries the delayed ad-then-play start, retry delays, TV focus delays and the dialog
     * countdown; finish removes every pending message on it, so none of these run after exit.
     */
    private Handler otherHandler; //其他计划延时执行任务使用的Handler

    /**
     * Read in onSourcePrepared to decide between resuming playback and only showing the pause
     * view.
     */
    private boolean isActivityPaused = false;//判断是否Activity被暂停或者退出
    /**
     * Time of the last Back press that reached the exit branch; a second press less than 1000 ms
     * later finishes the activity.
     */
    private long doubleClickTime = 0;//用来检测是否为双击事件

    private TouchViewController touchViewController;//正常模式下用来接受UI操作的类
    private View controlView;//正常模式下的操作UI
    private View touchView;//正常模式下全屏触控的UI

    /**
     * A one-shot start offset in ms for iCore.initSource; playVideoObject reads it and resets it
     * to 0, so only the next start uses it. It is set from the Intent in single mode and from the
     * seek bar before a retry.
     */
    private int resumePosition = 0;//当前播放位置
    /**
     * Reset to 5 in onSourcePrepared, so the budget counts failures since the last successful
     * prepare rather than across the whole session.
     */
    private int retryCount = 5;//当播放异常的时候重试的次数

    private boolean isTV = false;//判断用户是TV端还是移动设备
    private View pauseView;//当视频被暂停的时候需要显示的View
    private boolean isFromList = false;//判断是否为列表播放模式或者单一视频播放
    /**
     * Only the video list animation sets this; while it is true dispatchKeyEvent consumes every
     * key, and it is cleared when the animation ends, after an extra 300 ms in TV mode.
     */
    private boolean disableKeyEvent = false;//列表动画进行时,用来拦截所有按键事件
    private OptionsDialog optionsDialog;//选项对话框

    //额外设置Intent标识
    private boolean focusUseMediaCodec = false;//是否强制使用硬件解码播放视频,默认关闭
    private boolean noHistoryMode = false;//默认为记录播放记录
    private boolean noADMode = false;//默认为允许广告
    /**
     * "-1" is the value used when the extra is absent; it is passed unchanged to getVideoList and
     * onDecodeVideoUrl.
     */
    private String requestJsonObject = "";//当从参数中获取到播放请求json对象 , 未传入时为 "-1"


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //隐藏状态栏和导航栏,进入沉浸式全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Hides the status and navigation bars before super.onCreate; OptionsDialog reapplies
            // the same three flags because showing a dialog can bring the bars back.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        //设置背景图片
        getWindow().setBackgroundDrawableResource(R.drawable.default_video_bg);
        //开始执行!
        super.onCreate(savedInstanceState);

        //获取Intent内部携带的数据Extra并开始后续初始化操作
        if (!initExtraSourceFromIntent()) {
            // Runs the overridden finish while most fields are still null, which is why every step
            // in finish checks for null; the return skips setContentView and all view setup.
            finish();
            return;
        }

        showLog("当前播放器版本号: 1.7");


        //初始化显示界面
        //导入布局视图
        setContentView(R.layout.activity_display_video);

        //获得控制组件对象
        currentTimeTV = (TextView) findViewById(R.id.currentTime);
        // All view lookups must happen before switchUI and the init methods, which use these
        // fields.
        totalTimeTV = (TextView) findViewById(R.id.totalTime);
        seekToMessage = (TextView) findViewById(R.id.seekToText);
        timeSeekBar = (TimeSeekBar) findViewById(R.id.timeBar);
        pauseView = findViewById(R.id.pauseView);
        controlView = findViewById(R.id.controlView);
        touchView = findViewById(R.id.touchView);
        qualityTV = (TextView) findViewById(R.id.showLevelList);
        videoListView = (RecyclerView) findViewById(R.id.videoList);
        qualityListView = (RecyclerView) findViewById(R.id.qualityList);
        optionListView = (RecyclerView) findViewById(R.id.optionList);

        //区分列表模式或者单视频模式
        switchUI();

        //初始化视频播放列表
        initVideoList();

        //初始化分辨率切换列表
        initQualityList();

        //初始化选项列表
        initOptionsList();

        //初始化回调对象
        initCallbacks();

        //初始化Core相关选项
        initCoreOptions();

        // initCallbacks must already have created otherHandler before this line. With ads,
        // playback is delayed 5000 ms while the ad shows; without them it starts at once by the
        // same two paths.
        if (!noADMode) {
            //显示广告
            showAdvertising();

            otherHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //播放第一个位置的视频
                    if (!isFromList) {
                        // Single mode always plays index 0, since the list then holds exactly one
                        // object; list mode fetches first and then plays the position from the
                        // Intent.
                        prepareVideoSource(0);
                    } else {
                        new GetVideoListSource(requestJsonObject).execute();
                    }
                }
            }, 5000);
        } else {
            //播放第一个位置的视频
            if (!isFromList) {
                prepareVideoSource(0);
            } else {
                new GetVideoListSource(requestJsonObject).execute();
            }
        }
    }

    /** 从启动当前Activity的Intent中获取并配置需要播放的视频数据源 , 针对不同额外传递参数进行分类处理 , 无效参数直接进行<strong>finish</strong> */
    private boolean initExtraSourceFromIntent() {
        // Returns false only when the Intent carries no extras at all; every other missing value
        // falls back to a default.
        Intent intent = getIntent();
        if (intent.getExtras() == null) {
            showToast("没有播放的数据或视频列表ID");
            return false;
        }

        //初始化列表
        playableObjects = new ArrayList<>();

        //获取显示模式
        final int screenMode = intent.getIntExtra(EXTRA_SCREEN_MODE, 1);

        //获取当前已播放的位置
        currentPlayingPosition = intent.getIntExtra(EXTRA_PLAY_VIDEO_POSITION, 0);

        //获取默认的分辨率信息
        final int qualityValue = intent.getIntExtra(EXTRA_PLAY_VIDEO_QUALITY, 0);
        // For example, an extra of 1 selects 高清, while 7 or a missing extra selects 普清.
        switch (qualityValue) {
            case 0: {
                defaultVideoQuality = ICore.QUALITY.普清;
                break;
            }

            case 1: {
                defaultVideoQuality = ICore.QUALITY.高清;
                break;
            }

            case 2: {
                defaultVideoQuality = ICore.QUALITY.超清;
                break;
            }

            default: {
                defaultVideoQuality = ICore.QUALITY.普清;
                break;
            }
        }

        //获取显示选项
        final int scaleModeValue = intent.getIntExtra(EXTRA_DISPLAY_SCALE_MODE, 2);
        // For example, a missing extra yields 2, which selects 裁剪适应.
        switch (scaleModeValue) {
            case 0: {
                defaultScaleMode = ICore.SCALE_MODE.默认;
                break;
            }

            case 1: {
                defaultScaleMode = ICore.SCALE_MODE.拉伸;
                break;
            }

            case 2: {
                defaultScaleMode = ICore.SCALE_MODE.裁剪适应;
                break;
            }

            default: {
                defaultScaleMode = ICore.SCALE_MODE.裁剪适应;
                break;
            }
        }

        //检查是否包含有 EXTRA_PLAY_OBJECT , 如果有,则为单一视频播放模式
        //如果没有,则为列表播放模式 , 需要从后台拉取列表播放
        this.isFromList = !intent.hasExtra(EXTRA_PLAY_OBJECT);

        //EXTRA_PLAY_REQUEST_JSON是需要解析的请求参数JSON对象 , 也为可选项
        this.requestJsonObject = intent.hasExtra(EXTRA_PLAY_REQUEST_JSON) ? intent.getStringExtra(EXTRA_PLAY_REQUEST_JSON) : "-1";

        //是否开启硬件解码
        this.focusUseMediaCodec = intent.getBooleanExtra(EXTRA_FOCUS_USE_MEDIA_CODE, false);

        //是否使用广告 , false 为使用广告
        this.noADMode = intent.getBooleanExtra(EXTRA_NO_AD, false);

        //是否使用历史播放记录
        this.noHistoryMode = intent.getBooleanExtra(EXTRA_NO_HISTORY, false);

        //播放单一视频 , 并获得其恢复播放位置参数
        if (!this.isFromList) {
            // The resume offset is read only in single mode; in list mode playback starts from 0.
            playableObjects.add(intent.<PlayableObject>getParcelableExtra(EXTRA_PLAY_OBJECT));
            this.resumePosition = intent.getIntExtra(EXTRA_PLAY_RESUME_POSITION, 0);
        }

        //判断TV模式 , 2为自动检测 , 0为强制TV模式
        if (screenMode == 2) {
            //没有触摸屏或者没有前后摄像头的设备视为TV
            isTV = !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) || !(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));
        } else {
            // When detection runs, a device without a touchscreen, or one lacking either the
            // camera or the front-camera feature, counts as TV.
            isTV = screenMode == 0;
        }
        return true;
    }

    /** 利用健立初始化界面相关内容 */
    private void switchUI() {

        // Collapses these two text views to zero lines and zero width instead of changing their
        // visibility, so they show nothing but remain in the layout.
        TextView qualityListTV = (TextView) findViewById(R.id.showLevelList);
        TextView videoListTV = (TextView) findViewById(R.id.showVideoList);

        //当为TV模式或单一视频模式的时候 , 不显示用来切换列表或者切换分辨率的控件
        if (isTV || !isFromList) {
            qualityListTV.setMaxLines(0);
            qualityListTV.setMaxWidth(0);
            videoListTV.setMaxLines(0);
            videoListTV.setMaxWidth(0);
        }

        //如果为TV端,则不允许接收触摸操作事件以及触摸端的聚焦
        findViewById(R.id.controlView).setClickable(!isTV);
        // The control view never takes focus, which keeps D-pad focus off it in TV mode.
        findViewById(R.id.controlView).setFocusable(false);
    }

    /** 初始化视频播放列表 */
    private void initVideoList() {
        //创建视频列表适配器对象
        videoListAdapter = new DisplayVideoAdapter(playableObjects, this);

        //初始化视频播放列表
        videoListView.setLayoutManager(new LinearLayoutManager(BaseDisplayVideoActivity.this, LinearLayoutManager.VERTICAL, false));
        videoListView.setAdapter(videoListAdapter);
        videoListView.setHasFixedSize(true);
        // All three lists start GONE; the switch methods compare against GONE and VISIBLE to skip
        // a toggle that would change nothing.
        videoListView.setVisibility(View.GONE);
    }

    /** 初始化视频分辨率选项列表 */
    private void initQualityList() {
        //创建分辨率列表适配器对象
        qualityListAdapter = new DisplayQualityAdapter(this);

        //初始化分辨率列表
        qualityListView.setLayoutManager(new LinearLayoutManager(BaseDisplayVideoActivity.this, LinearLayoutManager.VERTICAL, false));
        qualityListView.setAdapter(qualityListAdapter);
        qualityListView.setHasFixedSize(true);
        qualityListView.setVisibility(View.GONE);
    }

    /** 初始化选项列表 */
    private void initOptionsList() {
        //创建选项列表适配器对象
        optionListAdapter = new DisplayOptionAdapter(this);

        //初始化选项列表
        optionListView.setLayoutManager(new LinearLayoutManager(BaseDisplayVideoActivity.this, LinearLayoutManager.VERTICAL, false));
        optionListView.setAdapter(optionListAdapter);
        optionListView.setHasFixedSize(true);
        optionListView.setVisibility(View.GONE);
    }

    /** 初始化各种UI回调处理监听 */
    private void initCallbacks() {
        // Created before initCoreOptions because CoreCallbacks.enableTimer posts updateTimerTask
        // and other callbacks use otherHandler.
        updateTimerTask = new UpdateTimerTask();
        touchViewController = new TouchViewController();
        otherHandler = new Handler(Looper.getMainLooper());

        //事件回调和监听绑定
        timeSeekBar.setOnSeekBarChangeListener(new TimeSeekBarCallbacks());
        findViewById(R.id.showVideoList).setOnClickListener(this);
        findViewById(R.id.showLevelList).setOnClickListener(this);
        touchView.setOnClickListener(touchViewController);
    }

    /** 初始化Core对象相关 */
    private void initCoreOptions() {
        // The core gets CoreCallbacks, whose requestNewRenderView places a TextureRenderView into
        // renderContainer; the scale mode from the Intent is applied right after init.
        iCore = new IjkCore();
        //在Debug模式下开启iCore内部日志
        iCore.enableLog(isDebugMode());
        iCore.coreInit(new CoreCallbacks(), this);
        iCore.setDisplayScaleMode(defaultScaleMode);
    }

    /**
     * 使用iCore来进行播放器重构,并播放指定位置的视频
     *
     * @param position 需要播放的位置 , position有效,进行后续播放内容 , 无效进行退出
     */
    private boolean prepareVideoSource(final int position) {
        // Example: with 3 items, position 3 or -1 shows the toast and returns false, as does any
        // position on an empty list.
        if (position < 0 || playableObjects.size() <= 0 || position >= playableObjects.size()) {
            showToast(String.format(Locale.CHINESE, "您指定的播放位置:%d 无效", position));
            return false;
        }

        // Sets up the result that GetVideoListSource reads: true only when a decode task was
        // started or playVideoObject succeeded. The paid branch, and a decode request made while
        // another decode is RUNNING, both return false.
        final PlayableObject targetObject = playableObjects.get(position);

        //重置播放源
        iCore.resetSource();

        boolean isVideoPlayed = false;

        //正式版当前视频是否需要支付购买
        if (!isDebugMode() && targetObject.isNeedPay()) {
            //此视频需要购买!
            onVideoResourceNeedPay(targetObject);
        } else if (targetObject.isNeedDecode()) {
            //需要对此视频进行解析操作
            if (decodeVideoSource == null || decodeVideoSource.getStatus() != AsyncTask.Status.RUNNING) {
                // When the task completes it replaces this list entry and calls prepareVideoSource
                // again with the same position, which then takes the pay, decode or play branch
                // for the decoded object.
                decodeVideoSource = new DecodeVideoSource(position);
                decodeVideoSource.execute();
                isVideoPlayed = true;
            }
        } else {
            //非M3U模式下的其他选项,采用选中的视频分辨率播放
            //M3U模式下的视频采用普清播放
            final ICore.QUALITY targetQuality = targetObject.isM3U8() ? ICore.QUALITY.普清 : defaultVideoQuality;

            //开始播放视频
            isVideoPlayed = playVideoObject(targetObject, position, targetQuality);
        }

        return isVideoPlayed;
    }

    /**
     * 直接播放视频
     *
     * @param targetObject 需要播放的视频
     * @param position 需要播放的位置
     * @param quality 指定的分辨率
     *
     * @return true ,开始播放视频
     */
    private boolean playVideoObject(@NonNull PlayableObject targetObject, int position, ICore.QUALITY quality) {
        // M3U8 sources always use 普清 for both the URI and the displayed name, whatever quality was
        // requested.
        final Uri uri;
        final String qualityName;
        //M3U8视频采用普清播放
        if (targetObject.isM3U8()) {
            uri = targetObject.getSourceURI(ICore.QUALITY.普清);
        } else {
            uri = targetObject.getSourceURI(quality);
        }

        //目标分辨率名称
        if (targetObject.isM3U8()) {
            qualityName = ICore.QUALITY.普清.name();
        } else {
            qualityName = quality.name();
        }


        // An empty URI at 普清 ends here with a toast and false. At a higher quality the default
        // drops to 普清 and prepareVideoSource runs again; for example, 超清 with no URI retries the
        // same position at 普清.
        if (uri == Uri.EMPTY && qualityName.equals(ICore.QUALITY.普清.name())) {
            showToast("视频无法播放");
        } else if (uri == Uri.EMPTY && !qualityName.equals(ICore.QUALITY.普清.name())) {
            showToast(String.format("此视频无法以%s分辨率播放，尝试以标清方式播放", qualityName));
            // Changing the shared default, not just this call, means the recursive
            // prepareVideoSource picks 普清 for a non-M3U8 object.
            defaultVideoQuality = ICore.QUALITY.普清;
            return prepareVideoSource(position);
        } else {
            // The playing position and the list labels change only once a usable URI exists, so a
            // failed attempt leaves the previous selection marked.
            currentPlayingPosition = position;

            //视频适配器选取切换
            qualityListAdapter.updateVideoQualitySource(targetObject, quality);

            videoListAdapter.updatePlayingVideoName(targetObject.getName());
            qualityTV.setText(qualityName);

            try {
                //视频是否需要重新定位播放
                final int startPosition = resumePosition;
                if (resumePosition != 0) {
                    showLog("需要进行重新定位播放 , 位置 " + resumePosition);
                    resumePosition = 0;
                }

                //启动资源
                //播放超清视频则使用硬件解码
                if (focusUseMediaCodec) {
                    // Hardware decoding is forced by the Intent flag; otherwise it is used only
                    // for 超清.
                    iCore.initSource(targetObject, quality, startPosition, true);
                } else {
                    iCore.initSource(targetObject, quality, startPosition, quality == ICore.QUALITY.超清);
                }

            } catch (Exception e) {
                //播放出现异常,直接退出播放器
                if (isDebugMode()) {
                    // In debug mode the activity stays open after the stack trace and the caller
                    // gets false; in release mode it finishes.
                    e.printStackTrace();
                    return false;
                } else {
                    showToast("播放器启动失败");
                    finish();
                    return false;
                }
            }

            //更新播放历史数据
            if (!noHistoryMode) {
                // The record is written on a new thread because onUpdateWatchRecord is marked
                // @WorkerThread; UpdateWatchHistory skips empty IDs.
                final UpdateWatchHistory watchHistory = new UpdateWatchHistory(targetObject.getID());
                new Thread(watchHistory).start();
            }

            return true;
        }

        return false;
    }

    /**
     * 显示一个广告活动内容
     */
    public void showAdvertising() {
        // The ad sits in the main layout; dismissAdvertising hides it once the core reports
        // loading finished, and dispatchKeyEvent checks its visibility.
        final View adLayout = findViewById(R.id.adLayout);
        final ImageView imageView = (ImageView) adLayout.findViewById(R.id.ad_image);
        final String adPath = getAdvertisingPath();
        //通过调用getAdvertisingPath方法,获取广告内容的位置,再通过Glide框架加载进内存呈现显示
        final Object url;
        // An empty or null path from the subclass falls back to the bundled loading_big_bg
        // drawable; otherwise the path is loaded as a local file.
        if (TextUtils.isEmpty(adPath)) {
            url = R.drawable.loading_big_bg;
        } else {
            url = new File(adPath);
        }

        // RGB_565 uses two bytes per pixel instead of four, roughly halving the bitmap memory for
        // the ad image.
        Glide
                .with(this)
                .load(url)
                .apply(
                        RequestOptions
                                .formatOf(DecodeFormat.PREFER_RGB_565)
                                .encodeFormat(Bitmap.CompressFormat.JPEG)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                )
                .into(imageView);

        //adLayout被点击后,调用onClickAdvertising方法,开发者需要实现此方法来进行后续处理
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAdvertising();
            }
        });
        // Brings the ad above the render container and focuses its image so a D-pad press lands on
        // it.
        adLayout.bringToFront();
        adLayout.setVisibility(View.VISIBLE);
        imageView.requestFocus();
    }

    /**
     * 消除掉广告内容\n
     * 此方法为内部调用
     */
    public void dismissAdvertising() {
        // Runs each time loading ends, so the visibility check makes it a no-op after the first
        // dismissal.
        final View adLayout = findViewById(R.id.adLayout);
        if (adLayout.getVisibility() == View.VISIBLE) {
            adLayout.setVisibility(View.GONE);
            adLayout.setOnClickListener(null);
        }
    }

    /**
     * Tapping the item that is already playing does nothing and leaves the list open; any other
     * item closes the list and starts that video.
     */
    @Override
    public void onVideoClicked(@NonNull PlayableObject object, int position) {
        //点击框等同于返回键 , 关闭列表
        if (position != currentPlayingPosition) {
            switchVideoList(false);
            //开始播放选中的视频
            prepareVideoSource(position);
        }
    }

    /**
     * Matches the clicked object to the playing one by name, not by position; a click for a
     * different video only closes the quality list.
     */
    @Override
    public void onVideoQualityClicked(@NonNull PlayableObject object, ICore.QUALITY quality) {
        //获得分辨率名称
        final String showQualityName = quality.name();

        //关闭分辨率列表
        switchQualityList(false);

        //获得当前播放的视频
        final String currentPlayVideoName = playableObjects.get(currentPlayingPosition).getName();

        //判断两个是否为同一个视频
        if (!currentPlayVideoName.equals(object.getName())) {
            return;
        } else {
            // When the core refuses the switch, the label and adapter keep the old quality.
            final boolean result = iCore.switchVideoQuality(quality);
            if (!result) {
                showToast("视频不支持此分辨率或正在初始化");
                return;
            }

            qualityTV.setText(showQualityName);
            qualityListAdapter.updateVideoQualitySource(object, quality);

            // This message stays until a progress change outside a seek or touch hides it in
            // TimeSeekBarCallbacks.onProgressChanged.
            seekToMessage.setText(String.format(Locale.CHINESE, "正在切换至 %s 清晰度", showQualityName));
            seekToMessage.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDisplayOptionClicked(@NonNull String optionName) {
        // Options are matched by their literal display strings, so these cases must stay identical
        // to the labels DisplayOptionAdapter reports.
        switch (optionName) {

            case "设置分辨率": {
                switchQualityList(true);
                break;
            }

            case "浏览播放列表": {
                switchVideoList(true);
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * 视频需要付费才能继续播放该视频内容
     *
     * @param object PlayableObject对象
     */
    private void onVideoResourceNeedPay(@NonNull PlayableObject object) {
        // The subclass hook runs before finish, so it can still read the object and activity
        // state.
        showToast("此栏目的付费内容您尚未购买");
        onVideoNeedPay(object);
        finish();
    }

    /** 视频播放过程中异常时需要进行的操作,<strong>注意此方法会阻止播放器工作</strong> */
    private void onVideoPlaybackFailed() {
        //获得当前正在播放的视频
        final PlayableObject playFailedVideo = playableObjects.get(currentPlayingPosition);
        //判断当前出现问题后,重试的次数
        if (retryCount > 0) {
            //剩余重试次数减一,重新播放当前视频
            --retryCount;
            // Up to 5 retries follow, each 2000 ms after the error; a 6th consecutive failure
            // without a successful prepare ends playback.
            showToast(String.format("%s视频播放失败，正在重试", playFailedVideo.getName()));

            //使用Handler让延时2秒继续播放
            otherHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //记录原先播放的位置并重新播放
                    resumePosition = timeSeekBar.getProgress();
                    // Example: a failure with the seek bar at 95,000 ms retries the same position
                    // with resumePosition 95,000, which playVideoObject then passes to initSource.
                    prepareVideoSource(currentPlayingPosition);
                }
            }, 2000);

        } else {
            //重试次数用尽,直接退出此视频播放器
            showLog("视频播放失败 , 请检查当前网络状态");

            // Reports the source string for the current default quality along with the object's
            // raw JSON before closing.
            onUploadError(playFailedVideo.getID(), playFailedVideo.getName(), "播放失败", playFailedVideo.getSourceString(defaultVideoQuality), playFailedVideo.getRawJson());

            finish();
        }
    }

    /**
     * 当视频数据源需要解析后才能获取的时候,解析过程中存在异常
     *
     * @param position 解析失败的列表位置
     */
    private void onVideoDecodeFailed(final int position) {
        // Calls the subclass hook with the failed object, then closes the player without trying
        // other items.
        final PlayableObject failedObject = playableObjects.get(position);
        //首先直接调用回调方法, 告知开发人员此Object解析失败的信息
        onVideoDecodeFailed(failedObject);
        //调用完成后直接结束播放器
        finish();
    }

    /** 当播放器完成播放某个列表视频后,需要的操作 */
    private void onVideoPlaybackFinish() {
        //关闭列表
        switchQualityList(false);
        // Closes every list before the end-of-video dialog so it is the only thing on screen.
        switchVideoList(false);
        switchOptionList(false);

        //首先判断是否刚好播放完列表内的所有视频
        final int nextPosition = currentPlayingPosition + 1;

        //临时判断列表正确性
        if (nextPosition < 0 || playableObjects.size() <= 0) {
            //播放列表异常
            showToast("播放序列异常，请重新选择播放的视频");
            finish();
        }

        //播放完成
        if (nextPosition >= playableObjects.size()) {
            // Example: with 3 items and the last one (position 2) finished, nextPosition is 3, so
            // the sequence is complete and the player closes.
            showToast("播放序列完成");
            finish();
        } else {
            //还有后续视频,倒计时6秒后开始播放另一个视频
            if (optionsDialog == null) {
                // The dialog object is reused across episodes; reInit also calls releaseDialog
                // itself.
                optionsDialog = new OptionsDialog();
            } else {
                optionsDialog.releaseDialog();
            }
            // The left button exits with RESULT_CODE_NO_EXTRA; the right one dismisses the dialog
            // and plays the next index.
            optionsDialog.reInit("是否继续播放下一集?", "退出播放", "播放下一部", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //不携带额外数据直接退出播放器
                    setResult(RESULT_CODE_NO_EXTRA);
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDialog.releaseDialog();
                    prepareVideoSource(nextPosition);
                }
            });

            // The countdown runs on the right button: its label counts 6 down to 1 a second at a
            // time, and one second after 1 the handler clicks it, so the next video starts on its
            // own. setCountDown must follow reInit, which resets the countdown fields.
            optionsDialog.setCountDown(false, 6);
            optionsDialog.show(false);
        }
    }

    /**
     * 快速Toast显示消息
     *
     * @param message 显示的消息
     */
    public void showToast(String message) {
        // Uses the application context so a toast shown just before finish is not tied to the
        // closing activity.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Collects every debug message for the session; outputLog writes it to a file when finish runs
     * in debug mode.
     */
    private StringBuilder loggerBuilder = null;

    /**
     * 快速使用Log来输出日志,如果当前APP未开启Debug模式,则不输出Log数据
     *
     * @param message 需要输出的消息
     */
    public void showLog(String message) {
        //只有在开启Debug模式的时候才输出LOG信息
        if (isDebugMode()) {
            if (loggerBuilder == null) {
                loggerBuilder = new StringBuilder();
            }
            // Empty or null messages are logged as "NULL".
            if (TextUtils.isEmpty(message)) {
                message = "NULL";
            }
            String tag = "调试信息 " + BaseDisplayVideoActivity.class.getSimpleName();
            Log.d(tag, message);
            loggerBuilder.append("\n").append(String.format("调试信息 %s : %s", BaseDisplayVideoActivity.class.getSimpleName(), message));
        }
    }

    /** 输出当前记录的日志,分别输入到TXT文本文档 */
    private void outputLog() {

        // The timestamp only goes down to the minute and the file is opened without append, so a
        // second run in the same minute overwrites the file.
        final String timeString = new SimpleDateFormat("yyyy-MM-dd_HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        // Writes under the external storage root; any failure, including a missing storage
        // permission, is swallowed by the catch below.
        final String dir = Environment.getExternalStorageDirectory().getPath() + "/exoLog/";
        final String path = "Activity_" + timeString + ".txt";

        if (loggerBuilder != null && loggerBuilder.length() > 0) {
            try {
                //获取到字节数组
                byte[] bytes = loggerBuilder.toString().getBytes(Charset.forName("utf-8"));
                File file = new File(dir);
                file.mkdirs();
                file = new File(dir + path);
                file.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(file, false);
                outputStream.write(bytes);
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                //无所谓了
            }
        }

        //初始化失败时iCore尚未创建
        if (iCore != null) {
            // The core writes its own log into the same folder with the same timestamp.
            iCore.outputLog(dir, timeString);
        }
    }

    /**
     * 设置视频列表可视化状态
     *
     * @param show true为设置为显示列表
     */
    private void switchVideoList(final boolean show) {
        //判断是否需要执行相同的动作
        if ((show && videoListView.getVisibility() == View.VISIBLE) || (!show && videoListView.getVisibility() == View.GONE)) return;

        //需要执行操作,关闭其他正在显示的列表
        if (show) {
            // Opening any list first closes the other two, so at most one list is visible at a
            // time; closing never opens anything else.
            switchQualityList(false);
            switchOptionList(false);
        }

        //获取对应的动画对象
        Animation anim = AnimationUtils.loadAnimation(this, show ? R.anim.anim_menu_in : R.anim.anim_menu_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Key lock for the whole in or out animation of the video list; the other two
                // lists set no lock.
                disableKeyEvent = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoListView.clearAnimation();
                if (show) {

                    //列表完全显示后才进行列表滚动
                    videoListView.smoothScrollToPosition(currentPlayingPosition);

                    // In TV mode the playing row is focused 300 ms after the scroll begins; if
                    // that row has no view yet, focus is skipped but the key lock is still
                    // released.
                    if (isTV) {
                        otherHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final View child = videoListView.getLayoutManager().findViewByPosition(currentPlayingPosition);
                                if (child != null) {
                                    child.requestFocus();
                                }

                                disableKeyEvent = false;
                            }
                        }, 300);
                    } else {
                        disableKeyEvent = false;
                    }
                } else {
                    disableKeyEvent = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Unused
            }
        });
        // The visibility is set before the animation starts, so the early-return check sees the
        // target state at once and repeated calls do nothing.
        videoListView.setVisibility((show ? View.VISIBLE : View.GONE));
        videoListView.startAnimation(anim);
    }

    /**
     * 设置视频分辨率选项列表可视化状态
     *
     * @param show true为设置为显示列表
     */
    private void switchQualityList(final boolean show) {
        //判断是否需要执行相同的动作
        if ((show && qualityListView.getVisibility() == View.VISIBLE) || (!show && qualityListView.getVisibility() == View.GONE)) return;

        //需要执行操作,关闭其他正在显示的列表
        if (show) {
            switchVideoList(false);
            switchOptionList(false);
        }

        //获取对应的动画对象
        Animation anim = AnimationUtils.loadAnimation(this, show ? R.anim.anim_menu_in : R.anim.anim_menu_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                qualityListView.clearAnimation();
                //设置聚焦到最上方的第一个选项
                if (isTV && show && qualityListView.getChildAt(0) != null) {
                    final View first = qualityListView.getChildAt(0);
                    if (first.getId() == R.id.item_quality) {
                        qualityListView.getChildAt(0).requestFocus();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Unused
            }
        });
        qualityListView.setVisibility((show ? View.VISIBLE : View.GONE));
        qualityListView.startAnimation(anim);
    }

    /**
     * 设置选项列表可视化状态
     *
     * @param show true为设置为显示列表
     */
    private void switchOptionList(final boolean show) {
        //判断是否需要执行相同的动作
        if ((show && optionListView.getVisibility() == View.VISIBLE) || (!show && optionListView.getVisibility() == View.GONE))
            return;

        //需要执行操作,关闭其他正在显示的列表
        if (show) {
            switchVideoList(false);
            switchQualityList(false);
        }

        //获取对应的动画对象
        Animation anim = AnimationUtils.loadAnimation(this, show ? R.anim.anim_menu_in : R.anim.anim_menu_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                optionListView.clearAnimation();
                //设置聚焦到最上方的第一个选项
                if (isTV && show && optionListView.getChildAt(0) != null) {
                    final View first = optionListView.getChildAt(0);

                    if (first.getId() == R.id.item_display_option) {
                        optionListView.getChildAt(0).requestFocus();
                    }

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Unused
            }
        });
        optionListView.setVisibility((show ? View.VISIBLE : View.GONE));
        optionListView.startAnimation(anim);
    }

    /** 界面是否有任何列表弹出 */
    private boolean isOpenedMenu() {
        // Panel code paths use this to leave arrow and Enter keys to normal focus navigation while
        // any list is open.
        return optionListView.getVisibility() == View.VISIBLE ||
                qualityListView.getVisibility() == View.VISIBLE ||
                videoListView.getVisibility() == View.VISIBLE;
    }

    /**
     * 触摸事件回调\n
     * 在Activity中添加需要判断的TAG即可对触屏回调进行处理
     */
    @Override
    public void onClick(@NonNull View v) {
        // Dispatches by tag text; every view registered here needs a non-null tag, or toString
        // throws.
        final String sourceTag = v.getTag().toString();

        switch (sourceTag) {
            //作为呼出视频画面分辨率选择列表的触发按钮
            case "showLevelList": {
                // The button toggles the list based on its current visibility, so a second tap
                // closes it.
                iCore.debugFunc(null);
                switchQualityList(qualityListView.getVisibility() == View.GONE);
                break;
            }

            case "showVideoList": {
                switchVideoList(videoListView.getVisibility() == View.GONE);
                break;
            }

            default: {
                break;
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // onSourcePrepared reads this flag, so a source that finishes preparing while the activity
        // is in the background shows the pause view instead of playing.
        isActivityPaused = true;


        //暂停时直接关闭列表
        switchVideoList(false);
        switchQualityList(false);

        // Only the video and quality lists are closed here; playback stays paused after onResume
        // until the user resumes it.
        iCore.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityPaused = false;
    }

    @Override
    public void finish() {

        // Cancels a decode still running so its onPostExecute does not touch cleared fields.
        if (decodeVideoSource != null && decodeVideoSource.getStatus() != AsyncTask.Status.FINISHED) {
            decodeVideoSource.cancel(true);
            decodeVideoSource = null;
        }

        // Removes the timer runnable and every other message, then drops both references.
        if (updateTimerHandler != null && updateTimerTask != null) {
            updateTimerHandler.removeCallbacks(updateTimerTask);
            updateTimerHandler.removeCallbacksAndMessages(null);
            updateTimerHandler = null;
            updateTimerTask = null;
        }

        if (otherHandler != null) {
            otherHandler.removeCallbacksAndMessages(null);
            otherHandler = null;
        }

        // resetSource runs before release to detach the render view before the core is destroyed.
        if (iCore != null) {
            //重置播放器,这样可以解绑VIEW使得RenderView不会出现异常崩溃
            iCore.resetSource();
            //请求销毁,释放资源
            iCore.release();
        }

        // Emptying and nulling the list happens after the core is released; the null checks
        // elsewhere in finish depend on this order.
        if (playableObjects != null && playableObjects.size() > 0) {
            playableObjects.clear();
            playableObjects = null;
        }

        if (optionsDialog != null) {
            optionsDialog.releaseDialog();
            optionsDialog = null;
        }

        // The log file is written only in debug mode, after all other cleanup.
        if (isDebugMode()) {
            outputLog();
        }

        super.finish();
    }

    /*键盘控制界面响应*/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true, so every handled case consumes the key unless it defers to super.
        boolean retCode = true;
        switch (keyCode) {
            // Only in TV list mode: closes the first open list in the order quality, video,
            // options, and opens the options list when none is open.
            case KeyEvent.KEYCODE_MENU: {
                //TV列表模式下,菜单键用来关闭已打开的列表或呼出选项列表
                if (isTV && isFromList) {
                    if (qualityListView.getVisibility() != View.GONE) {
                        switchQualityList(false);
                    } else if (videoListView.getVisibility() != View.GONE) {
                        switchVideoList(false);
                    } else if (optionListView.getVisibility() != View.GONE) {
                        switchOptionList(false);
                    } else {
                        switchOptionList(true);
                    }
                }
                break;
            }

            // Back first closes an open list in the order video, quality, options; otherwise it
            // starts a 1000 ms double-press window for exit.
            case KeyEvent.KEYCODE_BACK: {
                if (videoListView.getVisibility() != View.GONE) {
                    switchVideoList(false);
                } else if (qualityListView.getVisibility() != View.GONE) {
                    switchQualityList(false);
                } else if (optionListView.getVisibility() != View.GONE) {
                    switchOptionList(false);
                } else {
                    // Example: a press 800 ms after the last one finishes the activity; after 1200
                    // ms it shows the toast again and restarts the window.
                    final long second = System.currentTimeMillis() - doubleClickTime;
                    if (second < 1000) {
                        finish();
                    } else {
                        doubleClickTime = System.currentTimeMillis();
                        showToast("再次点击返回键结束播放");
                    }
                }
                break;
            }

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                // In list mode with no list open, Up opens the quality list and Down opens the
                // video list; otherwise the default handling moves focus.
                if (!isOpenedMenu() && isFromList) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        switchQualityList(true);
                    } else {
                        switchVideoList(true);
                    }
                } else {
                    retCode = super.onKeyDown(keyCode, event);
                }
                break;
            }

            default: {
                //默认全部忽略
                retCode = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return retCode;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows every key, including Back, while the video list animates.
        if (disableKeyEvent) return true;

        final int code = event.getKeyCode();
        final int action = event.getAction();

        switch (code) {

            case KeyEvent.KEYCODE_DPAD_LEFT: {
                //向左进行后退10S操作
                if (iCore.isPlaying() && !isOpenedMenu()) {
                    // When not playing or while a list is open, the key is consumed and does
                    // nothing, so left and right never reach list navigation.
                    if (action == KeyEvent.ACTION_DOWN) {
                        // setSeeking makes UpdateTimerTask stop overwriting the bar and makes
                        // onProgressChanged show the seek label. Each ACTION_DOWN, including key
                        // repeats, steps back 10,000 ms, clamped at 0; the actual seek happens
                        // once on ACTION_UP.
                        timeSeekBar.setSeeking(true);
                        int progress = timeSeekBar.getProgress() - 10000;
                        timeSeekBar.setProgress(progress < 0 ? 0 : progress);
                        touchViewController.showControlView();
                        return true;
                    } else if (action == KeyEvent.ACTION_UP) {
                        timeSeekBar.setSeeking(false);
                        iCore.seek(timeSeekBar.getProgress());
                        return true;
                    }
                } else {
                    return true;
                }
                break;
            }

            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                //向右进行快进10S操作
                if (iCore.isPlaying() && !isOpenedMenu()) {
                    // Each ACTION_DOWN, including repeats, moves the bar forward 10,000 ms,
                    // clamped to the maximum.
                    if (action == KeyEvent.ACTION_DOWN) {
                        timeSeekBar.setSeeking(true);
                        int progress = timeSeekBar.getProgress() + 10000;
                        timeSeekBar.setProgress(progress > timeSeekBar.getMax() ? timeSeekBar.getMax() : progress);
                        touchViewController.showControlView();
                        return true;
                    } else if (action == KeyEvent.ACTION_UP) {
                        timeSeekBar.setSeeking(false);
                        // A bar at or past the maximum seeks 10,000 ms before the end; for
                        // example, max 600,000 seeks to 590,000.
                        int progress = (timeSeekBar.getProgress() >= timeSeekBar.getMax() ? timeSeekBar.getMax() - 10000 : timeSeekBar.getProgress());
                        iCore.seek(progress);
                        return true;
                    }
                } else {
                    return true;
                }
                break;
            }

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                //如果广告正在显示,则点击即为跳转广告内容
                final View advertisingView = findViewById(R.id.adLayout);
                // While the ad is visible, Center or Enter triggers the ad click instead of play
                // or pause.
                if (advertisingView.getVisibility() == View.VISIBLE) {
                    onClickAdvertising();
                    return true;
                }

                //如果有列表正在显示,则不进行动作
                if (isOpenedMenu()) break;

                // Only ACTION_DOWN toggles; the matching ACTION_UP falls through to super, so one
                // press toggles only once.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    touchViewController.showControlView();
                    if (iCore.isPlaying()) {
                        iCore.pause();
                    } else {
                        iCore.resume();
                    }
                    return true;
                }

                break;
            }

            default: {
                break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /** 获得广告内容加载文件路径,如果为空,则加载默认图片 */
    @Nullable
    public abstract String getAdvertisingPath();

    /** 当点击广告的时候应该执行的操作 */
    public abstract void onClickAdvertising();

    /** 获得当前Activity是否为调试模式 */
    public abstract boolean isDebugMode();

    /** 上报错误信息
     * @param videoID 当前播放异常的视频ID
     * @param videoName 当前播放异常的视频名称
     * @param description 描述
     * */
    public abstract void onUploadError(@NonNull String videoID, @NonNull String videoName, @NonNull String description, @Nullable String sourceString, @Nullable String rawJson);

    /** 当视频解析失败 , 播放结束的时候会收到此回调 */
    public abstract void onVideoDecodeFailed(@NonNull PlayableObject object);

    /** 当视频需要另外购买时 , 将收到此回调 , 之后此Activity会结束
     * @param object 需要购买的视频数据对象
     */
    public abstract void onVideoNeedPay(@NonNull PlayableObject object);

    /** 如果开发者有自己的获取播放源方式,请用开发者定义的方式进行解析
     * @param requestJson 从播放器传入的Request请求JSON
     * @return 解析后的视频数据对象 , 解析失败请返回null
     */
    @WorkerThread
    @Nullable
    public abstract PlayableObject onDecodeVideoUrl(@NonNull PlayableObject object, @Nullable String requestJson);

    /** 列表播放模式下 , 开发者需要在此提供可播放的视频列表 , 或者空Array
     * @param requestJson 视频请求对应的Json , 可能为"-1"
     * @return 可供播放的列表 .如果为null或者长度小于1,则为解析异常或者未获取到此视频的可播放状态
     */
    @WorkerThread
    @Nullable
    public abstract ArrayList<PlayableObject> getVideoList(@NonNull String requestJson);

    /** 当视频正常开始播放 , 如果不进行播放视频,则不会保存 */
    @WorkerThread
    public abstract void onUpdateWatchRecord(@NonNull String videoID);


    /**
     * Fetches the playlist on a background thread through getVideoList, appends it, and starts the
     * position taken from the Intent.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetVideoListSource extends AsyncTask<Void, Integer, ArrayList<PlayableObject>> {

        /**
         * Holds the request JSON, which may be "-1"; it is only passed on and logged.
         */
        private String courseID;

        GetVideoListSource(String requestJsonObject) {
            this.courseID = requestJsonObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLog("正在获取视频列表 , CourseID: " + courseID);
        }

        @Nullable
        @Override
        protected ArrayList<PlayableObject> doInBackground(Void... params) {
            // Runs the subclass hook off the main thread, as its @WorkerThread annotation
            // requires.
            return getVideoList(courseID);
        }

        @Override
        protected void onPostExecute(@Nullable ArrayList<PlayableObject> list) {
            super.onPostExecute(list);
            if (list != null && list.size() > 0) {
                playableObjects.addAll(list);
                // prepareVideoSource may already have finished the activity, for example on paid
                // content, so finish runs again only when that has not happened.
                if (!prepareVideoSource(currentPlayingPosition) && !isFinishing()) {
                    finish();
                }
            } else {
                //播放列表中没有视频,直接退出此播放器
                showToast("无法获取视频列表,请检查您的网络环境");
                finish();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DecodeVideoSource extends AsyncTask<Void, Integer, PlayableObject> {

        private int position;

        DecodeVideoSource(int position) {
            this.position = position;
        }

        @Override
        protected PlayableObject doInBackground(Void... params) {
            // Calls the subclass decoder on the background thread; an out-of-range position yields
            // null without calling it.
            return position < 0 || position >= playableObjects.size() ? null :
                    onDecodeVideoUrl(playableObjects.get(position), requestJsonObject);
        }

        @Override
        protected void onPostExecute(PlayableObject resultObject) {
            super.onPostExecute(resultObject);
            if (resultObject == null) {
                onVideoDecodeFailed(position);
            } else {
                // Replaces the entry in place so the second prepareVideoSource call sees the
                // decoded object.
                playableObjects.set(position, resultObject);
                prepareVideoSource(position);
            }
        }
    }

    //回调接口定义实现类

    /** 时间进度条回调 */
    private class TimeSeekBarCallbacks implements SeekBar.OnSeekBarChangeListener {

        /**
         * Shows only minutes and seconds of a millisecond value; for example, 754,000 ms formats
         * as "12:34".
         */
        private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);

        private String time2Text(int time) {
            return simpleDateFormat != null ? simpleDateFormat.format(new Date(time)) : "00:00";
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            //当用户触摸了进度条或者进行Seek操作后,都会触发此方法
            if (!timeSeekBar.isSeeking() && !timeSeekBar.isTouching()) {
                // Outside a drag or D-pad seek, any progress change hides the message, including
                // the quality-switch notice set in onVideoQualityClicked.
                if (seekToMessage.getVisibility() == View.VISIBLE) {
                    seekToMessage.setVisibility(View.GONE);
                }
                return;
            }

            //显示SeeKBar的时间
            if (seekToMessage.getVisibility() != View.VISIBLE) {
                seekToMessage.setText("");
                seekToMessage.setVisibility(View.VISIBLE);
            }

            // Shows the target time live while the bar is dragged or stepped.
            seekToMessage.setText(String.format(Locale.CHINA, "正在缓冲定位到: %s", time2Text(seekBar.getProgress())));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //Unused
        }

        /**
         * A drag released at the very end seeks 10,000 ms before the end instead; any other value
         * seeks exactly where the finger left.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //移动结束,进行重定位
            iCore.seek(seekBar.getProgress() == seekBar.getMax() ? seekBar.getMax() - 10000 : seekBar.getProgress());
        }
    }

    /** 定时更新播放进度回调 */
    private class UpdateTimerTask implements Runnable {

        private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);

        /**
         * Falls back to "--:--" if formatting throws.
         */
        private String time2Text(int time) {
            String ret = "--:--";
            try {
                ret = simpleDateFormat != null ? simpleDateFormat.format(new Date(time)) : "00:00";
            } catch (Exception e) {
                //Empty
            }
            return ret;
        }

        @Override
        public void run() {
            //获得当前播放时间
            final int currentTime = iCore.getCurrentPosition();
            //获得视频总时间
            final int totalTime = iCore.getDuration();

            //设置进度条等
            currentTimeTV.setText(time2Text(currentTime));
            totalTimeTV.setText(time2Text(totalTime));

            //设置进度条控制器
            if (!timeSeekBar.isTouching() && !timeSeekBar.isSeeking()) {
                timeSeekBar.setMax(totalTime);
                timeSeekBar.setProgress(currentTime);
                //直接设置缓冲进度,但是是直接乘以总时间,等效于缓冲百分比
                int bufferPercent = iCore.getBufferPercentage();
                // A buffer of 90 percent or more is drawn as full.
                if (bufferPercent >= 90) {
                    bufferPercent = 100;
                }

                // Example: with totalTime 200,000 ms, 45 percent gives 90,000 as secondary
                // progress, while 92 percent becomes 100 and gives 200,000.
                int bufferProgress = (int) (bufferPercent * 0.01 * totalTime);
                timeSeekBar.setSecondaryProgress(bufferProgress);
            }


            showLog("当前网速: " + (Long) iCore.debugFunc(null) / 1024L + "kb/s");
            // Reschedules itself every 1000 ms until disableTimer or finish removes it.
            updateTimerHandler.postDelayed(this, 1000);
        }
    }

    private class CoreCallbacks implements ICoreCallback {

        /**
         * Creates the handler on first use, then schedules the first tick one second out.
         */
        void enableTimer() {
            if (updateTimerHandler == null) {
                updateTimerHandler = new Handler(Looper.getMainLooper());
            }
            updateTimerHandler.postDelayed(updateTimerTask, 1000);
        }

        /**
         * Removes only the timer runnable; other messages on the handler stay queued.
         */
        void disableTimer() {
            if (updateTimerHandler != null && updateTimerTask != null) {
                updateTimerHandler.removeCallbacks(updateTimerTask);
            }
        }

        void showPauseView() {
            pauseView.setVisibility(View.VISIBLE);
        }

        void hidePauseView() {
            pauseView.setVisibility(View.INVISIBLE);
        }

        @Nullable
        @Override
        public IRenderView requestNewRenderView() {
            //创建一个显示对象并进行关联
            final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.renderContainer);
            // Every request replaces whatever render view the container held, so only the newest
            // one is attached.
            final IRenderView renderView = new TextureRenderView(BaseDisplayVideoActivity.this);
            frameLayout.removeAllViews();
            frameLayout.addView((View) renderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            frameLayout.invalidate();
            ((View) renderView).requestLayout();
            return renderView;
        }

        @Override
        public void onMediaLoadingStateChanged(boolean loading) {
            //判断是否准备完毕
            if (!loading) {
                //已经准备完成
                //移除掉正常显示界面的广告
                dismissAdvertising();
            }

            // Skips the fade when the panel already matches the requested state, so repeated
            // reports do not restart the animation.
            if ((loading && findViewById(R.id.loading_panel).getVisibility() == View.VISIBLE) || (!loading && findViewById(R.id.loading_panel).getVisibility() == View.GONE)) {
                return;
            }

            // The loading_icon drawable must be an AnimationDrawable, or this cast fails.
            AnimationDrawable drawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loading_icon)).getDrawable();
            if (loading) {
                drawable.start();
            } else {
                drawable.stop();
            }

            final Animation alpha;

            if (loading) {
                alpha = new AlphaAnimation(0, 1);
            } else {
                alpha = new AlphaAnimation(1, 0);
            }
            alpha.setDuration(300);
            // Visibility is set before the alpha animation, so a fade-out still plays even though
            // the panel is already GONE.
            findViewById(R.id.loading_panel).setVisibility(loading ? View.VISIBLE : View.GONE);
            findViewById(R.id.loading_panel).startAnimation(alpha);
        }

        @Override
        public void onPlaybackCompleted() {
            showLog("视频播放完成");
            // The timer stops first, then the end-of-video handling either finishes the activity
            // or shows the next-episode dialog.
            disableTimer();
            onVideoPlaybackFinish();
        }

        @Override
        public void onSourcePrepared() {
            showLog("视频准备完成");
            // A successful prepare restores the full retry budget.
            retryCount = 5;
            //Activity处于暂停状态时不开始播放,只显示暂停界面
            if (isActivityPaused) {
                showPauseView();
            } else {
                // Playback begins only through this resume; initSource alone does not start it.
                iCore.resume();
            }
        }

        @Override
        public void onPlaybackStarted() {
            showLog("视频开始播放");
            hidePauseView();
            // The timer starts and the pause overlay hides only on an actual start, not at
            // prepare.
            enableTimer();
        }

        @Override
        public void onPlaybackPaused() {
            showLog("视频暂停播放");
            showPauseView();
            disableTimer();
        }

        @Override
        public void onError() {
            showLog("视频发生异常");
            // The retry or exit decision is made before the timer stops; the retry itself is
            // delayed 2000 ms on otherHandler.
            onVideoPlaybackFailed();
            disableTimer();
        }
    }

    /**
     * A single tap shows the controls; a second tap within 1000 ms of the previous one also
     * toggles play and pause.
     */
    private class TouchViewController implements View.OnClickListener {
        private long lastClickTime = 0;
        private Handler handler = new Handler(Looper.getMainLooper());

        private void showControlView() {
            // Acts only when the controls are hidden, so taps while they are visible do not extend
            // the 4000 ms auto-hide.
            final boolean show = controlView.getVisibility() != View.VISIBLE;
            if (show) {
                controlView.setVisibility(View.VISIBLE);
                // Uses its own handler, so clearing it cancels only a pending auto-hide and none
                // of the activity's other delayed work.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideControlView();
                    }
                }, 4000);
            }
        }

        private void hideControlView() {
            controlView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            showControlView();
            final long second = System.currentTimeMillis() - lastClickTime;
            // Example: taps 700 ms apart toggle playback; taps 1500 ms apart only show the
            // controls.
            if (second <= 1000) {
                if (iCore.isPlaying()) {
                    iCore.pause();
                } else {
                    iCore.resume();
                }
            }
            lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * A two-button confirm dialog rebuilt by reInit for each use, with an optional countdown that
     * clicks one button automatically when it ends.
     */
    @SuppressLint("InflateParams")
    private class OptionsDialog {
        private AlertDialog dialog = null;
        private View dialogView = null;
        private boolean needCountDown = false;
        private int countDownViewID = 0;
        private int countDownSecond = 0;
        private String option1Title;
        private String option2Title;

        /**
         * Releases any previous dialog first, so a reused instance never leaves an old dialog on
         * screen or keeps a countdown setting from the last use.
         */
        void reInit(String title, String option1, String option2, View.OnClickListener option1Click, View.OnClickListener option2Click) {
            releaseDialog();
            option1Title = option1;
            option2Title = option2;

            dialogView = LayoutInflater.from(BaseDisplayVideoActivity.this).inflate(R.layout.dialog_options, null);
            ((TextView) dialogView.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialogView.findViewById(R.id.dialog_button_left)).setText(option1);
            ((TextView) dialogView.findViewById(R.id.dialog_button_right)).setText(option2);
            dialogView.findViewById(R.id.dialog_button_left).setOnClickListener(option1Click);
            dialogView.findViewById(R.id.dialog_button_right).setOnClickListener(option2Click);

            // The dialog is not cancelable, so Back does not dismiss it; the cancel listener
            // restores the immersive flags if it is ever canceled.
            dialog = new AlertDialog
                    .Builder(BaseDisplayVideoActivity.this, R.style.emptyDialogStyle)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                            }
                        }
                    })
                    .setCancelable(false)
                    .setView(dialogView)
                    .create();
        }

        /**
         * Does nothing when there is no dialog or it is already showing; otherwise it starts any
         * countdown and gives focus to the chosen button.
         */
        void show(boolean focusOnLeft) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
                if (needCountDown) {
                    handleCountDown(countDownSecond, countDownViewID);
                }
                if (dialog.getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                // The countdown button and the focused button are chosen separately;
                // onVideoPlaybackFinish counts down and focuses the same right button.
                dialogView.findViewById(focusOnLeft ? R.id.dialog_button_left : R.id.dialog_button_right).requestFocus();
            }
        }

        /**
         * Has no effect before reInit, because dialogView is still null then.
         */
        void setCountDown(boolean isLeftButton, int second) {
            if (dialogView != null) {
                needCountDown = true;
                countDownViewID = (isLeftButton ? R.id.dialog_button_left : R.id.dialog_button_right);
                countDownSecond = second;
            }
        }

        /**
         * Clearing needCountDown and the view references stops a running countdown at its next
         * tick, because handleCountDown checks them first.
         */
        void releaseDialog() {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;
            dialogView = null;
            option1Title = null;
            option2Title = null;
            countDownSecond = 0;
            countDownViewID = 0;
            needCountDown = false;
        }

        /**
         * Each tick reschedules itself on otherHandler, and it stops when the dialog is gone or
         * dismissed or the activity is finishing.
         */
        private void handleCountDown(int second, final int viewID) {
            if (dialogView == null || dialog == null || !dialog.isShowing() || viewID == 0 || !needCountDown || isFinishing()) {
                return;
            }

            // At 0 the button's click listener runs exactly as if the user had pressed it.
            if (second == 0) {
                dialogView.findViewById(viewID).callOnClick();
            } else {
                TextView button = (TextView) dialogView.findViewById(viewID);
                button.setText(String.format(Locale.CHINESE, "%s %d", viewID == R.id.dialog_button_left ? option1Title : option2Title, second));
                final int nextSecond = second - 1;
                // Uses otherHandler, so finish cancels a pending tick along with the other delayed
                // work.
                otherHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleCountDown(nextSecond, viewID);
                    }
                }, 1000);
            }
        }
    }

    /** 更新历史播放数据 */
    private class UpdateWatchHistory implements Runnable {

        /**
         * The video's ID, taken in playVideoObject at the moment playback starts.
         */
        private String videoID;

        UpdateWatchHistory(String videoID) {
            this.videoID = videoID;
        }

        @Override
        public void run() {
            // Empty or null IDs are skipped, so the hook only ever receives a non-empty ID.
            if (!TextUtils.isEmpty(videoID)) {
                onUpdateWatchRecord(videoID);
            }
        }

    }

}
