/*
 * Hands out keyboards from one eagerly built instance, but each request creates a new
 * XmlKeyboardLoader and parses the layout again, so nothing is cached.
 */
package com.open.androidtvwidget.keyboard;

import android.content.Context;

/**
 * 池，用来加载键盘
 * 
 * 默认使用getInstance()代替 new SkbPool()
 */
public class SkbPool {

    private static final String TAG = "SkbPool";

    private static SkbPool mInstance = new SkbPool();

    private SkbPool() {
    }

    public static final SkbPool getInstance() {
        return mInstance;
    }

    public SoftKeyboard getSoftKeyboard(Context ctx, int skbLayoutId) {
        SoftKeyboard skb = null;
        // A null context returns null instead of throwing, so callers must check the result.
        if (ctx != null) {
            XmlKeyboardLoader xkbl = new XmlKeyboardLoader(ctx);
            skb = xkbl.loadKeyboard(skbLayoutId);
        }
        return skb;
    }
}
