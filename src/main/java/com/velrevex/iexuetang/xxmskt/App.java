/*
 * Sets up the app at process start. It initialises shared utilities and preferences, reads the
 * channel into ValueConfig, installs CrashHandler for uncaught exceptions, and registers
 * ActivityManager for activity lifecycle events.
 */
package com.velrevex.iexuetang.xxmskt;

import android.app.Application;

import com.velrevex.iexuetang.xxmskt.utils.ActivityManager;
import com.velrevex.iexuetang.xxmskt.utils.CommonUtil;
import com.velrevex.iexuetang.xxmskt.utils.CrashHandler;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtil.init(this);
        SPHelper.init(this);
        ValueConfig.init(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        //记录打开的界面 , 退出时统一关闭
        registerActivityLifecycleCallbacks(ActivityManager.getInstance());
    }
}
