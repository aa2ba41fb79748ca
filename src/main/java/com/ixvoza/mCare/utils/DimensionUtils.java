package com.ixvoza.mCare.utils;

import android.content.Context;

/**
 * Conversions between density-independent pixels and pixels of the device's screen.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * The screen's size in pixels, as a rectangle from the origin.
     */
    public static android.graphics.Rect getDisplaySize(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new android.graphics.Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }
}
