/*
 * Runs the user-center screen: four menu buttons, whose view tags are parsed as page numbers,
 * switch the right-hand area between the user-info, order-history, watch-history and feedback
 * fragments. A click, or on TV a focus gain, calls switchPage, which hides every known fragment,
 * highlights one button and shows or adds the chosen fragment in one synchronously committed
 * transaction. onKeyDown throttles remote keys, blocks vertical moves at tagged list edges and
 * sends LEFT from the right-hand pages back to the menu. After a pause, the first focus gain is
 * swallowed and focus is put back on the current page's button.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.fragments.FeedBackFragment;
import com.velrevex.iexuetang.xxmskt.fragments.OrderHistoryFragment;
import com.velrevex.iexuetang.xxmskt.fragments.UserInfoFragment;
import com.velrevex.iexuetang.xxmskt.fragments.WatchHistoryFragment;

/**
 * 用户中心界面
 */
public final class UserCenterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Fetched on the first switchPage call.
     */
    private FragmentManager fragmentManager;
    /**
     * The page shown now; 0 means none yet, so the first switchPage to any page 1 to 4 is never
     * skipped.
     */
    private int currentIndex = 0;

    /**
     * Null until first shown, unless onCreate recovered the instance after recreation;
     * hideAllFragment hides only the non-null ones.
     */
    private UserInfoFragment userInfoFragment;
    private OrderHistoryFragment orderHistoryFragment;
    private WatchHistoryFragment watchHistoryFragment;
    private FeedBackFragment feedBackFragment;

    /**
     * Time of the last key press let through by the 300 ms throttle in onKeyDown.
     */
    private long keyDownSkip = 0L;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_center);
        this.initCallback();

        //界面重建时取回系统恢复的子页面
        final FragmentManager restored = this.getSupportFragmentManager();
        // Re-binding the restored instances by tag lets hideAllFragment and switchPage act on the
        // fragments the manager actually holds.
        this.userInfoFragment = (UserInfoFragment) restored.findFragmentByTag(UserInfoFragment.class.getSimpleName());
        this.orderHistoryFragment = (OrderHistoryFragment) restored.findFragmentByTag(OrderHistoryFragment.class.getSimpleName());
        this.watchHistoryFragment = (WatchHistoryFragment) restored.findFragmentByTag(WatchHistoryFragment.class.getSimpleName());
        this.feedBackFragment = (FeedBackFragment) restored.findFragmentByTag(FeedBackFragment.class.getSimpleName());

        //非电视加载默认界面
        if ( !this.isTVMode() ){
            // Outside TV mode the user-info button is clicked in code to open its page; on TV, a
            // focus gain on a menu button opens a page.
            this.findViewById(R.id.user_center_user).performClick();
        }
    }

    /**
     * 初始化回调
     */
    private void initCallback() {

        this.findViewById(R.id.user_center_user).setOnClickListener(this);
        this.findViewById(R.id.user_center_order).setOnClickListener(this);
        this.findViewById(R.id.user_center_history).setOnClickListener(this);
        this.findViewById(R.id.user_center_feedback).setOnClickListener(this);

        this.findViewById(R.id.user_center_user).setOnFocusChangeListener(this);
        this.findViewById(R.id.user_center_order).setOnFocusChangeListener(this);
        this.findViewById(R.id.user_center_history).setOnFocusChangeListener(this);
        this.findViewById(R.id.user_center_feedback).setOnFocusChangeListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //控制遥控器操作速度
        if ((System.currentTimeMillis() - this.keyDownSkip) > 300) {
            this.keyDownSkip = System.currentTimeMillis();
        } else {
            return true;
        }

        //获取当前焦点控件
        final View currentFocusView = this.getCurrentFocus();

        //如果空 执行默认并返回
        if (currentFocusView == null) return super.onKeyDown(keyCode, event);

        // Tags on the focused view mark list edges: start blocks UP, end blocks DOWN, and only
        // blocks both.
        final Object tag = currentFocusView.getTag();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back closes the screen at once, unless the throttle drops it, without going back
                // through pages.
                this.finish();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                //如果控件有存在start标记 取消执行返回
                if (tag != null && (tag.toString().equals("start") || tag.toString().equals("only"))) return true;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                //如果控件有存在end标记 取消执行返回
                if (tag != null && (tag.toString().equals("end") || tag.toString().equals("only"))) return true;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {

                //右侧当前标签页处于[个人信息] 切回菜单
                if ( currentFocusView.getId() == R.id.user_info_fragment_exchange ){
                    this.findViewById(R.id.user_center_user).requestFocus();
                    return true;
                }

                //右侧当前标签页处于[订单历史] 切回菜单
                if (currentFocusView.getId() == R.id.item_order_history_bg){
                    this.findViewById(R.id.user_center_order).requestFocus();
                    return true;
                }

                //右侧当前标签页处于[观看历史] 切回菜单
                if (currentFocusView.getId() == R.id.item_watch_history_bg){
                    this.findViewById(R.id.user_center_history).requestFocus();
                    return true;
                }

                break;
            }
        }

        // Any other key, or any move not blocked above, gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 切换页面
     *
     * @param index 页面索引
     */
    public void switchPage(int index) {

        //防止相同点击重复加载
        if (index == currentIndex ) return;

        currentIndex = index;
        if (this.fragmentManager == null) {
            this.fragmentManager = this.getSupportFragmentManager();
        }
        // One transaction hides every page and then shows or adds the chosen one; an index outside
        // 1 to 4 leaves every page hidden and no button highlighted.
        final FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();

        //隐藏所有正显示的界面
        this.hideAllFragment(fragmentTransaction);

        //切换状态按钮
        this.switchButtonState(index);

        //加载对应
        switch (index) {
            case 1: {
                if (this.userInfoFragment == null) {
                    this.userInfoFragment = new UserInfoFragment();
                }
                // The tag lookup chooses show for a fragment the manager already holds and add on
                // first use. Because the transaction is committed synchronously, even after state
                // is saved, the next switchPage already finds the tag and does not add the
                // fragment twice.
                if (this.fragmentManager.findFragmentByTag(UserInfoFragment.class.getSimpleName()) != null) {
                    fragmentTransaction.show(this.userInfoFragment);
                } else {
                    fragmentTransaction.add(R.id.user_center_fragmentContainer, this.userInfoFragment, UserInfoFragment.class.getSimpleName());
                }
                break;
            }
            case 2: {
                if (this.orderHistoryFragment == null) {
                    this.orderHistoryFragment = new OrderHistoryFragment();
                }
                if (this.fragmentManager.findFragmentByTag(OrderHistoryFragment.class.getSimpleName()) != null) {
                    fragmentTransaction.show(this.orderHistoryFragment);
                } else {
                    fragmentTransaction.add(R.id.user_center_fragmentContainer, this.orderHistoryFragment, OrderHistoryFragment.class.getSimpleName());
                }
                break;
            }
            case 3: {
                if (this.watchHistoryFragment == null) {
                    this.watchHistoryFragment = new WatchHistoryFragment();
                }
                if (this.fragmentManager.findFragmentByTag(WatchHistoryFragment.class.getSimpleName()) != null) {
                    fragmentTransaction.show(this.watchHistoryFragment);
                } else {
                    fragmentTransaction.add(R.id.user_center_fragmentContainer, this.watchHistoryFragment, WatchHistoryFragment.class.getSimpleName());
                }
                break;
            }
            case 4: {
                if (this.feedBackFragment == null) {
                    this.feedBackFragment = new FeedBackFragment();
                }
                if (this.fragmentManager.findFragmentByTag(FeedBackFragment.class.getSimpleName()) != null) {
                    fragmentTransaction.show(this.feedBackFragment);
                } else {
                    fragmentTransaction.add(R.id.user_center_fragmentContainer, this.feedBackFragment, FeedBackFragment.class.getSimpleName());
                }
                break;
            }
        }

        //提交更新
        fragmentTransaction.commitNowAllowingStateLoss();

    }

    /**
     * 根据index更新按键UI状态
     *
     * @param index 页面index
     */
    public void switchButtonState(int index) {
        // All four backgrounds are cleared first, so exactly one button stays highlighted, or none
        // for an index outside 1 to 4.
        this.findViewById(R.id.user_center_user).setBackgroundResource(0);
        this.findViewById(R.id.user_center_feedback).setBackgroundResource(0);
        this.findViewById(R.id.user_center_history).setBackgroundResource(0);
        this.findViewById(R.id.user_center_order).setBackgroundResource(0);
        switch (index) {
            case 1: {
                this.findViewById(R.id.user_center_user).setBackgroundResource(R.drawable.user_center_button);
                break;
            }
            case 2: {
                this.findViewById(R.id.user_center_order).setBackgroundResource(R.drawable.user_center_button);
                break;
            }
            case 3: {
                this.findViewById(R.id.user_center_history).setBackgroundResource(R.drawable.user_center_button);
                break;
            }
            case 4: {
                this.findViewById(R.id.user_center_feedback).setBackgroundResource(R.drawable.user_center_button);
                break;
            }
        }
    }

    /**
     * 隐藏所有子页面
     *
     * @param fragmentTransaction 临时Transaction
     */
    public void hideAllFragment(FragmentTransaction fragmentTransaction) {
        if (this.userInfoFragment != null) {
            fragmentTransaction.hide(this.userInfoFragment);
        }
        if (this.orderHistoryFragment != null) {
            fragmentTransaction.hide(this.orderHistoryFragment);
        }
        if (this.watchHistoryFragment != null) {
            fragmentTransaction.hide(this.watchHistoryFragment);
        }
        if (this.feedBackFragment != null) {
            fragmentTransaction.hide(this.feedBackFragment);
        }
    }

    @Override
    public void onClick(View v) {
        // Only tagged views switch pages, and the tag must parse as an integer, or parseInt throws
        // NumberFormatException.
        if (v.getTag() != null) {
            final int index = Integer.parseInt(v.getTag().toString());
            this.switchPage(index);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getTag() != null && hasFocus) {

            //从暂停恢复后 延时将焦点还原到当前页面对应的按钮
            if ( this.pausedLock ){
                this.pausedLock = false;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (currentIndex){
                            case 2:
                                findViewById(R.id.user_center_order).requestFocus();
                                break;
                            case 3:
                                findViewById(R.id.user_center_history).requestFocus();
                                break;
                            case 4:
                                findViewById(R.id.user_center_feedback).requestFocus();
                                break;
                            default:
                                findViewById(R.id.user_center_user).requestFocus();
                                break;
                        }
                    }
                } , 500);
                return;
            }

            final int index = Integer.parseInt(v.getTag().toString());
            this.switchPage(index);
        }
    }

    /**
     * Set in onPause and cleared by the first focus gain that follows it.
     */
    private boolean pausedLock = false;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计
        MobclickAgent.onPause(this);
        // Marks the pause so that onFocusChange handles the next focus gain as a focus restore.
        this.pausedLock = true;
    }

}
