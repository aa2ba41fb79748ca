package com.ixvoza.mCare.utils.compat;

import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Utility class to deal with {@link Bitmap.Config#ALPHA_8} bitmap pixel data manipulation in a
 * version-compatible way.
 *
 */
public final class Alpha8BitmapUtils {

    /**
     *  Reads the pixel data of the given ALPHA_8 {@link Bitmap} instance into a flat array,
     *  row by row.
     *
     *  @param alpha8Bitmap {@link Bitmap} instance with a configuration of {@link Bitmap.Config#ALPHA_8}
     *  @return An int[] of width * height entries holding the pixel data
     */
    public static int[] readAlpha8Pixels(@NonNull Bitmap alpha8Bitmap) {
        // Both methods reject any other config before any pixel data is touched.
        if (alpha8Bitmap.getConfig() != Bitmap.Config.ALPHA_8) {
            throw new IllegalArgumentException("Expected a bitmap with ALPHA_8 configuration");
        }

        int width = alpha8Bitmap.getWidth();
        int height = alpha8Bitmap.getHeight();
        // One entry per pixel, row by row; a 10x4 bitmap gives 40 entries.
        int[] data = new int[width * height];

        // On M and later the platform pixel calls are used; earlier versions take the raw
        // byte-buffer path instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alpha8Bitmap.getPixels(data, 0, width, 0, 0, width, height);
        } else {
            // Sized to the row stride times height, because copyPixelsToBuffer needs room for the
            // whole pixel buffer.
            ByteBuffer b = ByteBuffer.allocate(alpha8Bitmap.getRowBytes() * alpha8Bitmap.getHeight());
            alpha8Bitmap.copyPixelsToBuffer(b);
            byte[] rawData = b.array();

            for (int i = 0; i < rawData.length; ++i) {
                data[i] = rawData[i] & 0xFF;
            }
        }

        return data;
    }

    /**
     * Grabs the alpha colour values from the given array and sets them on the given bitmap instance.
     *
     * @param alpha8Bitmap Bitmap to set data on
     * @param data Array to grab data from
     */
    public static void writeAlpha8Pixels(@NonNull Bitmap alpha8Bitmap, @ColorInt int[] data) {
        if (alpha8Bitmap.getConfig() != Bitmap.Config.ALPHA_8) {
            throw new IllegalArgumentException("Expected a bitmap with ALPHA_8 configuration");
        }

        final int width = alpha8Bitmap.getWidth();
        final int height = alpha8Bitmap.getHeight();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alpha8Bitmap.setPixels(
                    data,
                    0,
                    width,
                    0,
                    0,
                    width,
                    height
            );
        } else {
            ByteBuffer byteBuffer = ByteBuffer.allocate(data.length);

            for (int aData : data) {
                // Only the low 8 bits of each entry are written, one byte per pixel in array
                // order.
                byteBuffer.put((byte) (aData & 0xFF));
            }

            ((Buffer) byteBuffer).rewind();

            // The rewind above is needed because put leaves the position at the end, and
            // copyPixelsFromBuffer reads from the current position.
            alpha8Bitmap.copyPixelsFromBuffer(byteBuffer);
        }
    }
}
