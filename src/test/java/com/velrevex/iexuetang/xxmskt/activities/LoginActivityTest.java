/*
 * Covers the sign-in screen's three panels, chosen by the PanelType in the epy extra, and the
 * screen it opens afterwards, named by the class in the aod extra. A successful sign-in must store
 * the uid and VIP flag in SPHelper, set the signed-in result code, finish, and start the target. A
 * refusal, whether from the backend or from the local phone checks, must leave the screen open and
 * the stored uid at 0. SMS codes are read back from the backend's record of codes it has sent.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velrevex.iexuetang.xxmskt.AppTestCase;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.activities.LoginActivity.PanelType;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    private LoginActivity activity;

    private void launch(PanelType panel, Class<?> target) {
        Intent intent = new Intent(app(), LoginActivity.class).putExtra("epy", panel).putExtra("aod", target);
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Resets the toast record first, so that a toast from an earlier step cannot pass for this
     * click's.
     */
    private String toastOnClick(int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        return lastToast();
    }

    /**
     * Waits for the confirmation toast and for the send button to be enabled again, then returns
     * the code the backend recorded for that phone.
     */
    private String sendCode(String phone) {
        type(R.id.login_phone, phone);
        toastOnClick(R.id.login_send_code);
        waitUntil("code sent", () -> "验证码已发送".equals(lastToast()) && activity.findViewById(R.id.login_send_code).isEnabled());
        return backend.smsCodes().get(phone);
    }

    /**
     * Finishing is taken as the sign that sign-in completed; assertSignedIn checks the stored
     * user, the result code and the next screen.
     */
    private void submit() {
        activity.findViewById(R.id.login_submit).performClick();
        waitUntil("signed in", activity::isFinishing);
    }

    private void assertSignedIn(String uid, boolean vip, Class<?> target) {
        assertEquals(uid, SPHelper.getInstance().getUserID());
        assertEquals(vip, SPHelper.getInstance().isVIP());
        assertEquals(LoginActivity.RESULT_CODE_SIGNED_IN, shadowOf(activity).getResultCode());
        assertEquals(target.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void passwordLoginSavesTheUserAndOpensTheTarget() {
        launch(PanelType.普通登录, UserCenterActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.login_code_panel).getVisibility());
        type(R.id.login_phone, "13800000002");
        type(R.id.login_password, "123456");
        submit();
        assertSignedIn("10002", true, UserCenterActivity.class);
        assertEquals("登录成功", lastToast());
    }

    @Test
    public void smsLoginWithTheSentCode() {
        launch(PanelType.短信便捷, VipActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.login_password).getVisibility());
        type(R.id.login_code, sendCode("13800000001"));
        submit();
        assertSignedIn("10001", false, VipActivity.class);
    }

    @Test
    public void registerCreatesTheUserAndSignsIn() {
        launch(PanelType.注册账户, UserCenterActivity.class);
        type(R.id.login_code, sendCode("13912345678"));
        type(R.id.login_password, "654321");
        submit();
        // The backend assigns the new user's uid, so the expected value is read from its user
        // table instead of being fixed.
        assertSignedIn((String) backend.users().get("13912345678").get("uid"), false, UserCenterActivity.class);
        assertEquals("注册成功", lastToast());
        assertEquals("654321", backend.users().get("13912345678").get("password"));
    }

    @Test
    public void backendRefusalShowsItsMessageAndStays() {
        // The target is null here because a refused sign-in should start nothing.
        launch(PanelType.普通登录, null);
        type(R.id.login_phone, "13800000001");
        type(R.id.login_password, "wrong");
        activity.findViewById(R.id.login_submit).performClick();
        waitUntil("password refused", () -> "手机号或密码错误".equals(lastToast()));
        assertFalse(activity.isFinishing());
        // A uid of "0" is what a signed-out user has stored, so an unchanged "0" shows nothing was
        // saved.
        assertEquals("0", SPHelper.getInstance().getUserID());
        assertEquals(LoginActivity.RESULT_CODE_NOT_SIGNED_IN, shadowOf(activity).getResultCode());
    }

    @Test
    public void emptyOrMalformedPhoneIsRefusedBeforeAnyRequest() {
        // The sent-code map is copied up front so it can be compared after the clock has run.
        Map<String, String> codesBefore = new HashMap<>(backend.smsCodes());
        launch(PanelType.短信便捷, null);
        assertEquals("请输入手机号", toastOnClick(R.id.login_send_code));
        assertEquals("请输入手机号", toastOnClick(R.id.login_submit));
        // Ten digits, and eleven characters starting with 2 and ending in a letter, must both be
        // rejected by the format check, on send and on submit alike.
        for (String phone : new String[]{"1380000000", "2380000000a"}) {
            type(R.id.login_phone, phone);
            assertEquals("请输入正确的手机号", toastOnClick(R.id.login_send_code));
            assertEquals("请输入正确的手机号", toastOnClick(R.id.login_submit));
        }
        // Running 500 ms of simulated time gives any request that got through a chance to reach
        // the backend before the maps are compared.
        advance(500);
        assertEquals(codesBefore, backend.smsCodes());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
