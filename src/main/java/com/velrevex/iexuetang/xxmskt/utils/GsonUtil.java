/*
 * Parses JSON into an instance of the given class with one shared Gson instance.
 */
package com.velrevex.iexuetang.xxmskt.utils;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        return gson.fromJson(gsonString, cls);
    }
}
