/*
 * Holds an app context for showing toasts and computes a scale factor from an image size and a
 * reference resolution.
 */
package com.velrevex.iexuetang.xxmskt.utils;

import android.content.Context;
import android.widget.Toast;

import java.math.BigDecimal;

public class CommonUtil {
    private static Context mContext;
    private static Toast toast;

    public static void init(Context context) {
        mContext = context;
    }

    /**
     * 反回最合适的变换比例
     *
     * @param zoom       屏幕尺寸
     * @param width      图片宽度
     * @param height     图片高度
     * @param dimensionX 参考分辨率x
     * @param dimensionY 参考分辨率y
     * @return 最终的缩放倍率
     */
    public static float getMultiple(double zoom, float width, float height, float dimensionX, float dimensionY) {
        //求出x、y设屏幕对应的变形系数
        double dW = width * zoom / dimensionX;
        double dH = height * zoom / dimensionY;

        //选择较大的系数
        double rate;
        // Example: zoom 1, image 1000x500 and reference 800x600 give dW 1.25 and dH about 0.83, so
        // 1.25 is kept and floored to 1.2.
        if (dW > dH) {
            rate = dW;
        } else {
            rate = dH;
        }

        // 保留一位小数, 向下取整
        return new BigDecimal((float) rate).setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
    }

    public static void showToast(String msg) {
        // One Toast is reused so each message replaces the last; init must run first because the
        // Toast is built from the stored context.
        if (toast == null) {
            toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        }

        toast.setText(msg);
        toast.show();
    }
}
