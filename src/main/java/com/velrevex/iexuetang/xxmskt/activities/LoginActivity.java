/*
 * Signs users in with a password or an SMS code, or registers them, on one screen with three tabs.
 * The PanelType chosen by the tabs decides which fields show, which inputs are required and which
 * endpoint onClick calls through NetworkRequest. onRequestCompleted parses the JSON reply. After a
 * successful login or registration it stores uid, phone and VIP state in SPHelper, reports the
 * sign-in to MobclickAgent, opens the target activity if one was given, and finishes with
 * RESULT_CODE_SIGNED_IN.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * 登录界面: 账号密码登录 , 短信验证码登录 , 注册账户
 * Extra "epy" : 显示的面板 {@link PanelType} , 缺省为普通登录
 * Extra "aod" : 登录成功后打开的界面 Class , 可缺省
 */
public final class LoginActivity extends BaseActivity implements View.OnClickListener, NetworkRequest.RequestDataHandler {

    /**
     * The constant names double as tab labels. Their order must match tabIDs, because ordinal()
     * indexes that array.
     */
    public enum PanelType {
        普通登录, 短信便捷, 注册账户
    }

    /**
     * These are the results set for the caller. NOT_SIGNED_IN is set in onCreate and is replaced
     * only after a successful reply.
     */
    static final int RESULT_CODE_SIGNED_IN = 0;     //登录成功返回
    static final int RESULT_CODE_NOT_SIGNED_IN = 1; //未登录返回

    private static final String URL_ROOT = "http://api.courses.example";
    private static final String URL_LOGIN = URL_ROOT + "/api/user/login";
    private static final String URL_SEND_SMS_CODE = URL_ROOT + "/api/user/send_sms_code";
    private static final String URL_SMS_LOGIN = URL_ROOT + "/api/user/sms_login";
    private static final String URL_REGISTER = URL_ROOT + "/api/user/register";

    /**
     * The tab views are listed in PanelType order: password, SMS, register.
     */
    private final int[] tabIDs = {R.id.login_tab_password, R.id.login_tab_sms, R.id.login_tab_register};

    private NetworkRequest networkRequest;
    private PanelType panelType;
    private Class<?> targetActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // This is set first, so backing out before any success reports not signed in.
        setResult(RESULT_CODE_NOT_SIGNED_IN);

        networkRequest = new NetworkRequest(this);

        Object panel = getValueFormIntent("epy");
        Object target = getValueFormIntent("aod");
        // An extra of any other type, or a missing one, is treated as absent, and the panel
        // likewise falls back to 普通登录.
        targetActivity = target instanceof Class ? (Class<?>) target : null;

        for (PanelType type : PanelType.values()) {
            TextView tab = (TextView) findViewById(tabIDs[type.ordinal()]);
            tab.setText(type.name());
            tab.setTag(type);
            tab.setOnClickListener(this);
        }
        findViewById(R.id.login_send_code).setOnClickListener(this);
        findViewById(R.id.login_submit).setOnClickListener(this);

        switchPanel(panel instanceof PanelType ? (PanelType) panel : PanelType.普通登录);
    }

    /**
     * 切换面板: 普通登录 手机号+密码 , 短信便捷 手机号+验证码 , 注册账户 手机号+验证码+密码
     */
    private void switchPanel(PanelType type) {
        panelType = type;
        for (PanelType t : PanelType.values()) {
            ((TextView) findViewById(tabIDs[t.ordinal()])).setTextColor(getResources().getColor(t == type ? R.color.screens_accent : R.color.screens_text));
        }
        // The password field is hidden only for SMS login and the code row only for password
        // login, so registration shows both.
        findViewById(R.id.login_password).setVisibility(type == PanelType.短信便捷 ? View.GONE : View.VISIBLE);
        findViewById(R.id.login_code_panel).setVisibility(type == PanelType.普通登录 ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.login_submit)).setText(type == PanelType.注册账户 ? "注册" : "登录");
    }

    @Override
    public void onClick(View v) {
        // Only the tab views carry a PanelType tag, which is how tab clicks are told apart from
        // the two buttons.
        if (v.getTag() instanceof PanelType) {
            switchPanel((PanelType) v.getTag());
            return;
        }
        String phone = getInput(R.id.login_phone);
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        // The phone must be exactly 11 digits starting with 1, both for sending a code and for
        // submitting.
        if (!phone.matches("1\\d{10}")) {
            showToast("请输入正确的手机号");
            return;
        }
        Map<String, String> args = new TreeMap<>();
        args.put("phone", phone);

        if (v.getId() == R.id.login_send_code) {
            v.setEnabled(false);
            showWaitingDialog("正在发送验证码", false, null);
            networkRequest.newAsyncRequest(URL_SEND_SMS_CODE, args);
            return;
        }

        String code = getInput(R.id.login_code);
        String password = getInput(R.id.login_password);
        // Required inputs follow the panel: a code unless it is password login, and a password
        // unless it is SMS login, so registration needs both.
        if (panelType != PanelType.普通登录 && TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }
        if (panelType != PanelType.短信便捷 && TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        String url;
        // The default branch covers 普通登录. Only the fields each panel needs are added, so a hidden
        // field's text is never sent.
        switch (panelType) {
            case 短信便捷:
                args.put("code", code);
                url = URL_SMS_LOGIN;
                break;
            case 注册账户:
                args.put("code", code);
                args.put("password", password);
                url = URL_REGISTER;
                break;
            default:
                args.put("password", password);
                url = URL_LOGIN;
                break;
        }
        showWaitingDialog(panelType == PanelType.注册账户 ? "正在注册" : "正在登录", false, null);
        networkRequest.newAsyncRequest(url, args);
    }

    private String getInput(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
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
            // The button is re-enabled before the reply is checked, so a failed send can be
            // retried.
            findViewById(R.id.login_send_code).setEnabled(true);
        }
        if (baseObject == null) {
            showToast("请求失败");
            return;
        }
        if (baseObject.get("code").getAsInt() != 200) {
            showToast(baseObject.has("msg") ? baseObject.get("msg").getAsString() : "请求失败");
            return;
        }
        if (URL_SEND_SMS_CODE.equals(url)) {
            showToast("验证码已发送");
            return;
        }

        // Past this point the request was a login or a registration. data must carry uid, phone
        // and is_vip, and a missing key throws.
        JsonObject dataObject = baseObject.get("data").getAsJsonObject();
        String uid = dataObject.get("uid").getAsString();
        SPHelper.getInstance().save("uid", uid);
        SPHelper.getInstance().save("phone", dataObject.get("phone").getAsString());
        // An is_vip of 1 means VIP, and any other value means not VIP.
        SPHelper.getInstance().setVIPState(dataObject.get("is_vip").getAsInt() == 1);
        MobclickAgent.onProfileSignIn(uid);

        showToast(panelType == PanelType.注册账户 ? "注册成功" : "登录成功");
        if (targetActivity != null) {
            // The target is opened only when the aod extra held a Class.
            startActivity(new Intent(this, targetActivity));
        }
        setResult(RESULT_CODE_SIGNED_IN);
        finish();
    }

    @Override
    public void onNetworkTimeout(@NonNull String url) {
        dismissWaitingDialog();
        // A timeout or a data error on any request turns the send button back on.
        findViewById(R.id.login_send_code).setEnabled(true);
        showToast("网络请求超时");
    }

    @Override
    public void onDataError(@NonNull String url, @NonNull Exception e) {
        dismissWaitingDialog();
        findViewById(R.id.login_send_code).setEnabled(true);
        showToast("处理数据异常 " + e);
    }
}
