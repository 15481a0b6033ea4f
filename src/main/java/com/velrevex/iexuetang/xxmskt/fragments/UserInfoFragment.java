/*
 * Shows the stored user's phone, account name and VIP badge, and offers logout, a phone change and
 * an exchange button that only toasts. onViewCreated wires the three buttons and their D-pad
 * focus. onStart and a changed-phone result both post the user ID and product ID to the user-data
 * service behind a waiting dialog. onResponse flattens the reply into a string map that
 * onRequestCompleted reads back to fill the views. Timeouts and parse errors only close the dialog
 * and toast.
 */
package com.velrevex.iexuetang.xxmskt.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.activities.ChangePhoneNumberActivity;
import com.velrevex.iexuetang.xxmskt.base.BaseFragment;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class UserInfoFragment extends BaseFragment implements View.OnClickListener, NetworkRequest.RequestDataHandler {

    /**
     * Kept so onActivityResult and onRequestCompleted can find the views again.
     */
    private View fragmentView;
    private NetworkRequest networkRequest;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return container == null ? null : inflater.inflate(R.layout.fragment_user_center_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            networkRequest = new NetworkRequest(this);
            fragmentView = view;
            fragmentView.findViewById(R.id.user_info_fragment_exchange).setOnClickListener(this);
            fragmentView.findViewById(R.id.user_info_fragment_update_phone).setOnClickListener(this);
            fragmentView.findViewById(R.id.user_info_fragment_logout).setOnClickListener(this);
            // Focus map for D-pad keys: update_phone goes right and down to exchange and up to
            // logout; exchange goes up to logout and down to update_phone; every direction from
            // logout leads to update_phone.
            fragmentView.findViewById(R.id.user_info_fragment_update_phone).setNextFocusRightId(R.id.user_info_fragment_exchange);
            fragmentView.findViewById(R.id.user_info_fragment_update_phone).setNextFocusUpId(R.id.user_info_fragment_logout);
            fragmentView.findViewById(R.id.user_info_fragment_update_phone).setNextFocusDownId(R.id.user_info_fragment_exchange);
            fragmentView.findViewById(R.id.user_info_fragment_exchange).setNextFocusUpId(R.id.user_info_fragment_logout);
            fragmentView.findViewById(R.id.user_info_fragment_exchange).setNextFocusDownId(R.id.user_info_fragment_update_phone);
            fragmentView.findViewById(R.id.user_info_fragment_logout).setNextFocusDownId(R.id.user_info_fragment_update_phone);
            fragmentView.findViewById(R.id.user_info_fragment_logout).setNextFocusUpId(R.id.user_info_fragment_update_phone);
            fragmentView.findViewById(R.id.user_info_fragment_logout).setNextFocusRightId(R.id.user_info_fragment_update_phone);
            fragmentView.findViewById(R.id.user_info_fragment_logout).setNextFocusLeftId(R.id.user_info_fragment_update_phone);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // TreeMap orders the keys as product_id, then uid.
        Map<String, String> params = new TreeMap<>();
        params.put("uid", SPHelper.getInstance().getUserID());
        params.put("product_id", getProductID());
        // Non-cancelable; it is closed by dismissWaitingDialog in each of the three result
        // callbacks.
        showWaitingDialog("正在更新用户信息", false, null);
        networkRequest.newAsyncRequest("http://www.learning-service.example/api/user/get_user_data", params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enables the phone button that onClick disabled, for any request and result code,
        // including a canceled change.
        fragmentView.findViewById(R.id.user_info_fragment_update_phone).setEnabled(true);
        // Only a reported change refetches, so the shown phone number matches the new one.
        if (resultCode == ChangePhoneNumberActivity.RESULT_CODE_CHANGED) {
            Map<String, String> params = new TreeMap<>();
            params.put("uid", SPHelper.getInstance().getUserID());
            params.put("product_id", getProductID());
            showWaitingDialog("正在更新用户信息", false, null);
            networkRequest.newAsyncRequest("http://www.learning-service.example/api/user/get_user_data", params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_fragment_logout:
                // Logout calls clear on SPHelper first, then toasts and finishes the hosting
                // activity.
                SPHelper.getInstance().clear();
                showToast("您已退出登录状态");
                getActivity().finish();
                break;
            case R.id.user_info_fragment_exchange:
                showToast("敬请期待哦");
                break;
            case R.id.user_info_fragment_update_phone:
                // Stays disabled until onActivityResult, so a second press cannot launch another
                // phone-change screen in the meantime.
                v.setEnabled(false);
                startActivityForResult(new Intent(getActivity(), ChangePhoneNumberActivity.class), 100);
                break;
        }
    }

    @Override
    public Object onResponse(@NonNull String apiUrl, @NonNull String responseData) throws Exception {
        // Takes the data object; if data or any field below is missing, get returns null and the
        // chained call throws.
        JsonObject jsonObject = new JsonParser().parse(responseData).getAsJsonObject().get("data").getAsJsonObject();
        Map<String, String> result = new TreeMap<>();
        result.put("phone", jsonObject.get("phone").getAsString());
        result.put("name", jsonObject.get("username").getAsString());
        result.put("points", jsonObject.get("points").getAsString());
        // The map holds strings only, so is_vip is stored as 1 or 0 and compared back to 1 in
        // onRequestCompleted.
        result.put("isVIP", jsonObject.get("is_vip").getAsBoolean() ? "1" : "0");
        return result;
    }

    @Override
    public void onRequestCompleted(@NonNull String apiUrl, @Nullable Object parsedDataObject) {
        // Closed first so each outcome below ends the waiting dialog.
        dismissWaitingDialog();
        if (parsedDataObject == null) {
            showToast("无法获取用户数据");
        } else {
            // The cast matches the TreeMap built in onResponse; the keys read here are phone, name
            // and isVIP.
            Map<String ,String> userInfo = (Map<String, String>) parsedDataObject;
            ((TextView)fragmentView.findViewById(R.id.user_info_fragment_phone)).setText(String.format(Locale.CHINESE, "手机: %s", userInfo.get("phone")));
            ((TextView)fragmentView.findViewById(R.id.user_info_fragment_name)).setText(String.format(Locale.CHINESE, "账号: %s", userInfo.get("name")));
            ((TextView)fragmentView.findViewById(R.id.user_info_fragment_points)).setText("功能尚未开放");
            // True only for the 1 written by onResponse; it picks the on or off VIP icon.
            boolean isVIP = userInfo.get("isVIP").equals("1");
            ((ImageView)fragmentView.findViewById(R.id.user_info_fragment_vip_icon)).setImageResource(isVIP ? R.drawable.user_info_vip_on :R.drawable.user_info_vip_off);
        }
    }

    @Override
    public void onNetworkTimeout(@NonNull String apiUrl) {
        dismissWaitingDialog();
        showToast("请求超时");
    }

    @Override
    public void onDataError(@NonNull String apiUrl, @NonNull Exception e) {
        // Shows the exception's toString after a fixed prefix, so its class name and message reach
        // the user.
        dismissWaitingDialog();
        showToast("数据解析异常 " + e);
    }
}
