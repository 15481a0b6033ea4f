/*
 * Tests the user center, whose side buttons switch between the info, order-history, watch-history
 * and feedback fragments, each tagged with its class's simple name. Before building the screen,
 * open stores a uid so that the fragments load that user's data, then clicks one side button.
 * Empty lists are reported by toasts and filled ones by RecyclerView rows. Records are set up in
 * advance by posting straight to the backend through NetworkRequest, so the screen reads what an
 * earlier purchase or playback would have left behind.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.velrevex.iexuetang.xxmskt.AppTestCase;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.fragments.FeedBackFragment;
import com.velrevex.iexuetang.xxmskt.fragments.OrderHistoryFragment;
import com.velrevex.iexuetang.xxmskt.fragments.UserInfoFragment;
import com.velrevex.iexuetang.xxmskt.fragments.WatchHistoryFragment;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterActivityTest extends AppTestCase {

    private UserCenterActivity activity;

    /**
     * The uid is saved before the screen is built so it is already in place for the screen's first
     * loads.
     */
    private void open(String uid, int page) {
        SPHelper.getInstance().save("uid", uid);
        activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        activity.findViewById(page).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the VIP badge drawable was created from, which tells the on badge
     * from the off badge.
     */
    private int badge() {
        return shadowOf(((ImageView) activity.findViewById(R.id.user_info_fragment_vip_icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The fragment must already be added under its simple-name tag and have a view; otherwise this
     * throws a NullPointerException.
     */
    private RecyclerView list(Class<?> fragment) {
        return activity.getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName()).getView().findViewById(R.id.recycleView);
    }

    /**
     * Returns "" while the list has no rows yet, so it can be checked before data arrives without
     * throwing.
     */
    private String firstRow(Class<?> fragment, int id) {
        RecyclerView list = list(fragment);
        return list.getChildCount() == 0 ? "" : ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /**
     * Pairs the alternating keys and values into a sorted map, sends them synchronously and
     * returns the response as a string.
     */
    private static String post(String url, String... keysAndValues) {
        Map<String, String> args = new TreeMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) args.put(keysAndValues[i], keysAndValues[i + 1]);
        return new NetworkRequest(null).newSyncRequest(url, args);
    }

    @Test
    public void vipUserInfoEmptyHistoriesExchangeAndLogout() {
        open("10002", R.id.user_center_user);
        waitUntil("user info", () -> "手机: 13800000002".equals(text(R.id.user_info_fragment_phone)));
        assertEquals("账号: 小红", text(R.id.user_info_fragment_name));
        assertEquals(R.drawable.user_info_vip_on, badge());
        activity.findViewById(R.id.user_info_fragment_exchange).performClick();
        // The exchange button does nothing yet but show a toast.
        assertEquals("敬请期待哦", lastToast());

        activity.findViewById(R.id.user_center_order).performClick();
        waitUntil("no orders", () -> "您目前还没有购买任何套餐哦".equals(lastToast()));
        activity.findViewById(R.id.user_center_history).performClick();
        waitUntil("no records", () -> "您目前还没有观看任何课程哦".equals(lastToast()));

        activity.findViewById(R.id.user_center_user).performClick();
        // The VIP flag is set to true just before logout, so the check below proves that logout
        // clears it rather than finding it already false.
        SPHelper.getInstance().setVIPState(true);
        activity.findViewById(R.id.user_info_fragment_logout).performClick();
        assertEquals("您已退出登录状态", lastToast());
        assertEquals("0", SPHelper.getInstance().getUserID());
        assertFalse(SPHelper.getInstance().isVIP());
        assertTrue(activity.isFinishing());
    }

    /**
     * After recreation, choosing the info page must show only the info fragment, with the order
     * fragment restored from before still hidden.
     */
    @Test
    public void recreatedScreenShowsOnlyTheChosenPage() {
        SPHelper.getInstance().save("uid", "10002");
        ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.user_center_user).performClick();
        waitUntil("user info", () -> "手机: 13800000002".equals(text(R.id.user_info_fragment_phone)));
        activity.findViewById(R.id.user_center_order).performClick();
        waitUntil("no orders", () -> "您目前还没有购买任何套餐哦".equals(lastToast()));

        activity = controller.recreate().get();
        activity.findViewById(R.id.user_center_user).performClick();
        waitUntil("user info again", () -> "手机: 13800000002".equals(text(R.id.user_info_fragment_phone)));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(UserInfoFragment.class.getSimpleName()).isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(OrderHistoryFragment.class.getSimpleName()).isHidden());
    }

    @Test
    public void changedPhoneIsShownAfterTheChangeScreenReturns() {
        open("10001", R.id.user_center_user);
        waitUntil("user info", () -> "手机: 13800000001".equals(text(R.id.user_info_fragment_phone)));
        assertEquals(R.drawable.user_info_vip_off, badge());

        activity.findViewById(R.id.user_info_fragment_update_phone).performClick();
        Intent change = shadowOf(activity).getNextStartedActivity();
        // The change-phone screen runs for real from the Intent that was started, and the code
        // typed is the one the backend recorded for the new number.
        ChangePhoneNumberActivity changeScreen = Robolectric.buildActivity(ChangePhoneNumberActivity.class, change).setup().get();
        ((EditText) changeScreen.findViewById(R.id.change_phone_number)).setText("13911112222");
        changeScreen.findViewById(R.id.change_phone_send_code).performClick();
        waitUntil("code sent", () -> backend.smsCodes().containsKey("13911112222"));
        ((EditText) changeScreen.findViewById(R.id.change_phone_code)).setText(backend.smsCodes().get("13911112222"));
        changeScreen.findViewById(R.id.change_phone_submit).performClick();
        waitUntil("phone changed", changeScreen::isFinishing);
        assertEquals(ChangePhoneNumberActivity.RESULT_CODE_CHANGED, shadowOf(changeScreen).getResultCode());

        // Handing the change screen's result back makes the info page reload and show the new
        // number, with the change button enabled again.
        shadowOf(activity).receiveResult(change, shadowOf(changeScreen).getResultCode(), null);
        waitUntil("info refreshed", () -> "手机: 13911112222".equals(text(R.id.user_info_fragment_phone)));
        assertTrue(activity.findViewById(R.id.user_info_fragment_update_phone).isEnabled());
    }

    @Test
    public void ordersAndWatchHistoryListTheUsersRecordsAndFeedbackPageOpens() {
        // Creates an order through the payment endpoint and marks it paid in the backend, then
        // creates a second one left unpaid. Only the paid order may be listed, which gives one
        // row.
        String paid = JsonParser.parseString(post("http://www.payment-host.example/api/weixin_pay/index",
                "uid", "10001", "months", "3", "product_id", "9")).getAsJsonObject()
                .getAsJsonObject("data").get("out_trade_no").getAsString();
        backend.orders().get(paid).put("paid", true);
        post("http://www.payment-host.example/api/weixin_pay/index", "uid", "10001", "months", "1", "product_id", "9");
        // Posting a resource record for this user gives the watch history its first row.
        post("http://api.courses.example/api/user/add_resources_record", "uid", "10001", "resource_id", "30101", "product_id", "9");

        open("10001", R.id.user_center_order);
        waitUntil("order history", () -> firstRow(OrderHistoryFragment.class, R.id.item_order_history_orderID).equals("订单号: " + paid));
        assertEquals(1, list(OrderHistoryFragment.class).getAdapter().getItemCount());

        activity.findViewById(R.id.user_center_history).performClick();
        waitUntil("watch history", () -> firstRow(WatchHistoryFragment.class, R.id.item_watch_history_title).equals("第1集 Hello"));
        assertEquals("主讲教师: 王老师", firstRow(WatchHistoryFragment.class, R.id.item_watch_history_teacher));

        // Feedback opens as a fragment of its own that is shown, while the watch-history list is
        // no longer shown.
        activity.findViewById(R.id.user_center_feedback).performClick();
        View feedback = activity.getSupportFragmentManager().findFragmentByTag(FeedBackFragment.class.getSimpleName()).getView();
        assertTrue(feedback.isShown());
        assertFalse(list(WatchHistoryFragment.class).isShown());
    }
}
