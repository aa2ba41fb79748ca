/*
 * Caches typefaces loaded from the assets "fonts/" folder, keyed by file name, so each font is
 * created only once and then shared. The one-argument overload uses the application instance as
 * the Context.
 */
package com.ixvoza.mCare.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.ixvoza.mCare.MCareApplication;

import java.util.HashMap;
import java.util.Map;

public final class TypefaceCache {

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(Context context, String filename) {
        // Locking on the map makes the check and the load one atomic step. Two threads asking for
        // the same name therefore never create two typefaces, which a bare HashMap would not
        // prevent.
        synchronized (cache) {
            if (cache.containsKey(filename))
                return cache.get(filename);
            else {
                // createFromAsset throws a RuntimeException when the asset is missing, so nothing
                // is cached and the next call tries again.
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + filename);
                cache.put(filename, typeface);
                return typeface;
            }
        }
    }

    public static Typeface getTypeface(String filename) {
        return getTypeface(MCareApplication.getInstance(), filename);
    }
}
