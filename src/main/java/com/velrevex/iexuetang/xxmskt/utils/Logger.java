/*
 * Prints error, warning and debug messages through android.util.Log only once debug output is
 * switched on, using one lazily created shared instance.
 */
package com.velrevex.iexuetang.xxmskt.utils;

import android.util.Log;

/**
 * 简单的Log信息封装类
 * 未开启调试状态时不输出日志
 */
public final class Logger {
    public static final String TAG = "mydebug";

    /**
     * Static and off by default, so nothing is logged until switchDebugState(true) is called.
     */
    private static boolean mIsDebug = false;
    private static Logger self = null;

    public static Logger getInstance() {
        if (self == null) {
            self = new Logger();
        }

        return self;
    }

    public void switchDebugState(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public void error(String TAG, String message) {
        show(0, TAG, message);
    }

    public void warning(String TAG, String message) {
        show(1, TAG, message);
    }

    public void debug(String TAG, String message) {
        show(2, TAG, message);
    }

    private void show(int type, String tag, String message) {
        // Here TAG is the class constant, so debug("Foo", m) logs under "mydebug-Foo"; types 0, 1
        // and 2 pick error, warning and debug, and any other value prints nothing.
        tag = TAG + "-" + tag;

        if (mIsDebug)
            switch (type) {
                case 0:
                    Log.e(tag, message);
                    break;

                case 1:
                    Log.w(tag, message);
                    break;

                case 2:
                    Log.d(tag, message);
                    break;
            }
    }
}
