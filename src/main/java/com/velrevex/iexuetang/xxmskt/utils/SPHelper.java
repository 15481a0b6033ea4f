/*
 * Wraps one private preferences file holding the user ID, the VIP flag, the download ID and a
 * JSON-serialized AdObject. init must run before getInstance, which otherwise returns null. loadAD
 * falls back to a default AdObject whenever nothing readable is stored.
 */
package com.velrevex.iexuetang.xxmskt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velrevex.iexuetang.xxmskt.pojo.AdObject;
import com.velrevex.iexuetang.xxmskt.pojo.Enums.AdType;

/**
 * SharedPreferences 封装 : 用户信息 , VIP状态 , 下载ID , 广告数据
 */
public final class SPHelper {
    private static final String SP_NAME = "config";
    private static final String KEY_UID = "uid";
    private static final String KEY_DID = "did";
    private static final String KEY_VIP = "vip";
    private static final String KEY_AD = "AD";

    private static SPHelper self = null;

    private final SharedPreferences preferences;

    private SPHelper(Context context) {
        preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 由 App 启动时传入Context
     */
    public static synchronized void init(Context context) {
        // Keeps only the application context, so an activity passed in is not held. Calling init
        // again replaces the instance.
        self = new SPHelper(context.getApplicationContext());
    }

    public static synchronized SPHelper getInstance() {
        return self;
    }

    /**
     * @return 用户ID , 未登录时为 "0"
     */
    public String getUserID() {
        return preferences.getString(KEY_UID, "0");
    }

    public String getString(String key) {
        // Missing keys read as an empty string, which loadAD treats as no stored ad.
        return preferences.getString(key, "");
    }

    public void save(String key, String value) {
        // apply() writes to disk in the background, while reads see the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * 退出登录 , 清除保存的数据 (下载ID保留 , 不再视为首次启动)
     */
    public void clear() {
        // The download ID is read before clear() and put back in the same editor, so one apply
        // commits both. isFirstBoot therefore stays false after sign-out.
        final String did = preferences.getString(KEY_DID, null);
        final SharedPreferences.Editor editor = preferences.edit().clear();
        if (did != null) editor.putString(KEY_DID, did);
        editor.apply();
    }

    public boolean isVIP() {
        return preferences.getBoolean(KEY_VIP, false);
    }

    public void setVIPState(boolean isVIP) {
        preferences.edit().putBoolean(KEY_VIP, isVIP).apply();
    }

    /**
     * @return 是否首次启动 : 尚未保存下载ID
     */
    public boolean isFirstBoot() {
        // A missing value and an empty one both count as first boot.
        return TextUtils.isEmpty(preferences.getString(KEY_DID, null));
    }

    public void saveAD(AdObject adObject) {
        save(KEY_AD, new Gson().toJson(adObject));
    }

    /**
     * @return 保存的广告 , 没有时返回未启用的默认广告
     */
    public AdObject loadAD() {
        AdObject adObject = null;
        final String json = getString(KEY_AD);
        if (!TextUtils.isEmpty(json)) {
            try {
                // Malformed JSON throws here, is logged, and leaves adObject null.
                adObject = GsonUtil.GsonToBean(json, AdObject.class);
            } catch (Exception e) {
                Logger.getInstance().error("SPHelper", "广告数据解析失败  " + e);
            }
        }
        // A null parse result also gets the default, so callers never receive null.
        return adObject != null ? adObject : new AdObject("-1", "", AdType.默认);
    }

    public void resetAD() {
        remove(KEY_AD);
    }
}
