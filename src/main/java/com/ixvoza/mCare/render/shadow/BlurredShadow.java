package com.ixvoza.mCare.render.shadow;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.render.blur.BlurRenderer;

class BlurredShadow extends Shadow {
   private Bitmap shadowBitmap;
   private Paint bitmapPaint;

   private Matrix matrix;
   private Path path;

   private int scale;
   private int downsampleFactor;

   /**
    * See {@link Shadow#Shadow()}
    *
    * @param path         See {@link #configure(Path, int, int, int, Paint)}
    * @param width        See {@link #configure(Path, int, int, int, Paint)}
    * @param height       See {@link #configure(Path, int, int, int, Paint)}
    * @param shadowRadius See {@link #configure(Path, int, int, int, Paint)}
    * @param paint        See {@link #configure(Path, int, int, int, Paint)}
    */
   BlurredShadow(
           @NonNull Path path,
           int width,
           int height,
           int shadowRadius,
           @NonNull Paint paint,
           boolean clipOut) {

      super();
      this.matrix = new Matrix();
      this.path = new Path();

      // Set before configure, which reads it to choose the scale.
      this.clipOut = clipOut;

      configure(path, width, height, shadowRadius, paint);
   }

   @Override public void drawAt(@NonNull Canvas canvas, float x, float y) {
      // Start from the upscaling matrix so offsets do not add up across draws
      matrix.setScale(scale, scale);
      matrix.postTranslate(x, y);
      canvas.drawBitmap(shadowBitmap, matrix, bitmapPaint);
   }

   /**
    * Configure this {@link BlurredShadow}.
    *
    * @param path         The shadow path.
    * @param width        The bitmap width.
    * @param height       The bitmap height.
    * @param shadowRadius The shadow radius, or range.
    * @param paint        The paint to use to render the path to the {@link BlurredShadow#shadowBitmap}.
    */
   @SuppressLint("NewApi")
   protected void configure(
           @NonNull Path path, int width, int height, int shadowRadius, @NonNull Paint paint) {
      if (path.isEmpty()) {
         throw new IllegalArgumentException("Path must not be empty.");
      }

      final int DEFAULT_DOWNSAMPLE_FACTOR = 2;
      downsampleFactor = DEFAULT_DOWNSAMPLE_FACTOR;

      // With clipOut the bitmap is full size; otherwise the path is drawn into a bitmap reduced by
      // scale.
      scale = clipOut ? 1 : downsampleFactor;
      matrix.setScale(1f / scale, 1f / scale);

      // Example: width 101 at scale 2 gives a 50 px bitmap. A result of 0 makes createBitmap
      // throw.
      width = (int) Math.floor(width / (float) scale);
      height = (int) Math.floor(height / (float) scale);

      if (shadowBitmap != null) {
         // ALPHA_8 uses one byte per pixel, so comparing pixel counts compares byte sizes; an
         // equal or smaller request reuses the allocation.
         if (width * height <= shadowBitmap.getWidth() * shadowBitmap.getHeight()) {
            shadowBitmap.reconfigure(width, height, Bitmap.Config.ALPHA_8);
         } else {
            shadowBitmap.recycle();
            shadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
         }
      } else {
         shadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
      }

      Canvas canvas = new Canvas(shadowBitmap);
      this.path.set(path);
      this.path.transform(matrix);
      // Filtering smooths the upscale by scale in drawAt; the path itself is drawn with the
      // caller's paint.
      bitmapPaint = new Paint(paint);
      bitmapPaint.setFilterBitmap(true);

      canvas.drawColor(Color.TRANSPARENT);
      canvas.drawPath(this.path, paint);

      // The blur radius shrinks with the bitmap: 9 at scale 2 becomes 4.
      BlurRenderer.blur(shadowBitmap, (int) Math.floor(shadowRadius / (float) scale), BlurRenderer.BlurMode.OUTER_BLUR, clipOut);

      // Restore scale
      matrix.setScale(scale, scale);
   }
}
