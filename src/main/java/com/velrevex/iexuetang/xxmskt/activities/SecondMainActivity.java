/*
 * Shows the lesson grid for one grade and one subject, and lets the user switch between four
 * subject tabs, open a lesson, or go to the personal-center and VIP screens. onCreate binds the
 * views, then initData reads the subject and grade extras and sends start-up requests, and
 * initViews sets the grade logo, the tab tags and a two-row horizontal grid. Focusing or clicking
 * a tab stores its subject id in xueke_id and calls requestLessionList. The reply comes back
 * through NetworkRequest: onResponse parses the JSON into a lesson list, and onRequestCompleted
 * hands that list to the adapter. A waiting dialog is shown before each list request and closed in
 * every callback.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.adapters.MainLessonsListAdapter;
import com.velrevex.iexuetang.xxmskt.adapters.itemdecoration.SpaceItemDecoration;
import com.velrevex.iexuetang.xxmskt.base.bean.BaseDataBean;
import com.velrevex.iexuetang.xxmskt.base.zbase.ZBaseActivity;
import com.velrevex.iexuetang.xxmskt.bean.LessonBean;
import com.velrevex.iexuetang.xxmskt.bean.ResultLessonBean;
import com.velrevex.iexuetang.xxmskt.callback.OnItemClickListener;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.pojo.ClassDataItem;
import com.velrevex.iexuetang.xxmskt.utils.ActivityManager;
import com.velrevex.iexuetang.xxmskt.utils.CheckLimitLessionUtil;
import com.velrevex.iexuetang.xxmskt.utils.GsonUtil;
import com.velrevex.iexuetang.xxmskt.utils.RecycleViewFocusHandler;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;
import com.velrevex.iexuetang.xxmskt.views.FocusAnimImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 主界面 , 显示 语文 , 数学 , 英语 , 科学 课程列表
 */

