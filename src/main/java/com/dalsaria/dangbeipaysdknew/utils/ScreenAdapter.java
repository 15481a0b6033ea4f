/*
 * Keeps the screen size in static fields and scales design pixels to it. init must run first,
 * because until then every scale method returns 0.
 */
package com.dalsaria.dangbeipaysdknew.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenAdapter {
    private static int screenWidth;
    private static int screenHeight;

    public static void init(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // 高度为 672/1008 时按 720/1080 处理
        if (screenHeight == 672) {
            screenHeight = 720;
        } else if (screenHeight == 1008) {
            screenHeight = 1080;
        }
    }

    public static int scaleWidth(int size) {
        // Multiplies before dividing so integer truncation happens only once: 1280 × 100 / 1920
        // gives 66.
        return screenWidth * size / PayConstants.designWidth;
    }

    public static int scaleHeight(int size) {
        return screenHeight * size / PayConstants.designHeight;
    }

    public static int scaleUniform(int size) {
        int shortSide = Math.min(screenWidth, screenHeight);
        int designSize = Math.min(PayConstants.designWidth, PayConstants.designHeight);
        return shortSide * size / designSize;
    }
}
