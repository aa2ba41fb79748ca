/*
 * Blurs a bitmap in place with two separable passes, first along each row and then down each
 * column. Each pass keeps a moving, triangle-weighted sum over 2 * radius + 1 pixels and repeats
 * the edge pixels past the border. The row pass splits pixels into four channel arrays. The column
 * pass reads those arrays and writes packed pixels back into the int buffer, which is then copied
 * into the bitmap. A ring of window pixels with running left and right totals lets each step
 * update in constant time.
 */
package com.ixvoza.mCare.render.blur;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

final class BitmapBlur {
   /**
    * Blurs all ARGB channels of the given bitmap in place.
    *
    * @param bitmap     the bitmap to blur
    * @param blurRadius the blur radius in pixels; values below 1 leave the bitmap untouched
    */
   public static void blur(Bitmap bitmap, int blurRadius) {
      if (blurRadius < 1) {
         return;
      }
      int[] argb_array;
      int bitmapWidth = bitmap.getWidth();
      int bitmapHeight = bitmap.getHeight();
      int numberOfPixels = bitmapWidth * bitmapHeight;
      argb_array = new int[numberOfPixels];
      // Copies every pixel into argb_array in row-major order with stride bitmapWidth; the same
      // buffer later receives the final result.
      bitmap.getPixels(argb_array, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
      int widthEdge = bitmapWidth - 1;
      int heightEdge = bitmapHeight - 1;
      // Window length: a radius of 2 gives 5 pixels, at offsets -2..2 around the centre.
      int blurSize = blurRadius + blurRadius + 1;
      int bitmapWidthByHeight = bitmapWidth * bitmapHeight;
      // Per-channel results of the row pass. The column pass reads only these, so writing its
      // output into argb_array cannot disturb its own input.
      int[] a = new int[bitmapWidthByHeight];
      int[] r = new int[bitmapWidthByHeight];
      int[] g = new int[bitmapWidthByHeight];
      int[] b = new int[bitmapWidthByHeight];
      // Sized for the longer side because both passes reuse it: the row pass stores column indices
      // in it and the column pass stores row offsets.
      int[] pre_calculation = new int[Math.max(bitmapWidth, bitmapHeight)];
      // divider equals the sum of the triangle weights, (radius + 1)^2: for radius 2, the weights
      // 1, 2, 3, 2, 1 add up to 9 = 3 * 3.
      int divider = (blurSize + 1) >> 1;
      divider *= divider;
      // Division table mapping a weighted channel sum to sum / divider. The largest sum is 255 *
      // divider, so 256 * divider entries cover every index. For radius 2 the table has 2304
      // entries, and a sum of 1809 maps to 201.
      int[] alpha_pre_calculation = new int[256 * divider];
      for (int i = 0; i < alpha_pre_calculation.length; i++) {
         alpha_pre_calculation[i] = i / divider;
      }
      int blurSizePlusOne = blurRadius + 1;
      int currentPixelCount = 0, yw = 0;
      int sumAlpha, sumRed, sumGreen, sumBlue, sumOutAlpha, sumOutRed, sumOutGreen, sumOutBlue, sumInAlpha, sumInRed, sumInGreen, sumInBlue;
      // Ring of blurSize slots, each holding the four channels of one window pixel; stackpointer
      // marks the slot of the centre pixel.
      int[][] sir = new int[blurSize][4];
      int stackpointer, stackstart, sir_pointer, par;
      for (int y = 0; y < bitmapHeight; y++) {
         // Sums restart for each row. sum* is the weighted window total, sumOut* the plain total
         // of the centre and the pixels left of it, and sumIn* the plain total of the pixels right
         // of it.
         sumOutAlpha = sumOutRed = sumOutGreen = sumOutBlue = sumInAlpha = sumInRed = sumInGreen = sumInBlue = sumAlpha = sumRed = sumGreen = sumBlue = 0;
         for (int i = -blurRadius; i <= blurRadius; i++) {
            // Priming clamps positions: offsets left of the row start repeat pixel 0, and offsets
            // past widthEdge repeat the last pixel.
            par = argb_array[currentPixelCount + Math.min(widthEdge, Math.max(i, 0))];
            sir_pointer = i + blurRadius;
            sir[sir_pointer][0] = (par & 0xFF000000) >>> 24;
            sir[sir_pointer][1] = (par & 0x00FF0000) >>> 16;
            sir[sir_pointer][2] = (par & 0x0000FF00) >>> 8;
            sir[sir_pointer][3] = (par & 0x000000FF);
            // Weight is radius + 1 at the centre and drops by one per step outward, down to 1 at
            // the window ends.
            int rbs = blurSizePlusOne - Math.abs(i);
            sumAlpha += sir[sir_pointer][0] * rbs;
            sumRed += sir[sir_pointer][1] * rbs;
            sumGreen += sir[sir_pointer][2] * rbs;
            sumBlue += sir[sir_pointer][3] * rbs;
            if (i > 0) {
               sumInAlpha += sir[sir_pointer][0];
               sumInRed += sir[sir_pointer][1];
               sumInGreen += sir[sir_pointer][2];
               sumInBlue += sir[sir_pointer][3];
            } else {
               sumOutAlpha += sir[sir_pointer][0];
               sumOutRed += sir[sir_pointer][1];
               sumOutGreen += sir[sir_pointer][2];
               sumOutBlue += sir[sir_pointer][3];
            }
         }
         stackpointer = blurRadius;
         for (int x = 0; x < bitmapWidth; x++) {
            // Output is the weighted sum divided through the table; each channel is kept
            // separately for the column pass.
            a[currentPixelCount] = alpha_pre_calculation[sumAlpha];
            r[currentPixelCount] = alpha_pre_calculation[sumRed];
            g[currentPixelCount] = alpha_pre_calculation[sumGreen];
            b[currentPixelCount] = alpha_pre_calculation[sumBlue];
            // Sliding right lowers the weight of the centre and every pixel left of it by one,
            // which subtracts their plain total; the leftmost pixel falls to weight 0.
            sumAlpha -= sumOutAlpha;
            sumRed -= sumOutRed;
            sumGreen -= sumOutGreen;
            sumBlue -= sumOutBlue;
            // Slot of the leftmost window pixel, radius slots behind the centre; adding blurSize
            // keeps the value non-negative before the modulo. For radius 2 and stackpointer 2: (2
            // - 2 + 5) % 5 = 0.
            stackstart = stackpointer - blurRadius + blurSize;
            sir_pointer = stackstart % blurSize;
            // The leaving pixel is removed from the left total, and its slot is reused for the
            // pixel entering on the right.
            sumOutAlpha -= sir[sir_pointer][0];
            sumOutRed -= sir[sir_pointer][1];
            sumOutGreen -= sir[sir_pointer][2];
            sumOutBlue -= sir[sir_pointer][3];
            // The entering column index is the same for every row, so it is computed on row 0 and
            // reused; min clamps it to the last column.
            if (y == 0) {
               pre_calculation[x] = Math.min(x + blurRadius + 1, widthEdge);
            }
            par = argb_array[yw + pre_calculation[x]];
            sir[sir_pointer][0] = (par & 0xFF000000) >>> 24;
            sir[sir_pointer][1] = (par & 0x00FF0000) >>> 16;
            sir[sir_pointer][2] = (par & 0x0000FF00) >>> 8;
            sir[sir_pointer][3] = (par & 0x000000FF);
            sumInAlpha += sir[sir_pointer][0];
            sumInRed += sir[sir_pointer][1];
            sumInGreen += sir[sir_pointer][2];
            sumInBlue += sir[sir_pointer][3];
            // Every pixel right of the centre, including the new one at weight 1, gains one weight
            // step.
            sumAlpha += sumInAlpha;
            sumRed += sumInRed;
            sumGreen += sumInGreen;
            sumBlue += sumInBlue;
            // The centre moves to the next slot, and that pixel passes from the right-hand total
            // to the left-hand total.
            stackpointer = (stackpointer + 1) % blurSize;
            sir_pointer = sir[stackpointer % blurSize][0];
            sumOutAlpha += sir_pointer;
            sumOutRed += sir[stackpointer][1];
            sumOutGreen += sir[stackpointer][2];
            sumOutBlue += sir[stackpointer][3];
            sumInAlpha -= sir_pointer;
            sumInRed -= sir[stackpointer][1];
            sumInGreen -= sir[stackpointer][2];
            sumInBlue -= sir[stackpointer][3];
            currentPixelCount++;
         }
         yw += bitmapWidth;
      }
      for (int x = 0; x < bitmapWidth; x++) {
         sumInAlpha = sumInRed = sumInGreen = sumInBlue = sumAlpha = sumRed = sumGreen = sumBlue = sumOutAlpha = sumOutRed = sumOutGreen = sumOutBlue = 0;
         // Row offset for window position -radius; negative offsets are clamped to row 0 below,
         // which repeats the top row.
         int yp = -blurRadius * bitmapWidth;
         for (int i = -blurRadius; i <= blurRadius; i++) {
            currentPixelCount = Math.max(0, yp) + x;
            sir_pointer = i + blurRadius;
            sir[sir_pointer][0] = a[currentPixelCount];
            sir[sir_pointer][1] = r[currentPixelCount];
            sir[sir_pointer][2] = g[currentPixelCount];
            sir[sir_pointer][3] = b[currentPixelCount];
            int rbs = blurSizePlusOne - Math.abs(i);
            sumAlpha += a[currentPixelCount] * rbs;
            sumRed += r[currentPixelCount] * rbs;
            sumGreen += g[currentPixelCount] * rbs;
            sumBlue += b[currentPixelCount] * rbs;
            if (i > 0) {
               sumInAlpha += sir[sir_pointer][0];
               sumInRed += sir[sir_pointer][1];
               sumInGreen += sir[sir_pointer][2];
               sumInBlue += sir[sir_pointer][3];
            } else {
               sumOutAlpha += sir[sir_pointer][0];
               sumOutRed += sir[sir_pointer][1];
               sumOutGreen += sir[sir_pointer][2];
               sumOutBlue += sir[sir_pointer][3];
            }
            // Stops advancing at the last row, so later positions repeat the bottom row. With
            // height 2 and radius 3, yp reaches row 1 after i = 0 and stays there for i = 1..3.
            if (i < heightEdge) {
               yp += bitmapWidth;
            }
         }
         stackpointer = blurRadius;
         // sir_pointer is reused as the output index: it starts at the column's top pixel and
         // moves down one row per iteration.
         sir_pointer = x;
         for (int y = 0; y < bitmapHeight; y++) {
            // Repacks the four divided channel sums into one ARGB int, overwriting the original
            // pixel.
            argb_array[sir_pointer] =
                    (alpha_pre_calculation[sumAlpha] << 24) | (alpha_pre_calculation[sumRed] << 16) | (alpha_pre_calculation[sumGreen] << 8) | alpha_pre_calculation[sumBlue];
            sumAlpha -= sumOutAlpha;
            sumRed -= sumOutRed;
            sumGreen -= sumOutGreen;
            sumBlue -= sumOutBlue;
            stackstart = stackpointer - blurRadius + blurSize;
            par = stackstart % blurSize;
            sumOutAlpha -= sir[par][0];
            sumOutRed -= sir[par][1];
            sumOutGreen -= sir[par][2];
            sumOutBlue -= sir[par][3];
            if (x == 0) {
               // Stored as the pixel offset (row times width) of the row entering at y + radius +
               // 1, clamped to the last row; it is computed for column 0 and shared by every
               // column.
               pre_calculation[y] = Math.min(y + blurSizePlusOne, heightEdge) * bitmapWidth;
            }
            currentPixelCount = x + pre_calculation[y];
            sir[par][0] = a[currentPixelCount];
            sir[par][1] = r[currentPixelCount];
            sir[par][2] = g[currentPixelCount];
            sir[par][3] = b[currentPixelCount];
            sumInAlpha += sir[par][0];
            sumInRed += sir[par][1];
            sumInGreen += sir[par][2];
            sumInBlue += sir[par][3];
            sumAlpha += sumInAlpha;
            sumRed += sumInRed;
            sumGreen += sumInGreen;
            sumBlue += sumInBlue;
            stackpointer = (stackpointer + 1) % blurSize;
            par = stackpointer;
            sumOutAlpha += sir[par][0];
            sumOutRed += sir[par][1];
            sumOutGreen += sir[par][2];
            sumOutBlue += sir[par][3];
            sumInAlpha -= sir[par][0];
            sumInRed -= sir[par][1];
            sumInGreen -= sir[par][2];
            sumInBlue -= sir[par][3];
            sir_pointer += bitmapWidth;
         }
      }

      // Bitmap.setPixels requires a mutable bitmap.
      bitmap.setPixels(argb_array, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
   }
}
