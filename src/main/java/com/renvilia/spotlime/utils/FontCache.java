package com.renvilia.spotlime.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the assets once and kept for the life of the process.
 */
public class FontCache {

    private static final String LOG_TAG = FontCache.class.getSimpleName();
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    /**
     * Null when the asset cannot be loaded.
     */
    public static synchronized Typeface get(String assetPath, Context context) {
        Typeface typeface = FONTS.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
                FONTS.put(assetPath, typeface);
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "Unable to load font " + assetPath, e);
            }
        }
        return typeface;
    }
}
