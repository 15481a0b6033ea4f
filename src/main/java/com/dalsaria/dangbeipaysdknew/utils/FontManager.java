/*
 * Process-wide holder for loading typefaces from assets: the nested holder class creates the
 * single instance the first time getInstance touches it. loadTypeface returns null instead of
 * throwing when the asset cannot be loaded.
 */
package com.dalsaria.dangbeipaysdknew.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontManager {

    private final static String tag = FontManager.class.getSimpleName();

    private FontManager() {
    }

    public static FontManager getInstance() {
        return InstanceHolder.instance;
    }

    public Typeface loadTypeface(final AssetManager manager, final String fileName) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(manager, fileName);
        } catch (final Throwable e) {

        }
        return typeface;
    }

    public static class InstanceHolder {
        private static FontManager instance = new FontManager();
    }

}
