package com.velrevex.iexuetang.xxmskt.utils.pay.DalsaRia;

import android.support.annotation.NonNull;

/**
 * 当贝支付流程回调 , 均在主线程回调
 */
public interface IPayDalsaRiaCallback {

    /**
     * 订单确认为已支付
     */
    void onSuccess();

    /**
     * 订单确认为未支付或确认失败
     */
    void onFailed();

    /**
     * 后台下单失败
     */
    void onPreOrderFailed();

    /**
     * 后台下单成功 , 需要以下单数据打开支付SDK界面
     *
     * @param privateOrderNo 后台订单号 , 用于支付后确认订单
     */
    void onRequestOpenSDK(@NonNull String PID, @NonNull String order, @NonNull String privateOrderNo, @NonNull String Pname, @NonNull String Pprice, @NonNull String Pdesc, @NonNull String Pchannel);
}
