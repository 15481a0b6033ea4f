/*
 * Routes error, warning and debug messages to Android's Log through one lazily created shared
 * instance. Every message is dropped while output is disabled, which is the starting state until
 * switchEnable(true) is called.
 */
package com.alvoro.playerlibrary.ijk.Utils;

import android.util.Log;

/**
 * 播放器内置日志输出
 * 实现单例
 */

@SuppressWarnings("unused")
public final class Logger {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static Logger self = null;
    private boolean enable = false;

    public static Logger getInstance() {
        if (self == null) {
            self = new Logger();
        }
        return self;
    }

    /**
     * 启用/禁用日志输出
     */
    public void switchEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * 是否启用日志输出
     */
    public boolean isEnableLog() {
        return this.enable;
    }

    /**
     * 输出Error相关的信息
     */
    public void error(String TAG, String message) {
        show(0, TAG, message);
    }

    /**
     * 输出Warning相关的信息
     */
    public void warning(String TAG, String message) {
        show(1, TAG, message);
    }

    /**
     * 输出Debug相关的信息
     */
    public void debug(String TAG, String message) {
        show(2, TAG, message);
    }


    /**
     * Type 0 goes to Log.e, 1 to Log.w and 2 to Log.d. Any other type, or any type while disabled,
     * writes nothing.
     */
    private void show(int type, String TAG, String message) {
        if (this.enable) {
            switch (type) {
                case 0:
                    Log.e(TAG, message);
                    break;

                case 1:
                    Log.w(TAG, message);
                    break;

                case 2:
                    Log.d(TAG, message);
                    break;
            }
        }
    }

}