public class SecondMainActivity extends ZBaseActivity implements NetworkRequest.RequestDataHandler
        , OnItemClickListener<LessonBean> {
    public static final String TAG = "SecondMainActivity";

    /**
     * Grade id from the launching intent; it picks the logo in switchVersionUI and is sent with
     * every lesson-list request and every lesson click.
     */
    private String nianji_id;
    public static final String EXTRA_SUBJECT_ID = "EXTRA_SUBJECT_ID";//学科ID
    public static final String EXTRA_GRADE_ID = "EXTRA_GRADE_ID";//年级级别ID

    private MainLessonsListAdapter mMainLessonsListAdapter;//课程列表适配器
    private NetworkRequest mNetworkRequest;

    /**
     * Page number and page size for the list request; the size is Integer.MAX_VALUE, so one
     * request asks for every lesson of the subject at once.
     */
    private int mPageIndex = 1;
    private int mPageSize = Integer.MAX_VALUE;

    @BindView(R.id.rlvLessions)
    RecyclerViewTV mRlvLessions;

    @BindView(R.id.focusAnim)
    MainUpView focusAnimView;
    /**
     * Draws the moving focus rectangle; created in initRecyclerView, and also handed to the
     * RecycleViewFocusHandler so edge moves in the grid use the same rectangle.
     */
    private RecyclerViewBridge mRecyclerViewBridge;

    /**
     * Subject id now shown; set to "27" in initData when the extra is missing, and overwritten by
     * tapViewRequestLession whenever a tab is chosen.
     */
    private String xueke_id;//学科ID

    private RecycleViewFocusHandler mRecycleViewFocusHandler;

    @BindView(R.id.imgvVip)
    FocusAnimImageView mImgvVip;

    @BindView(R.id.imgvPersonalCenter)
    FocusAnimImageView mImgvPersonalCenter;

    @BindView(R.id.tvChinese)
    TextView tvChinese;

    @BindView(R.id.tvEnglish)
    TextView tvEnglish;

    @BindView(R.id.tvMathematics)
    TextView tvMathematics;

    @BindView(R.id.tvScience)
    TextView tvScience;

    /**
     * The four subject tabs in a fixed order; each one's index is stored as its tag and is the
     * position that changeTapViewsBackground highlights.
     */
    private List<View> tapViews = new ArrayList<>();
    @BindView(R.id.main_class_logo)
    ImageView main_class_logo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_main);
        // initViews uses the bound fields, so binding must come first; initData runs before
        // initViews so that xueke_id and nianji_id are set when the views read them.
        ButterKnife.bind(this);
        initData();
        initViews();
    }

    private void initData() {
        // This request object reports back to this activity through the RequestDataHandler
        // callbacks below.
        mNetworkRequest = new NetworkRequest(this);

        xueke_id = getIntent().getStringExtra(EXTRA_SUBJECT_ID);
        nianji_id = getIntent().getStringExtra(EXTRA_GRADE_ID);
        if (TextUtils.isEmpty(xueke_id)) {
            xueke_id = "27";//默认语文
        }

        // A user id of "0" is treated as signed out, here and in onClickCallBack; any other id is
        // reported to the analytics agent as a sign-in.
        if (!SPHelper.getInstance().getUserID().equals("0")) {
            MobclickAgent.onProfileSignIn("AUTO_LOGIN", SPHelper.getInstance().getUserID());
        }

        // 第一次安装启动时 , 后台记录日志 .
        if (SPHelper.getInstance().isFirstBoot()) {
            // The download record is sent through a NetworkRequest built with a null handler, not
            // with this activity, so its reply never reaches onResponse or onRequestCompleted
            // here.
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("product_id", ValueConfig.getProductID());
            treeMap.put("channel_id", ValueConfig.getChannelID());
            treeMap.put("terminal_id", "4");
            new NetworkRequest(null).
                    newAsyncRequest("http://www.lesson-service.example/api/user/add_app_download", treeMap);
        }
        checkUpdate();// 检查软件更新
    }

    private void initViews() {
        switchVersionUI(nianji_id);
        initTapViews();
        initRecyclerView();
        // On a non-TV build the first list is loaded here and the first tab is highlighted; on TV
        // nothing is requested yet, and the list loads once a tab gains focus in onFocusChange.
        if (!getBoolean(R.bool.isTV)) {
            requestLessionList(xueke_id);
            changeTapViewsBackground(0);//背景初始化
        }
    }

    private void initRecyclerView() {
        // 焦点移动对象
        focusAnimView.setEffectBridge(new RecyclerViewBridge());
        mRecyclerViewBridge = (RecyclerViewBridge) focusAnimView.getEffectBridge();
        mRecyclerViewBridge.setUpRectResource(R.drawable.focus_drawable);
        // The rectangle padding depends on the screen density, so it is set as soon as the bridge
        // exists.
        updateMainUpSize();

        // 2行 , 横向移动
        GridLayoutManagerTV gridLayoutManagerTV = new GridLayoutManagerTV(this, 2);
        gridLayoutManagerTV.setOrientation(GridLayoutManagerTV.HORIZONTAL);

        // 边界处理
        mRecycleViewFocusHandler = new RecycleViewFocusHandler(mRecyclerViewBridge);
        mMainLessonsListAdapter = new MainLessonsListAdapter("课程列表适配器", this);
        mRlvLessions.setLayoutManager(gridLayoutManagerTV);
        // The grid itself does not take focus, only its items do; moves at the grid's edges go to
        // mRecycleViewFocusHandler, which is set as the item listener.
        mRlvLessions.setFocusable(false);
        //提高性能
        mRlvLessions.setHasFixedSize(true);
        //启动中间位置被选择的对象
        mRlvLessions.setSelectedItemAtCentered(true);
        mRlvLessions.addItemDecoration(new SpaceItemDecoration((int) (getResources().getDimension(R.dimen.x20))));
        mRlvLessions.setOnItemListener(mRecycleViewFocusHandler);
        mRlvLessions.setHasFixedSize(true);
        mRlvLessions.setAdapter(mMainLessonsListAdapter);
    }

    //焦点矩形边框按屏幕密度设置
    private void updateMainUpSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Density is multiplied by ten and truncated, so 1.5 gives 15 (padding 50) and 2.0 gives
        // 20 (padding 63); values 13 to 20 each have their own padding, and anything else, such as
        // 3.0 giving 30, falls back to 45, the same as 13.
        int densityDpi = (int) (dm.density * 10);
        int padding = -1;
        switch (densityDpi) {
            case 20:
                padding = 63;
                break;
            case 19:
                padding = 60;
                break;
            case 18:
                padding = 58;
                break;
            case 17:
                padding = 55;
                break;
            case 16:
                padding = 53;
                break;
            case 15:
                padding = 50;
                break;
            case 14:
                padding = 48;
                break;
            case 13:
                padding = 45;
                break;
            default://默认
                padding = 45;
                break;
        }
        mRecyclerViewBridge.setDrawUpRectPadding(padding);
    }

    /**
     * 点击tap view 课程初始化
     */
    private void initTapViews() {
        // This order fixes the tag indexes: Chinese 0, Mathematics 1, English 2, Science 3;
        // initViews highlights index 0, which matches the default subject.
        tapViews.add(tvChinese);
        tapViews.add(tvMathematics);
        tapViews.add(tvEnglish);
        tapViews.add(tvScience);
        int len = tapViews.size();
        for (int i = 0; i < len; i++) {
            tapViews.get(i).setTag(i);
        }

        //上下左右焦点设置
        tvChinese.setNextFocusLeftId(R.id.tvChinese);// 左边界
        tvChinese.setNextFocusUpId(R.id.tvChinese);// 上边界
        tvMathematics.setNextFocusUpId(R.id.tvMathematics);// 上边界
        tvEnglish.setNextFocusUpId(R.id.tvEnglish);// 上边界
        tvScience.setNextFocusUpId(R.id.tvScience);// 上边界

        // Pressing left on the VIP button jumps straight to the Science tab, and pressing right on
        // the personal-center button keeps focus where it is.
        mImgvVip.setNextFocusLeftId(R.id.tvScience);
        mImgvPersonalCenter.setNextFocusRightId(R.id.imgvPersonalCenter);
    }


    /**
     * 焦点动画
     *
     * @param v            which view has focus changed
     * @param hasFocus     {@code true} if the view now has focus, {@code false} if it no longer has focus
     */
    @OnFocusChange({R.id.tvChinese, R.id.tvEnglish, R.id.tvMathematics, R.id.tvScience, R.id.imgvPersonalCenter, R.id.imgvVip})
    public void onFocusChange(View v, boolean hasFocus) {
        // Any of the six views gaining focus makes the focus rectangle visible. A tab gaining
        // focus also loads its subject, so on TV each move across the tabs reloads the list. The
        // two image buttons play their focus animation on both gain and loss.
        switch (v.getId()) {
            case R.id.tvChinese:
                if (hasFocus) {
                    if (hasFocus) {
                        // 移动焦点效果 , 显示这个效果 .
                        mRecyclerViewBridge.setVisibleWidget(true);
                    }
                    tapViewRequestLession(v);
                }
                break;
            case R.id.tvEnglish:
                if (hasFocus) {
                    if (hasFocus) {
                        // 移动焦点效果 , 显示这个效果 .
                        mRecyclerViewBridge.setVisibleWidget(true);
                    }
                    tapViewRequestLession(v);
                }
                break;
            case R.id.tvMathematics:
                if (hasFocus) {
                    if (hasFocus) {
                        // 移动焦点效果 , 显示这个效果 .
                        mRecyclerViewBridge.setVisibleWidget(true);
                    }
                    tapViewRequestLession(v);
                }
                break;
            case R.id.tvScience:
                if (hasFocus) {
                    if (hasFocus) {
                        // 移动焦点效果 , 显示这个效果 .
                        mRecyclerViewBridge.setVisibleWidget(true);
                    }
                    tapViewRequestLession(v);
                }
                break;
            case R.id.imgvPersonalCenter:
                if (hasFocus) {
                    // 移动焦点效果 , 显示这个效果 .
                    mRecyclerViewBridge.setVisibleWidget(true);
                }
                ((FocusAnimImageView) v).playAnimation(hasFocus);
                break;
            case R.id.imgvVip:
                if (hasFocus) {
                    mRecyclerViewBridge.setVisibleWidget(true);
                }
                ((FocusAnimImageView) v).playAnimation(hasFocus);
                break;
        }
    }

    /**
     * Highlights the tab by its tag, maps its view id to a subject id (English 29, Mathematics 28,
     * Chinese 27, Science 37), then requests that subject's lessons; a view not in the switch
     * keeps the previous xueke_id.
     */
    private void tapViewRequestLession(View view) {
        changeTapViewsBackground((int) (view.getTag()));
        switch (view.getId()) {
            case R.id.tvEnglish:
                xueke_id = "29";
                break;
            case R.id.tvMathematics:
                xueke_id = "28";
                break;
            case R.id.tvChinese:
                xueke_id = "27";
                break;
            case R.id.tvScience:
                xueke_id = "37";
                break;
        }
        requestLessionList(xueke_id);
        changeTapViewsBackground((int) (view.getTag()));
    }

    @OnClick({R.id.tvChinese, R.id.tvEnglish, R.id.tvMathematics, R.id.tvScience, R.id.imgvPersonalCenter, R.id.imgvVip})
    void onClickCallBack(View view) {
        Intent intent = null;
        switch (view.getId()) {

            case R.id.tvEnglish:
            case R.id.tvMathematics:
            case R.id.tvChinese:
            case R.id.tvScience:
                tapViewRequestLession(view);
                break;
            case R.id.imgvPersonalCenter:
                // A signed-out user (id "0") goes to LoginActivity, with "aod" carrying the target
                // screen's class and "epy" a LoginActivity.PanelType; a signed-in user opens the
                // target screen directly.
                if (SPHelper.getInstance().getUserID().equals("0")) {
                    //请求登录
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("aod", UserCenterActivity.class);
                    intent.putExtra("epy", LoginActivity.PanelType.注册账户);
                } else {
                    intent = new Intent(this, UserCenterActivity.class);//弹出个人中心
                }
                break;
            case R.id.imgvVip:
                // Same pattern as the personal-center button, but with a different panel type and
                // VipActivity as the target.
                if (SPHelper.getInstance().getUserID().equals("0")) {
                    //请求登录
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("epy", LoginActivity.PanelType.短信便捷);
                    intent.putExtra("aod", VipActivity.class);
                } else {
                    intent = new Intent(this, VipActivity.class);//弹出vip
                }
                break;
        }
        // intent stays null for the tabs, since they only reload the list.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(@NonNull LessonBean itemData, int position) {
        // Packs the lesson's course id, the product id, the grade id and the user id into one
        // ClassDataItem, sends it as a one-element list under "EXTRA_DATA_LIST" with the lesson
        // name as the title, and opens FixedClassActivity.
        ClassDataItem dataItem = new ClassDataItem("");
        ArrayList<ClassDataItem> classDataItems = new ArrayList<>();
        String title = itemData.getName();
        Intent intent = new Intent(this, FixedClassActivity.class);
        dataItem.putArg("course_id", itemData.getId());
        dataItem.putArg("product_id", ValueConfig.getProductID());
        dataItem.putArg("nianji_id", nianji_id);
        dataItem.putArg("uid", SPHelper.getInstance().getUserID());

        classDataItems.add(dataItem);
        intent.putExtra("EXTRA_DATA_LIST", classDataItems);
        intent.putExtra("EXTRA_SHOW_TITLE", title);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; the onResume call here and the onPause call below must stay
        // paired.
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void switchVersionUI(String nianji_id) {
        // Grade ids "8" to "13" each select one logo; for any other id resId stays -1.
        int resId = -1;
        if (nianji_id.equals("8")) {
            resId = R.drawable.logo_class_01;
        } else if (nianji_id.equals("9")) {
            resId = R.drawable.logo_class_02;
        } else if (nianji_id.equals("10")) {
            resId = R.drawable.logo_class_03;
        } else if (nianji_id.equals("11")) {
            resId = R.drawable.logo_class_04;
        } else if (nianji_id.equals("12")) {
            resId = R.drawable.logo_class_05;
        } else if (nianji_id.equals("13")) {
            resId = R.drawable.logo_class_06;
        }
        main_class_logo.setImageResource(resId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
            // Back does not close the screen: it opens ExitConfirmActivity with request code 114
            // and consumes the key. Every other key keeps its default handling.
            case KeyEvent.KEYCODE_BACK:
                startActivityForResult(new Intent(this, ExitConfirmActivity.class)
                        , REQUEST_CODE_EXITA_APP);
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;

        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the exit confirmation calls ActivityManager.release(); any other
        // result leaves this screen open.
        if (requestCode == REQUEST_CODE_EXITA_APP) {
            if (resultCode == RESULT_OK) {
                ActivityManager.getInstance().release();
            }
        }
    }

    /**
     * Gives the selected tab the rounded-rectangle background and clears the rest; a position
     * outside 0..3 clears every tab.
     */
    private void changeTapViewsBackground(int selectedPosition) {
        int len = tapViews.size();
        for (int i = 0; i < len; i++) {
            if (i == selectedPosition) {
                tapViews.get(i).setBackgroundResource(R.drawable.shape_top_btn_round_rect);
            } else {
                tapViews.get(i).setBackgroundResource(R.drawable.drawable_empty);
            }
        }
    }

    private void requestLessionList(String xueke_id) {
        // The dialog is closed in onRequestCompleted, onNetworkTimeout or onDataError, so each
        // request relies on exactly one of them being called.
        showWaitingDialog("正在加载中 , 请稍候...", false);
        TreeMap<String, String> argMap = new TreeMap<>();
        argMap.put("xueke_id", xueke_id);
        argMap.put("nianji_id", nianji_id);
        argMap.put("curr", String.valueOf(mPageIndex));
        argMap.put("limits", String.valueOf(mPageSize));
        argMap.put("order_by", "2");
        mNetworkRequest.newAsyncRequest("http://www.lesson-service.example/api/resource.course/get_course_list", argMap);
    }

    @Override
    public Object onResponse(@NonNull String method
            , @NonNull String responseString) throws Exception {
        // Parses the body into ResultLessonBean and returns the list inside its data;
        // onRequestCompleted receives this returned object. The method is declared to throw, so a
        // parse failure is left to NetworkRequest to handle.
        ResultLessonBean resultLessonBean = GsonUtil.GsonToBean(responseString, ResultLessonBean.class);
        BaseDataBean<LessonBean> lessionBeans = resultLessonBean.getData();
        List<LessonBean> lessonBeanList = lessionBeans.getList();
        CheckLimitLessionUtil.checkAndSetLimitGood(lessonBeanList);
        return lessonBeanList;
    }

    @Override
    public void onRequestCompleted(@NonNull String method, @Nullable Object obj) {
        dismissWaitingDialog();
        // A null result is reported as a parsing failure, and the adapter is not touched.
        if (obj == null) {
            showToast("解析数据发生异常");
        } else {
            // The cast requires the list returned by onResponse to be an ArrayList.
            ArrayList<LessonBean> lessonBeans = (ArrayList<LessonBean>) obj;
            // An empty result shows a toast but is still passed to the adapter.
            if (lessonBeans.size() == 0) {
                showToast("当前课程暂无数据");
                lessonBeans.clear();
            }
            mMainLessonsListAdapter.updateSource(lessonBeans, true);
        }
    }

    @Override
    public void onNetworkTimeout(@NonNull String method) {
        // Both failure callbacks only close the dialog and show a toast; the adapter keeps what it
        // already shows.
        dismissWaitingDialog();
        showToast("网络请求超时或服务器异常");
    }

    @Override
    public void onDataError(@NonNull String method, @NonNull Exception e) {
        dismissWaitingDialog();
        showToast("请求发生异常 " + e);
    }
}
