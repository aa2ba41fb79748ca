package com.ixvoza.mCare.utils;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;

public final class ColorUtils {

    /**
     * Set the alpha component of <code>color</code> to be <code>alpha</code>.
     */
    public static int withAlpha(@ColorInt int color, @IntRange(from = 0, to = 255) int alpha) {
        // Keeps the RGB bits and replaces the top byte, so withAlpha(0xFF112233, 0x80) gives
        // 0x80112233.
        return (color & 0x00ffffff) | (alpha << 24);
    }

}
