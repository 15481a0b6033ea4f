/*
 * Adds each activity to a list when it is created and removes it when it is destroyed, so
 * release() can finish every screen still open. Every access to the list is synchronized on the
 * list itself.
 */
package com.velrevex.iexuetang.xxmskt.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面 (由 App 注册为生命周期回调) , release() 关闭全部界面
 */
public final class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static ActivityManager self = null;
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Lazily creates the one shared instance. It is synchronized so that two first callers cannot
     * make two instances.
     */
    public static synchronized ActivityManager getInstance() {
        if (self == null) {
            self = new ActivityManager();
        }

        return self;
    }

    /**
     * 关闭所有打开的界面
     */
    public void release() {
        List<Activity> openActivities;
        synchronized (activities) {
            // Copies and clears under the lock, then finishes outside it. Destroy callbacks that
            // remove entries therefore never change the list being iterated, and they find nothing
            // left to remove.
            openActivities = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : openActivities) {
            // Skips screens that are already finishing, so finish() is not called twice.
            if (!activity.isFinishing()) activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
