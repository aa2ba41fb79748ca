package com.ixvoza.mCare.render.blur;

import android.graphics.Bitmap;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.ixvoza.mCare.utils.debug.AppLogger;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.RENDER;
import static java.lang.System.currentTimeMillis;

/**
 * Provides a single unified method to blur Android {@link Bitmap} objects
 * available in the system.
 */
public final class BlurRenderer {

    /**
     * Adjusts the blurring mode used while calling {@link BlurRenderer#blur(Bitmap, int, BlurRenderer.BlurMode, boolean)}.
     */
    public enum BlurMode {
        /**
         * Blurs {@link Bitmap.Config#ALPHA_8} bitmaps on their alpha values,
         * any other bitmap with the generic bitmap blur.
         */
        OUTER_BLUR,
        /**
         * Blurs the RGB values of the bitmap and keeps the alpha of each pixel.
         */
        INNER_BLUR
    }

    /**
     * Blurs the given {@link Bitmap} in place.
     *
     * @param inputBitmap     The original {@link Bitmap} object to be blurred
     * @param kernelRadius    How much to blur the image (in pixels)
     * @param blurMode        How the blurring should be applied to the provided
     *                        {@link Bitmap}
     * @param suppressLogging set to true in order to suppress log messages
     *                        while preparing the blurred bitmap
     */
    public static void blur(final @NonNull Bitmap inputBitmap, final @IntRange(from = 0) int kernelRadius, final @NonNull BlurMode blurMode, final boolean suppressLogging) {
        // The start time is taken before dispatch so the logged duration covers the whole blur.
        long startTime = currentTimeMillis();

        // INNER_BLUR ignores the bitmap config. Only OUTER_BLUR chooses an implementation by it.
        if (blurMode == BlurMode.INNER_BLUR) {
            RgbStackBlur.blur(inputBitmap, kernelRadius);
        } else {
            if (inputBitmap.getConfig() == Bitmap.Config.ALPHA_8) {
                AlphaStackBlur.blur(inputBitmap, kernelRadius);
            } else {
                BitmapBlur.blur(inputBitmap, kernelRadius);
            }
        }

        // The log string is only built when logging is on, so suppressed calls skip the
        // concatenation.
        if (!suppressLogging) {
            long totalTime = currentTimeMillis() - startTime;
            AppLogger.logVerbose(RENDER, "Blur effect generated successfully [Size: " + inputBitmap.getWidth() + "x" + inputBitmap.getHeight() + "] [Radius: " + kernelRadius + "px] [Mode: " + blurMode + "] [Total time: " + totalTime + "ms]");
        }
    }
}
