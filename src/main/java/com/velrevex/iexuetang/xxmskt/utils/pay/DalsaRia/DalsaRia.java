/*
 * Runs two backend calls of a payment flow through one NetworkRequest, with itself as the handler.
 * preOrder ends in onRequestOpenSDK with seven order strings or in onPreOrderFailed. orderConfirm
 * ends in onSuccess or onFailed. Network failures and parse errors fold into a null result, so
 * each request ends in exactly one callback on the main thread.
 */
package com.velrevex.iexuetang.xxmskt.utils.pay.DalsaRia;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * 当贝支付的后台部分: 下单获取支付SDK所需的订单数据 , 支付后向后台确认订单状态
 */
public final class DalsaRia implements NetworkRequest.RequestDataHandler {

    private static final String URL_PRE_ORDER = "http://api.courses.example/api/dalsaria_pay/pre_order";
    /**
     * Only the url string tells the two replies apart, so these two constants must stay different.
     */
    private static final String URL_ORDER_CONFIRM = "http://api.courses.example/api/dalsaria_pay/order_confirm";

    private IPayDalsaRiaCallback callback;
    private NetworkRequest networkRequest;

    public DalsaRia(@NonNull IPayDalsaRiaCallback callback) {
        this.callback = callback;
        // Passing this as the handler routes replies to both requests into the methods below.
        this.networkRequest = new NetworkRequest(this);
    }

    /**
     * 后台下单 , 成功后回调 onRequestOpenSDK , 失败回调 onPreOrderFailed
     */
    public void preOrder(String uid, String channel, String terminal, String months, String productId, String name, String desc) {
        // The TreeMap sends the fields sorted by key, and NetworkRequest leaves any null argument
        // out of the form.
        Map<String, String> args = new TreeMap<>();
        args.put("uid", uid);
        args.put("channel_id", channel);
        args.put("terminal_id", terminal);
        args.put("months", months);
        args.put("product_id", productId);
        args.put("name", name);
        args.put("desc", desc);
        networkRequest.newAsyncRequest(URL_PRE_ORDER, args);
    }

    /**
     * 确认订单是否已支付 , 已支付回调 onSuccess , 否则回调 onFailed
     *
     * @param privateOrderNo 下单时后台返回的订单号
     */
    public void orderConfirm(String privateOrderNo) {
        Map<String, String> args = new TreeMap<>();
        args.put("out_trade_no", privateOrderNo);
        networkRequest.newAsyncRequest(URL_ORDER_CONFIRM, args);
    }

    @Override
    public Object onResponse(@NonNull String url, @NonNull String response) throws Exception {
        JsonObject baseObject = new JsonParser().parse(response).getAsJsonObject();
        // Any code other than 200 gives null, which is reported as that request's failure. A
        // missing code field throws and ends the same way through onDataError.
        if (baseObject.get("code").getAsInt() != 200) return null;
        if (URL_PRE_ORDER.equals(url)) {
            JsonObject dataObject = baseObject.get("data").getAsJsonObject();
            // The element order must match the parameters of onRequestOpenSDK. A missing field
            // makes get return null and throws, so an incomplete order ends as onPreOrderFailed.
            return new String[]{
                    dataObject.get("pid").getAsString(),
                    dataObject.get("order").getAsString(),
                    dataObject.get("out_trade_no").getAsString(),
                    dataObject.get("pname").getAsString(),
                    dataObject.get("pprice").getAsString(),
                    dataObject.get("pdesc").getAsString(),
                    dataObject.get("pchannel").getAsString()};
        }
        // For a confirm reply, code 200 alone means paid, and the data field is not read.
        return Boolean.TRUE;
    }

    @Override
    public void onRequestCompleted(@NonNull String url, @Nullable Object result) {
        if (URL_PRE_ORDER.equals(url)) {
            if (result instanceof String[]) {
                String[] o = (String[]) result;
                callback.onRequestOpenSDK(o[0], o[1], o[2], o[3], o[4], o[5], o[6]);
            } else {
                callback.onPreOrderFailed();
            }
        } else if (result == Boolean.TRUE) {
            callback.onSuccess();
        } else {
            callback.onFailed();
        }
    }

    @Override
    public void onNetworkTimeout(@NonNull String url) {
        // Timeouts and data errors both fold into a null result here, so the exception is not
        // passed on to the callback.
        onRequestCompleted(url, null);
    }

    @Override
    public void onDataError(@NonNull String url, @NonNull Exception e) {
        onRequestCompleted(url, null);
    }
}
