/*
 * Null-safe emptiness checks for both java.util.Map and androidx SimpleArrayMap, where null counts
 * as empty.
 */
package com.ixvoza.mCare.utils;

import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import java.util.Map;

public final class MapUtils {
    public static boolean isEmpty(@Nullable SimpleArrayMap map) {

        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(@Nullable Map map) {

        return map == null || map.isEmpty();
    }
}
