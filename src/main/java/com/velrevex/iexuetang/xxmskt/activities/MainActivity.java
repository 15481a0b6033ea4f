/*
 * Runs the home screen of a TV-style learning app: clickable tiles either open account screens
 * directly or fetch a course or recommendation list over HTTP and then open a player or a class
 * list. Requests go out through one NetworkRequest whose callbacks come back to this activity, so
 * onResponse parses the JSON for a URL and onRequestCompleted acts on the parsed list for the same
 * URL. mTitle is the state shared between those steps: it is set when a course request starts and
 * read when its result arrives. Focus changes move a shared highlight frame over whichever tile is
 * focused.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvoro.playerlibrary.ijk.Video.PlayableObject;
import com.open.androidtvwidget.view.MainUpView;
import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.activities.video.IjkDisplayVideoActivity;
import com.velrevex.iexuetang.xxmskt.base.bean.BaseDataBean;
import com.velrevex.iexuetang.xxmskt.base.zbase.ZBaseActivity;
import com.velrevex.iexuetang.xxmskt.bean.LessonBean;
import com.velrevex.iexuetang.xxmskt.bean.RecommendBean;
import com.velrevex.iexuetang.xxmskt.bean.ResultLessonBean;
import com.velrevex.iexuetang.xxmskt.bean.ResultRecommendListBean;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.pojo.ClassDataItem;
import com.velrevex.iexuetang.xxmskt.utils.ActivityManager;
import com.velrevex.iexuetang.xxmskt.utils.CheckLimitLessionUtil;
import com.velrevex.iexuetang.xxmskt.utils.GsonUtil;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MainActivity extends ZBaseActivity implements ViewTreeObserver.OnGlobalFocusChangeListener, NetworkRequest.RequestDataHandler {

    @BindView(R.id.focusAnim)
    MainUpView focusAnimView;

    @BindView(R.id.ivVideo)
    ImageView ivVideo;


    /**
     * Created in onCreate with this activity as its handler, so every request sent through it
     * reports back to the callbacks below.
     */
    private NetworkRequest mNetworkRequest;
    private RecommendBean mRecommendBean;
    /**
     * Only sent with course-list requests: the page is always 1, and Integer.MAX_VALUE as the
     * limit asks for every course in one response.
     */
    private int mPageIndex = 1, mPageSize = Integer.MAX_VALUE;
    /**
     * Holds the title of the latest course request until its result opens FixedClassActivity; a
     * second tile click before the first reply arrives overwrites it.
     */
    private String mTitle = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zxxtb_main);
        // ButterKnife.bind must run before initViews, because initViews dereferences the bound
        // focusAnimView.
        mNetworkRequest = new NetworkRequest(this);
        ButterKnife.bind(this);
        initData();
        initViews();
        checkAppUpdate();
    }

    /**
     * 初始化数据
     */
    private void initData() {
    }

    /**
     * Asks for the first page of up to five recommendations; onRequestCompleted plays only the
     * first one returned.
     */
    private void requestRecommendVideoData() {
        showLoadingDialog();
        Map<String,String> args = new TreeMap<>();
        args.put("page",String.valueOf(1));
        args.put("limits",String.valueOf(5));
        args.put("type","2");
        args.put("product_id","9");
        mNetworkRequest.newAsyncRequest("http://www.learning.example/api/product/get_recommend_list",args);
    }

    private void initViews() {
        // Sets the drawable the highlight frame draws, and registers for focus changes anywhere
        // under the root layout so onGlobalFocusChanged can track the focused tile.
        focusAnimView.setUpRectDrawable(getResources().getDrawable(R.drawable.focus_drawable));
        ((RelativeLayout) findViewById(R.id.root)).getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }


    @OnClick({
            R.id.imgvPersonalCenter, R.id.imgvVipOrder,
            R.id.ivVideo,
            R.id.imgvXiaoXueDongMan, R.id.imgvXiaoShengChu, R.id.imgvXiaoXueAoShu,
            R.id.imgvXiaoXue, R.id.imgvZhongXue, R.id.imgvGaoZhong
    })
    void onClick(View view) {
        // Stays null for tiles that start a network request, so only the account tiles start an
        // activity at the end of this method.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.imgvPersonalCenter://个人中心，并且登录
                // A user ID of "0" is treated as not logged in. The login screen is given the
                // activity to continue to and the panel type to show.
                if (SPHelper.getInstance().getUserID().equals("0")) {
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("aod", UserCenterActivity.class);
                    intent.putExtra("epy", LoginActivity.PanelType.普通登录);
                } else {
                    intent = new Intent(this, UserCenterActivity.class);
                }
                break;

            case R.id.imgvVipOrder://订购vip,并且登录
                if (SPHelper.getInstance().getUserID().equals("0")) {
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("epy", LoginActivity.PanelType.短信便捷);
                    intent.putExtra("aod", VipActivity.class);
                } else {
                    intent = new Intent(this, VipActivity.class);
                }
                break;

            case R.id.ivVideo://教学视频
                requestRecommendVideoData();
                break;

            // Topic tiles send a zhuanti_id with no module, while the school-stage tiles below
            // send module "98" and vary only the xueduan_id; the title comes from ValueConfig for
            // the matching ID.
            case R.id.imgvXiaoXueDongMan://动漫
                requestLessionInfo("2", "116", null, ValueConfig.getZhuanTiName("116"));
                break;

            case R.id.imgvXiaoShengChu://小升初
                requestLessionInfo("2", "118", null, ValueConfig.getZhuanTiName("118"));
                break;

            case R.id.imgvXiaoXueAoShu://小学奥数
                requestLessionInfo("2", "114", null, ValueConfig.getZhuanTiName("114"));
                break;

            case R.id.imgvXiaoXue://小学
                requestLessionInfo("2", null, "98", ValueConfig.getXueDuanName("2"));
                break;

            case R.id.imgvZhongXue://初中
                requestLessionInfo("3", null, "98", ValueConfig.getXueDuanName("3"));
                break;

            case R.id.imgvGaoZhong://高中
                requestLessionInfo("4", null, "98", ValueConfig.getXueDuanName("4"));
                break;

            default:
                break;
        }
        if (intent != null)
            startActivity(intent);
    }

    /**
     * Builds the course-list query in a TreeMap, which keeps parameters in key order, and leaves
     * out zhuanti_id or module_id when the caller passes null.
     */
    private void requestLessionInfo(String xueDuan, String zhuanTi, String moduleId, String title) {
        showWaitingDialog("正在加载中 , 请稍候...",false);
        mTitle = title;
        Map<String,String> args = new TreeMap<>();
        args.put("xueduan_id",xueDuan);
        if (zhuanTi!=null)
            args.put("zhuanti_id",zhuanTi);
        if (moduleId!=null)
            args.put("module_id",moduleId);
        args.put("curr",String.valueOf(mPageIndex));
        args.put("limits",String.valueOf(mPageSize));
        args.put("order_by","2");
        mNetworkRequest.newAsyncRequest("http://www.learning.example/api/resource.course/get_course_list",args);
    }

    /**
     * 检查应用更新
     */
    private void checkAppUpdate() {
        // Reports the stored user as signed in to analytics on start, but only when a real user ID
        // is saved.
        if (!SPHelper.getInstance().getUserID().equals("0")) {
            MobclickAgent.onProfileSignIn("AUTO_LOGIN", SPHelper.getInstance().getUserID());
        }
        if (SPHelper.getInstance().isFirstBoot()) {
            Map<String, String> args = new TreeMap<>();
            args.put("product_id", ValueConfig.getProductID());
            args.put("channel_id", ValueConfig.getChannelID());
            args.put("terminal_id", "4");

            // On first boot a download record is sent through a NetworkRequest with no handler, so
            // its reply is never handled by this activity's callbacks.
            new NetworkRequest(null).newAsyncRequest("http://www.learning.example/api/user/add_app_download", args);
        }
        // checkUpdate runs on every launch, whether or not this was the first boot.
        checkUpdate();
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Views with a non-null tag are excluded from the highlight. For the rest the frame is
        // sized to 1.2 times the tile's layout size: a 200 by 100 tile gets a 240 by 120 frame.
        if (newFocus != null && newFocus.getTag() == null) {
            focusAnimView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) newFocus.getLayoutParams();
            RelativeLayout.LayoutParams frameLp = (RelativeLayout.LayoutParams) focusAnimView.getLayoutParams();
            frameLp.height = (int) (lp.height * 1.2f);
            frameLp.width = (int) (lp.width * 1.2f);
            focusAnimView.setLayoutParams(frameLp);
            focusAnimView.setFocusView(newFocus, 1.2f);
            // The tile is brought to the front first and the frame second, so the frame is drawn
            // above the enlarged tile.
            newFocus.bringToFront();
            focusAnimView.bringToFront();
        } else {
            focusAnimView.setVisibility(View.INVISIBLE);
        }
        // The previous view is released from the frame separately, so moving focus between two
        // tracked tiles both shrinks the old one and enlarges the new one.
        if (oldFocus != null && oldFocus.getTag() == null) {
            focusAnimView.setUnFocusView(oldFocus);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag=false;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Back never closes this screen directly. It opens the exit confirmation and
                // consumes the key; the same request code is matched again in onActivityResult.
                startActivityForResult(new Intent(this,ExitConfirmActivity.class),REQUEST_CODE_EXITA_APP);
                flag=true;
            break;

            default:
                flag=super.onKeyDown(keyCode,event);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUEST_CODE_EXITA_APP && resultCode==RESULT_OK){
            // Only a confirmed exit (RESULT_OK) reaches ActivityManager.release; cancelling leaves
            // the home screen open.
            ActivityManager.getInstance().release();
        }
    }

    @Override
    public Object onResponse(@NonNull String url, @NonNull String response) throws Exception {
        Object object=null;
        switch (url){
            case "http://www.learning.example/api/product/get_recommend_list":
                ResultRecommendListBean recommendListBean=GsonUtil.GsonToBean(response,ResultRecommendListBean.class);
                BaseDataBean<RecommendBean> recommendData=recommendListBean.getData();
                object=recommendData.getList();
                break;

            case "http://www.learning.example/api/resource.course/get_course_list":
                ResultLessonBean resultLessonBean=GsonUtil.GsonToBean(response,ResultLessonBean.class);
                BaseDataBean<LessonBean> LessonData=resultLessonBean.getData();
                object=LessonData.getList();
                CheckLimitLessionUtil.checkAndSetLimitGood(LessonData.getList());
                break;
        }

        return object;
    }

    @Override
    public void onRequestCompleted(@NonNull String url, @Nullable Object object) {
        // Called after onResponse for the same URL, with the list it returned as the object.
        dismissWaitingDialog();
        switch (url){
            case "http://www.learning.example/api/product/get_recommend_list":
                List<RecommendBean> recommendBeans= (List<RecommendBean>) object;
                // An empty recommendation list shows a toast instead of opening the player.
                if (recommendBeans.size()<=0){
                    showToast(getString(R.string.no_recommend_video));
                }else {
                    mRecommendBean=recommendBeans.get(0);
                    // The three false flags and screen mode 2 are passed to the player exactly as
                    // set here.
                    PlayableObject playableObject=new PlayableObject(mRecommendBean.getId(),mRecommendBean.getName(),mRecommendBean.getFileurl(),false,false,false);
                    Intent intent=new Intent(MainActivity.this,IjkDisplayVideoActivity.class);
                    intent.putExtra("EXTRA_PLAY_OBJECT",playableObject);
                    intent.putExtra("EXTRA_SCREEN_MODE",2);
                    startActivity(intent);
                }
                break;
            case "http://www.learning.example/api/resource.course/get_course_list":
                // Every lesson becomes a ClassDataItem named after the lesson and carrying its
                // course ID, product "9" and the current user ID. An empty result still opens
                // FixedClassActivity, with an empty list.
                List<LessonBean> lessonBeans= (List<LessonBean>) object;
                Intent intent=new Intent(this,FixedClassActivity.class);

                ArrayList<ClassDataItem> classDataItems=new ArrayList<>();
                for (int i = 0,len=lessonBeans.size() ; i < len; i++) {
                    LessonBean lessonBean=lessonBeans.get(i);
                    ClassDataItem classDataItem=new ClassDataItem(lessonBean.getName());
                    classDataItem.putArg("course_id",lessonBean.getId());
                    classDataItem.putArg("product_id","9");
                    classDataItem.putArg("uid",SPHelper.getInstance().getUserID());
                    classDataItems.add(classDataItem);
                }
                intent.putExtra("EXTRA_DATA_LIST",classDataItems);
                intent.putExtra("EXTRA_SHOW_TITLE",mTitle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onNetworkTimeout(@NonNull String url) {
        // Both failure callbacks close the waiting dialog before the toast, so the screen does not
        // stay blocked after a failed request.
        dismissWaitingDialog();
        showToast("网络请求超时或服务器异常");
    }

    @Override
    public void onDataError(@NonNull String url, @NonNull Exception exception) {
        dismissWaitingDialog();
        showToast("请求发生异常 "+exception);
    }

    /**
     * The lifecycle overrides below only delegate to ZBaseActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
