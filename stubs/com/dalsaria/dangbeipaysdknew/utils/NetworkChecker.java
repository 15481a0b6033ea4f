/*
 * Stand-in for the TV pay SDK (com.dalsaria.dangbeipaysdknew.utils.NetworkChecker), which no registry
 * serves. Own code written from its callers (PayPollThread): asks the ConnectivityManager whether the
 * active network is connected.
 */
package com.dalsaria.dangbeipaysdknew.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
