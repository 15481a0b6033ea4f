/*
 * Stand-in for the TV pay SDK (com.dalsaria.dangbeipaysdknew.utils.Base64Utils), which no registry
 * serves. Own code written from its callers (DesCrypto): Base64 through android.util.Base64, encoded
 * on one line.
 */
package com.dalsaria.dangbeipaysdknew.utils;

import android.util.Base64;

public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
