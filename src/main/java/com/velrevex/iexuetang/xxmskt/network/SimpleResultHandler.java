/*
 * Gives request callbacks a default reaction to timeouts and data errors by showing a toast
 * through CommonUtil; subclasses supply any remaining RequestDataHandler methods.
 */
package com.velrevex.iexuetang.xxmskt.network;

import android.support.annotation.NonNull;

import com.velrevex.iexuetang.xxmskt.utils.CommonUtil;

public abstract class SimpleResultHandler implements NetworkRequest.RequestDataHandler {

    @Override
    public void onNetworkTimeout(@NonNull String url) {
        CommonUtil.showToast("网络请求超时或服务器异常");
    }

    @Override
    public void onDataError(@NonNull String url, @NonNull Exception e) {
        CommonUtil.showToast("请求发生异常" + " " + e);
    }
}
