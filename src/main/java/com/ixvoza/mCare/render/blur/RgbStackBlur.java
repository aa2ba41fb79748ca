/*
 * Blurs an ARGB bitmap in place with a stack blur. A horizontal pass over every row writes
 * per-channel results into the r, g and b arrays. A vertical pass over every column then reads
 * those arrays and writes back into the pixel buffer. Each pass slides a window of 2*radius+1
 * pixels with triangular weights and updates running sums instead of re-adding the whole window.
 * Every pixel keeps its input alpha; only red, green and blue change.
 */
package com.ixvoza.mCare.render.blur;

import android.graphics.Bitmap;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * Provides a fast algorithm for blurring an RGB {@link Bitmap} object using
 * any provided radius.
 * <p>
 * Note: this is not a Gaussian algorithm, but an approximation of it.
 */
final class RgbStackBlur {

    /**
     * Blurs the given {@link Bitmap} w/ the given radius using the StackBlur algorithm.
     *
     * @param inputBitmap  The original {@link Bitmap} object to be blurred
     * @param kernelRadius How much to blur the image (in pixels)
     */
    public static void blur(final Bitmap inputBitmap, final int kernelRadius) {
        // Stop here if there is no pixels to blur
        if (kernelRadius < 1) {
            // A radius of zero or less returns before any pixels are read, so the bitmap is left
            // unchanged.
            return;
        }

        // Read original pixels
        int[] inputPixels;
        int inputWidth = inputBitmap.getWidth();
        int inputHeight = inputBitmap.getHeight();
        int inputTotalPixels = inputWidth * inputHeight;
        inputPixels = new int[inputTotalPixels];
        inputBitmap.getPixels(inputPixels, 0, inputWidth, 0, 0, inputWidth, inputHeight);

        // Calculate statically the window size of the blurring in each direction
        int leftBorder = inputWidth - 1;
        int topBorder = inputHeight - 1;
        // The window covers radius pixels on each side plus the centre; radius 2 gives 5.
        int blurWindowSize = kernelRadius + kernelRadius + 1;

        // Prepare each output stack of blurred pixels
        int[] r = new int[inputTotalPixels];
        int[] g = new int[inputTotalPixels];
        int[] b = new int[inputTotalPixels];
        // Holds, for each column in the horizontal pass or each row offset in the vertical pass,
        // the index of the pixel that enters the window, clamped to the last one. It is filled on
        // the first row or column and reused afterwards.
        int[] vmin = new int[Math.max(inputWidth, inputHeight)];

        // Prepare the divide array
        int divideOffset = (blurWindowSize + 1) >> 1;
        // This is the sum of the triangular weights. For radius 2, divideOffset is 3 and divideSum
        // is 9, which equals 1+2+3+2+1.
        int divideSum = divideOffset * divideOffset;
        // Lookup table with dv[sum] = sum / divideSum, which replaces a division per channel per
        // pixel. A weighted sum of 8-bit values is at most 255*divideSum, so the table size of
        // 256*divideSum keeps every index in range.
        int[] dv = new int[divideSum * 256];
        for (int i = 0; i < dv.length; i++) {
            dv[i] = (i / divideSum);
        }

        // Prepare each horizontal scanning window
        int[][] stack = new int[blurWindowSize][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        // r1 is the centre weight. A pixel i steps from the centre weighs r1 - |i|.
        int r1 = kernelRadius + 1;
        int rinsum;
        int ginsum;
        int binsum;
        int routsum;
        int goutsum;
        int boutsum;
        // For each channel, sum is the weighted window total. outsum holds the pixels at or left
        // of the centre, whose weights shrink on the next step. insum holds those to the right,
        // whose weights grow.
        int rsum;
        int gsum;
        int bsum;

        // Scan through each inner pixel horizontally
        int p;
        int yp = 0;
        int yw = 0;
        for (int y = 0; y < inputHeight; y++) {
            bsum = boutsum = goutsum = routsum = gsum = rinsum = ginsum = binsum = rsum = 0;
            for (int i = -kernelRadius; i <= kernelRadius; i++) {
                // Negative offsets repeat the row's first pixel. Offsets past the right edge clamp
                // to leftBorder, so rows narrower than the window still read in bounds.
                p = inputPixels[yw + min(leftBorder, max(i, 0))];
                sir = stack[i + kernelRadius];
                sir[0] = (p & 0x00ff0000) >> 16;
                sir[1] = (p & 0x0000ff00) >> 8;
                sir[2] = (p & 0x000000ff);
                rbs = r1 - abs(i);
                rsum += (sir[0] * rbs);
                gsum += (sir[1] * rbs);
                bsum += (sir[2] * rbs);
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = kernelRadius;
            for (int x = 0; x < inputWidth; x++) {
                r[yp] = dv[rsum];
                g[yp] = dv[gsum];
                b[yp] = dv[bsum];

                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                // Adding blurWindowSize keeps the value non-negative before the modulo. The
                // resulting slot holds the oldest pixel, which is leaving the window.
                stackstart = stackpointer - kernelRadius + blurWindowSize;
                sir = stack[stackstart % blurWindowSize];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (y == 0) {
                    // The entering pixel is radius+1 to the right, clamped to the last column.
                    // Because it depends only on x, it is computed once, on the first row.
                    vmin[x] = min(x + r1, leftBorder);
                }
                p = inputPixels[yw + vmin[x]];
                sir[0] = (p & 0x00ff0000) >> 16;
                sir[1] = (p & 0x0000ff00) >> 8;
                sir[2] = (p & 0x000000ff);
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                // The advanced pointer marks the new centre. Its pixel moves from insum to outsum
                // because its weight starts to fall from here on.
                stackpointer = (stackpointer + 1) % blurWindowSize;
                sir = stack[(stackpointer) % blurWindowSize];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yp++;
            }
            yw += inputWidth;
        }

        // Scan through each inner pixel vertically
        for (int x = 0; x < inputWidth; x++) {
            bsum = boutsum = goutsum = routsum = gsum = rinsum = ginsum = binsum = rsum = 0;
            // Starts radius rows above the top. max(0, yp2) clamps those rows to row 0, which
            // repeats the top edge.
            int yp2 = -kernelRadius * inputWidth;
            for (int i = -kernelRadius; i <= kernelRadius; i++) {
                yp = max(0, yp2) + x;
                sir = stack[i + kernelRadius];
                sir[0] = r[yp];
                sir[1] = g[yp];
                sir[2] = b[yp];
                rbs = r1 - abs(i);
                rsum += r[yp] * rbs;
                gsum += g[yp] * rbs;
                bsum += b[yp] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                // Advancing stops at the last row, so an image shorter than the window repeats its
                // bottom row instead of indexing past the arrays.
                if (i < topBorder) {
                    yp2 += inputWidth;
                }
            }
            int yi = x;
            stackpointer = kernelRadius;
            for (int y = 0; y < inputHeight; y++) {
                // Keeps the input's alpha byte and replaces red, green and blue with the blurred
                // values.
                inputPixels[yi] = (inputPixels[yi] & 0xff000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                stackstart = stackpointer - kernelRadius + blurWindowSize;
                sir = stack[stackstart % blurWindowSize];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (x == 0) {
                    // Stored as a row offset (row times width), so x + vmin[y] indexes the r, g
                    // and b arrays directly.
                    vmin[y] = min(y + r1, topBorder) * inputWidth;
                }
                p = x + vmin[y];
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer = (stackpointer + 1) % blurWindowSize;
                sir = stack[stackpointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi += inputWidth;
            }
        }

        // Apply it to the input bitmap to update each specific pixel
        inputBitmap.setPixels(inputPixels, 0, inputWidth, 0, 0, inputWidth, inputHeight);
    }
}
