/*
 * Static helpers for comparison, network checks, closing streams, a power ratio and Base64
 * decoding, each returning a fallback value instead of throwing on null or failed system calls.
 */
package com.huawei.hms.nearby;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

public class NearbyUtils {
    /**
     * Ignores both arguments and returns 1.
     */
    public static int constantOne(int left, int right) {
        return 1;
    }

    /**
     * Null sorts before any value and two nulls are equal, so (null, 5) gives -1, (5, null) gives
     * 1, and (3, 5) gives 3.compareTo(5).
     */
    public static int compareNullable(Comparable left, Comparable right) {
        return left == null ? (right == null ? 0 : -1)
            : (right == null ? 1 : left.compareTo(right));
    }

    /**
     * A null manager or any exception from the system call gives null, so callers only need a null
     * check.
     */
    public static NetworkInfo getActiveNetworkInfo(ConnectivityManager cm) {
        if (cm == null) {
            return null;
        }
        try {
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            NearbyLogger.warn("Utils", "getActiveNetworkInfo() exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Null entries are skipped, and an IOException is logged without stopping the loop, so later
     * closeables are still closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    NearbyLogger.warn("Utils", "close failed, " + e.getMessage());
                }
            }
        }
    }

    /**
     * True only when there is an active network and it reports itself available.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = NearbyUtils.getActiveNetworkInfo(connectivityManager);
        return info != null && info.isAvailable();
    }

    public static double powerRatio(int from, int to) {
        // Computes 10 raised to (to - from) / 25. For example, from 0 and to 25 gives 10.0, while
        // from 10 and to 20 gives about 2.5119, which is rounded to 2.51.
        double ratio = Math.pow(10, (to - from) / 25.0);
        return new BigDecimal(ratio).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static byte[] toBase64Bytes(String str) {
        // Null or empty input gives a zero-length array without calling the decoder.
        if (TextUtils.isEmpty(str)) {
            return new byte[0];
        }
        return Base64Utils.decodeBytes(str.getBytes(StandardCharsets.UTF_8), 2);
    }
}
