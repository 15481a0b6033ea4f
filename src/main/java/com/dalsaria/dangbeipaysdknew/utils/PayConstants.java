/*
 * Holds the 1920 by 1080 design size that ScreenAdapter scales against, and a base URL assembled
 * from getHost().
 */
package com.dalsaria.dangbeipaysdknew.utils;

public class PayConstants {
    public static int designWidth = 1920;
    public static int designHeight = 1080;
    private static final String baseUrl = "http://".concat(getHost()).concat("/");

    private static final String getHost() {
        return "pay-service.example";
    }
}
