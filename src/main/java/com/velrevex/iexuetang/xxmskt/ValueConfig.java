/*
 * Holds fixed app settings and the channel read from the manifest. init must run before
 * getChannelID or getPaymentType can give a real channel; until then the channel is null. The two
 * name lookups map known ids to display names and return an empty string for any other id.
 */
package com.velrevex.iexuetang.xxmskt;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用配置 : 产品ID , 渠道ID , 支付方式 , 专题与学段名称
 */
public final class ValueConfig {
    private static String channelID;

    /**
     * 读取清单文件中的渠道号 (meta-data CHANNEL) , 由 App 启动时调用
     */
    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns a missing CHANNEL entry into the text "null", not a null
            // reference.
            channelID = String.valueOf(info.metaData.get("CHANNEL"));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public static String getProductID() {
        return "9";
    }

    public static String getChannelID() {
        return channelID;
    }

    /**
     * @return 支付方式 : 2 当贝渠道使用电视支付SDK , 其余渠道 1 扫码支付
     */
    public static String getPaymentType() {
        // Comparing from the literal's side keeps a null channel from throwing, and a null channel
        // yields "1".
        return "2".equals(getChannelID()) ? "2" : "1";
    }

    public static String getAppFileName() {
        return "xxmskt";
    }

    public static String getZhuanTiName(String id) {
        // Switching on a null id throws NullPointerException, and the same holds for
        // getXueDuanName.
        switch (id) {
            case "116":
                return "动漫";
            case "118":
                return "小升初";
            case "114":
                return "小学奥数";
            default:
                return "";
        }
    }

    public static String getXueDuanName(String id) {
        switch (id) {
            case "2":
                return "小学";
            case "3":
                return "初中";
            case "4":
                return "高中";
            default:
                return "";
        }
    }
}
