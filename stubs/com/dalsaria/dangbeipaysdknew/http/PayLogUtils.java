/*
 * Stand-in for the TV pay SDK (com.dalsaria.dangbeipaysdknew.http.PayLogUtils), which no registry
 * serves. Own code written from its callers: debug logging through android.util.Log.
 */
package com.dalsaria.dangbeipaysdknew.http;

import android.util.Log;

public class PayLogUtils {

    private static final String TAG = "PayLogUtils";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
