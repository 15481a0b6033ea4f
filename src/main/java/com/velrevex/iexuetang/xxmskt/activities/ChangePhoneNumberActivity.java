/*
 * Lets a signed-in user switch to a new phone number in two requests. One button sends an SMS code
 * to the entered number; the other submits the number, the code and the stored user id. Both go
 * through NetworkRequest, and the handler methods here parse the reply as JSON and act on it by
 * URL. On success the new number is saved to SPHelper and the screen finishes with
 * RESULT_CODE_CHANGED.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * 更换手机号界面: 新手机号 + 短信验证码 , 更换成功返回 {@link #RESULT_CODE_CHANGED}
 */
public final class ChangePhoneNumberActivity extends BaseActivity implements View.OnClickListener, NetworkRequest.RequestDataHandler {

    public static final int RESULT_CODE_CHANGED = 1; //已更换

    private static final String URL_ROOT = "http://api.courses.example";
    private static final String URL_SEND_SMS_CODE = URL_ROOT + "/api/user/send_sms_code";
    private static final String URL_CHANGE_PHONE = URL_ROOT + "/api/user/change_phone";

    private NetworkRequest networkRequest;
    private String newPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        networkRequest = new NetworkRequest(this);
        findViewById(R.id.change_phone_send_code).setOnClickListener(this);
        findViewById(R.id.change_phone_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler, so the phone check runs for either. The number must be
        // 11 digits starting with 1, so a 10-digit entry is rejected before any request.
        String phone = ((EditText) findViewById(R.id.change_phone_number)).getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入新手机号");
            return;
        }
        if (!phone.matches("1\\d{10}")) {
            showToast("请输入正确的手机号");
            return;
        }
        Map<String, String> args = new TreeMap<>();
        args.put("phone", phone);

        if (v.getId() == R.id.change_phone_send_code) {
            // The button is disabled to block repeat sends until a completion, a timeout or a data
            // error turns it back on.
            v.setEnabled(false);
            showWaitingDialog("正在发送验证码", false, null);
            networkRequest.newAsyncRequest(URL_SEND_SMS_CODE, args);
        } else {
            String code = ((EditText) findViewById(R.id.change_phone_code)).getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast("请输入验证码");
                return;
            }
            // The number is kept in a field because the reply only reports success. This is the
            // number saved when that reply arrives.
            newPhone = phone;
            args.put("uid", SPHelper.getInstance().getUserID());
            args.put("code", code);
            showWaitingDialog("正在更换手机号", false, null);
            networkRequest.newAsyncRequest(URL_CHANGE_PHONE, args);
        }
    }

    @Override
    public Object onResponse(@NonNull String url, @NonNull String response) throws Exception {
        return new JsonParser().parse(response).getAsJsonObject();
    }

    @Override
    public void onRequestCompleted(@NonNull String url, @Nullable Object object) {
        dismissWaitingDialog();
        JsonObject baseObject = (JsonObject) object;
        if (URL_SEND_SMS_CODE.equals(url)) {
            // The button is re-enabled before the null and code checks, so a failed send can be
            // retried.
            findViewById(R.id.change_phone_send_code).setEnabled(true);
        }
        if (baseObject == null) {
            showToast("请求失败");
            return;
        }
        // Any code other than 200 counts as failure, and the server's msg is shown when present.
        if (baseObject.get("code").getAsInt() != 200) {
            showToast(baseObject.has("msg") ? baseObject.get("msg").getAsString() : "请求失败");
            return;
        }
        if (URL_SEND_SMS_CODE.equals(url)) {
            showToast("验证码已发送");
        } else {
            // newPhone is the number entered when the form was submitted, not whatever the field
            // holds now.
            SPHelper.getInstance().save("phone", newPhone);
            showToast("手机号更换成功");
            setResult(RESULT_CODE_CHANGED);
            finish();
        }
    }

    @Override
    public void onNetworkTimeout(@NonNull String url) {
        dismissWaitingDialog();
        // The send button is re-enabled whichever request failed.
        findViewById(R.id.change_phone_send_code).setEnabled(true);
        showToast("网络请求超时");
    }

    @Override
    public void onDataError(@NonNull String url, @NonNull Exception e) {
        dismissWaitingDialog();
        findViewById(R.id.change_phone_send_code).setEnabled(true);
        showToast("处理数据异常 " + e);
    }
}
