/*
 * Drives the VIP purchase screen under Robolectric against an in-process backend and checks each
 * payment route end to end. Each test saves uid 10001, opens the shop and waits for the price
 * packages to load before clicking. A package click either starts the QR payment screen directly
 * or, on the TV-store channel, pre-orders with the backend and starts the pay SDK screen. Results
 * are handed back with receiveResult, and tests set an order's "paid" entry in the backend's order
 * map so that a confirmation or poll sees a payment.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.velrevex.iexuetang.xxmskt.AppTestCase;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VipActivityTest extends AppTestCase {

    /**
     * Set by openShop; text() and every assertion on the shop need it first.
     */
    private VipActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void openShop() {
        // The uid is saved before the activity is built, so the shop acts as user 10001, the uid
        // the order assertions expect.
        SPHelper.getInstance().save("uid", "10001");
        activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        // The small price is filled only after the price list reply arrives, so non-empty text
        // marks the packages as loaded; clicks come only after this wait.
        waitUntil("packages", () -> !text(R.id.vip_shop_small_price).isEmpty());
    }

    @Test
    public void showsPackagesServicePhoneAndEventLogoAndAPackageOpensQrPayment() {
        openShop();
        // The yearly package's price, unit and info views are joined with spaces so that one
        // assertion checks all three.
        assertEquals("198.0 元/年 全部课程畅学一年", text(R.id.vip_shop_big_price) + " " + text(R.id.vip_shop_big_unit) + " " + text(R.id.vip_shop_big_info));
        assertEquals("25.0 元/月", text(R.id.vip_shop_small_price) + " " + text(R.id.vip_shop_small_unit));
        waitUntil("service phone", () -> "客服电话: 400-800-1234".equals(text(R.id.vip_shop_server_phone)));
        waitUntil("event logo from the backend", () -> {
            Drawable logo = ((ImageView) activity.findViewById(R.id.vip_shop_title_logo)).getDrawable();
            // A null drawable, or one still made from the built-in vip_logo resource, means the
            // backend logo has not arrived yet.
            return logo != null && shadowOf(logo).getCreatedFromResId() != R.drawable.vip_logo;
        });

        activity.findViewById(R.id.vip_shop_big).performClick();
        // This call consumes the recorded start, so a second call would return the next one.
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TVWePayAliPayActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(VipActivity.REQUEST_WECHAT_ALIPAY, pay.requestCode);
        VipActivity.VIPOrderBean order = pay.intent.getParcelableExtra(TVWePayAliPayActivity.EXTRA_PAY_OBJECT);
        // The big package is the yearly one, so its order carries 12 months.
        assertEquals(12, order.getMonthCount());

        // A not-paid result only shows a toast and leaves the shop open for another choice.
        shadowOf(activity).receiveResult(pay.intent, TVWePayAliPayActivity.RESULT_CODE_NOT_PAID, null);
        assertEquals("支付未完成", lastToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tvStoreChannelPreOrdersOpensThePaySdkAndConfirmsWithTheBackend() {
        // The metadata is changed first and ValueConfig.init runs after it, so the channel read is
        // "2"; openShop comes last so the shop is built on the TV-store route.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "2");
        ValueConfig.init(app());
        openShop();

        activity.findViewById(R.id.vip_shop_small).performClick();
        // The SDK starts only after the backend pre-order reply, so the test waits for it instead
        // of reading right after the click.
        waitUntil("pay SDK opened", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sdk = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DalsaRiaPayActivity.class.getName(), sdk.intent.getComponent().getClassName());
        assertEquals(VipActivity.REQUEST_DANG_BEI, sdk.requestCode);
        String outTradeNo = SPHelper.getInstance().getString("P_ORDER");
        Map<String, Object> order = backend.orders().get(outTradeNo);
        assertEquals("10001 1 2", order.get("uid") + " " + order.get("months") + " " + order.get("channel_id"));
        // The SDK order id is the out_trade_no with its first two characters replaced by "DR"; for
        // example, XY123 gives DR123.
        assertEquals("DR" + outTradeNo.substring(2), sdk.intent.getStringExtra("order"));
        assertEquals("月度会员 25.00 2", sdk.intent.getStringExtra("Pname") + " " + sdk.intent.getStringExtra("Pprice") + " " + sdk.intent.getStringExtra("Pchannel"));

        DalsaRiaPayActivity sdkScreen = Robolectric.buildActivity(DalsaRiaPayActivity.class, sdk.intent).setup().get();
        // Back, pressed down and then up, finishes the SDK screen; its own result code and intent
        // are passed back unchanged.
        sdkScreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sdkScreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(sdkScreen.isFinishing());
        shadowOf(activity).receiveResult(sdk.intent, shadowOf(sdkScreen).getResultCode(), shadowOf(sdkScreen).getResultIntent());
        assertEquals("当贝SDK 支付未完成", lastToast());

        // RESULT_OK with back=1 reports success from the SDK, but the shop still confirms with the
        // backend, which has the order unpaid, so it shows "支付未完成" and stays open.
        Intent sdkSaysPaid = new Intent().putExtra("back", 1);
        shadowOf(activity).receiveResult(sdk.intent, Activity.RESULT_OK, sdkSaysPaid);
        waitUntil("order confirmed unpaid", () -> "支付未完成".equals(lastToast()));
        assertFalse(activity.isFinishing());

        // With the backend order marked paid, the same SDK reply now ends in a confirmed purchase,
        // and the shop stores VIP locally.
        order.put("paid", true);
        shadowOf(activity).receiveResult(sdk.intent, Activity.RESULT_OK, sdkSaysPaid);
        waitUntil("order confirmed paid", activity::isFinishing);
        assertEquals("支付完成!", lastToast());
        assertEquals(VipActivity.RESULT_CODE_PAID, shadowOf(activity).getResultCode());
        assertTrue(SPHelper.getInstance().isVIP());
    }

    /**
     * Returns the first order in the map with this pay_type, or null if none has it.
     */
    private static Map<String, Object> orderOf(String payType) {
        for (Map<String, Object> order : backend.orders().values()) {
            if (payType.equals(order.get("pay_type"))) return order;
        }
        return null;
    }

    /**
     * A QR counts as shown once the image holds a drawable that was not made from the placeholder
     * resource.
     */
    private static boolean qrShown(TVWePayAliPayActivity pay) {
        Drawable qr = ((ImageView) pay.findViewById(R.id.pay_qrCode)).getDrawable();
        return qr != null && shadowOf(qr).getCreatedFromResId() != R.drawable.image_placeholder;
    }

    @Test
    public void qrPaymentPollsTheOrderUntilTheBackendSaysPaid() throws InterruptedException {
        openShop();
        activity.findViewById(R.id.vip_shop_big).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        TVWePayAliPayActivity pay = Robolectric.buildActivity(TVWePayAliPayActivity.class, request).setup().get();
        // The first payment button has focus on open, so a WeChat order and its QR appear without
        // any input.
        waitUntil("WeChat QR of the focused first button", () -> orderOf("weixin") != null && qrShown(pay));
        assertEquals("微信支付", ((TextView) pay.findViewById(R.id.pay_name)).getText().toString());
        assertEquals("10001 12", orderOf("weixin").get("uid") + " " + orderOf("weixin").get("months"));

        // Moving focus to AliPay creates a second order, of type alipay, and swaps in its QR and
        // label.
        pay.findViewById(R.id.pay_aliPay).requestFocus();
        waitUntil("AliPay QR", () -> orderOf("alipay") != null && qrShown(pay));
        assertEquals("支付宝支付", ((TextView) pay.findViewById(R.id.pay_name)).getText().toString());
        // Gives the status poll time to run while the order is still unpaid; the screen must stay
        // open with its not-paid result code.
        Thread.sleep(2500);
        advance(100);
        assertFalse(pay.isFinishing());
        assertEquals(TVWePayAliPayActivity.RESULT_CODE_NOT_PAID, shadowOf(pay).getResultCode());

        orderOf("alipay").put("paid", true);
        waitUntil("poll sees the payment", pay::isFinishing);
        assertEquals("购买成功!", lastToast());
        assertEquals(TVWePayAliPayActivity.RESULT_CODE_PAID, shadowOf(pay).getResultCode());
        // The pay screen's result is passed to the shop by hand here.
        shadowOf(activity).receiveResult(request, shadowOf(pay).getResultCode(), null);
        assertEquals("支付完成!", lastToast());
        assertEquals(VipActivity.RESULT_CODE_PAID, shadowOf(activity).getResultCode());
        assertTrue(SPHelper.getInstance().isVIP());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qrPaymentEndsAsServerErrorOnAnUnreadablePollReply() {
        // An empty list at the end shows that the unreadable reply was handled rather than thrown.
        List<Throwable> crashes = recordCrashes();
        openShop();
        activity.findViewById(R.id.vip_shop_big).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The HTML body replaces the next reply to the WeChat order query once, with status 200,
        // so the poll gets text it cannot read as JSON.
        backend.brokenReplies().put("/api/weixin_pay/queryorder", "<html>502 Bad Gateway</html>");
        TVWePayAliPayActivity pay = Robolectric.buildActivity(TVWePayAliPayActivity.class, request).setup().get();
        waitUntil("poll ends", pay::isFinishing);
        assertEquals("服务器异常 如已扣款请联系客服!", lastToast());
        assertEquals(TVWePayAliPayActivity.RESULT_CODE_SERVER_ERROR, shadowOf(pay).getResultCode());
        assertTrue(crashes.isEmpty());
    }
}
