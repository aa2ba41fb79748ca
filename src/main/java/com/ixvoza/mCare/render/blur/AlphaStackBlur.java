package com.ixvoza.mCare.render.blur;

import android.graphics.Bitmap;

import com.ixvoza.mCare.utils.compat.Alpha8BitmapUtils;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * Provides a fast algorithm for blurring a {@link Bitmap#getConfig()}
 * {@link Bitmap.Config#ALPHA_8} object using any provided radius.
 * <p>
 * Note: this is not a Gaussian algorithm, but an approximation of it.
 */
final class AlphaStackBlur {

    /**
     * Blurs the given {@link Bitmap} w/ the given radius using the StackBlur algorithm.
     * <p>
     * Note: input bitmap must be configured as an ALPHA_8 bitmap.
     *
     * @param inputBitmap  The input {@link Bitmap} object to be blurred
     * @param kernelRadius How much to blur the image (in pixels)
     */
    public static void blur(final Bitmap inputBitmap, final int kernelRadius) {
        // Make sure we are using an A8 bitmap
        if (inputBitmap.getConfig() != Bitmap.Config.ALPHA_8) {
            // The config is checked before the radius, so a non-ALPHA_8 bitmap throws even with
            // radius 0.
            throw new UnsupportedOperationException("Input image must be configured as an ALPHA_8 bitmap");
        }

        // Stop here if there is no pixels to blur
        if (kernelRadius < 1) {
            return;
        }

        // Read original pixels
        int[] inputPixels;
        int inputWidth = inputBitmap.getWidth();
        int inputHeight = inputBitmap.getHeight();
        int inputTotalPixels = inputWidth * inputHeight;
        // Only the low byte of each value is used, because reads below mask with 0xff.
        inputPixels = Alpha8BitmapUtils.readAlpha8Pixels(inputBitmap);

        // Calculate statically the window size of the blurring in each direction
        int leftBorder = inputWidth - 1;
        int topBorder = inputHeight - 1;
        int blurWindowSize = kernelRadius + kernelRadius + 1;

        // Prepare each output stack of blurred pixels
        int[] r = new int[inputTotalPixels];
        // vmin caches the clamped entering index, filled on the first row or column and reused
        // after that.
        int[] vmin = new int[Math.max(inputWidth, inputHeight)];

        // Prepare the divide array
        int divideOffset = (blurWindowSize + 1) >> 1;
        int divideSum = divideOffset * divideOffset;
        int[] dv = new int[divideSum * 256];
        for (int i = 0; i < dv.length; i++) {
            dv[i] = (i / divideSum);
        }

        // Prepare each horizontal scanning window
        int[] stack = new int[blurWindowSize];
        int stackpointer;
        int stackstart;
        int rOutsum;
        int rInsum;
        int rsum;
        int rbs;
        int p;
        int r1 = kernelRadius + 1;

        // Scan through each inner pixel horizontally
        int yp = 0;
        int yw = 0;
        for (int y = 0; y < inputHeight; y++) {
            rsum = 0;
            rOutsum = 0;
            rInsum = 0;
            for (int i = -kernelRadius; i <= kernelRadius; i++) {
                // Edge pixels are repeated, so positions outside the row clamp to the first or
                // last column.
                p = inputPixels[yw + min(leftBorder, max(i, 0))];
                stackstart = i + kernelRadius;
                stack[stackstart] = (p & 0xff);
                rbs = r1 - abs(i);
                rsum += (stack[stackstart] * rbs);
                if (i > 0) {
                    rInsum += stack[stackstart];
                } else {
                    rOutsum += stack[stackstart];
                }
            }
            stackpointer = kernelRadius;
            for (int x = 0; x < inputWidth; x++) {
                r[yp] = dv[rsum];
                rsum -= rOutsum;
                stackstart = stackpointer - kernelRadius + blurWindowSize;
                rOutsum -= stack[stackstart % blurWindowSize];
                if (y == 0) {
                    vmin[x] = min(x + r1, leftBorder);
                }
                p = inputPixels[yw + vmin[x]];
                // The entering pixel overwrites the slot whose value was just removed from the
                // outgoing sum.
                stack[stackstart % blurWindowSize] = (p & 0xff);
                rInsum += stack[stackstart % blurWindowSize];
                rsum += rInsum;
                stackpointer = (stackpointer + 1) % blurWindowSize;
                rOutsum += stack[(stackpointer) % blurWindowSize];
                rInsum -= stack[(stackpointer) % blurWindowSize];
                yp++;
            }
            yw += inputWidth;
        }

        // Scan through each inner pixel vertically
        for (int x = 0; x < inputWidth; x++) {
            rsum = 0;
            rOutsum = 0;
            rInsum = 0;
            // Rows above the top clamp to row 0, and yp2 stops advancing at topBorder so a radius
            // taller than the image stays in bounds.
            int yp2 = (-kernelRadius) * inputWidth;
            for (int i = -kernelRadius; i <= kernelRadius; i++) {
                yp = max(0, yp2) + x;
                stackstart = i + kernelRadius;
                stack[stackstart] = r[yp];
                rbs = r1 - abs(i);
                rsum += r[yp] * rbs;
                if (i > 0) {
                    rInsum += stack[stackstart];
                } else {
                    rOutsum += stack[stackstart];
                }
                if (i < topBorder) {
                    yp2 += inputWidth;
                }
            }
            int yi = x;
            stackpointer = kernelRadius;
            for (int y = 0; y < inputHeight; y++) {
                // Set alpha value
                inputPixels[yi] = (dv[rsum] << 24) | (dv[rsum] << 16) | (dv[rsum] << 8) | dv[rsum];
                rsum -= rOutsum;
                stackstart = stackpointer - kernelRadius + blurWindowSize;
                rOutsum -= stack[stackstart % blurWindowSize];
                if (x == 0) {
                    vmin[y] = min(y + r1, topBorder) * inputWidth;
                }
                p = x + vmin[y];
                stack[stackstart % blurWindowSize] = r[p];
                rInsum += stack[stackstart % blurWindowSize];
                rsum += rInsum;
                stackpointer = (stackpointer + 1) % blurWindowSize;
                rOutsum += stack[stackpointer];
                rInsum -= stack[stackpointer];
                yi += inputWidth;
            }
        }

        // Apply it to the input bitmap to update each specific pixel
        Alpha8BitmapUtils.writeAlpha8Pixels(inputBitmap, inputPixels);
    }
}
