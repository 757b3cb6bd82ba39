package com.dalvenor.framework.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads fonts from the assets once and hands out the same Typeface afterwards.
 */
public class FontLoader {

    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * Synchronized so two threads asking for the same file create it once. Entries are never
     * removed, so a typeface lives for the rest of the process.
     */
    public static synchronized Typeface getTypeface(AssetManager assets, String fileName) {
        Typeface typeface = cache.get(fileName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, fileName);
            cache.put(fileName, typeface);
        }
        return typeface;
    }
}
