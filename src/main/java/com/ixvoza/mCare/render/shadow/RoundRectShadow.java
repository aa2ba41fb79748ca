/*
 * Draws a shadow inside a rounded rectangle. drawAt clips to the rounded outline and paints four
 * edge strips and four corner regions. Their gradients run from full colour shadowSpread outside
 * the outline to transparent shadowRadius inside it. configure checks the radii, stores them, and
 * builds the eight gradients and the clip path; it runs from the constructor and can run again. An
 * (x, y) offset does not move the outline: it translates the gradients and widens the strips on
 * one side while narrowing them on the other, with each extent floored at zero.
 */
package com.ixvoza.mCare.render.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.ixvoza.mCare.utils.ArrayUtils;
import com.ixvoza.mCare.utils.ColorUtils;

class RoundRectShadow extends Shadow {
   private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

   private LinearGradient topEdge;
   private LinearGradient bottomEdge;
   private LinearGradient leftEdge;
   private LinearGradient rightEdge;

   private RadialGradient topLeftCorner;
   private RadialGradient topRightCorner;
   private RadialGradient bottomLeftCorner;
   private RadialGradient bottomRightCorner;

   /**
    * Rounded outline the drawing is clipped to; configure rebuilds it.
    */
   private Path clipPath;
   /**
    * Scratch rectangle reused for the four corner regions on each draw.
    */
   private RectF cornerBounds;
   private RectF bounds;

   private int shadowSpread;
   private int shadowRadius;
   private int cornerRadius;
   private Matrix matrix;
   private int color;

   /**
    * See {@link Shadow#Shadow()}
    *
    * @param bounds       See {@link #configure(RectF, int, int, int, int)}
    * @param cornerRadius See {@link #configure(RectF, int, int, int, int)}
    * @param shadowRadius See {@link #configure(RectF, int, int, int, int)}
    * @param shadowSpread See {@link #configure(RectF, int, int, int, int)}
    * @param color        See {@link #configure(RectF, int, int, int, int)}
    */
   RoundRectShadow(
           RectF bounds,
           int cornerRadius,
           int shadowRadius,
           @IntRange(from = 0) int shadowSpread,
           int color) {

      super();

      this.bounds = new RectF(bounds);
      this.cornerBounds = new RectF();
      this.matrix = new Matrix();
      this.clipPath = new Path();

      configure(bounds, cornerRadius, shadowRadius, shadowSpread, color);
   }

   @Override public void drawAt(@NonNull Canvas canvas, float x, float y) {
      paint.setShader(null);
      paint.setColor(color);
      matrix.setTranslate(x, y);

      // Saving first lets restoreToCount remove the clip afterwards, so the clip does not affect
      // later drawing on the caller's canvas.
      int restoreCount = canvas.save();
      canvas.clipPath(clipPath);

         // Left
         leftEdge.setLocalMatrix(matrix);
         paint.setShader(leftEdge);
         // Left strip reaches shadowRadius + x inward from the outline and spans between the two
         // left corner regions. Math.max keeps each extent non-negative: shadowRadius 8 with x 3
         // gives 11, and with x -10 gives 0.
         canvas.drawRect(
                 bounds.left,
                 bounds.top + Math.max(0f, cornerRadius + y),
                 bounds.left + Math.max(0f, shadowRadius + x),
                 bounds.bottom - Math.max(0f, cornerRadius - y),
                 paint);

         // Top
         topEdge.setLocalMatrix(matrix);
         paint.setShader(topEdge);
         // Top strip follows the same pattern on the other axis: it is shadowRadius + y deep and
         // spans between the top corner regions.
         canvas.drawRect(
                 bounds.left + Math.max(0f, cornerRadius + x),
                 bounds.top,
                 bounds.right - Math.max(0f, cornerRadius - x),
                 bounds.top + Math.max(0f, shadowRadius + y),
                 paint);

         // Right
         rightEdge.setLocalMatrix(matrix);
         paint.setShader(rightEdge);
         // Right strip mirrors the left, so a positive x narrows it: shadowRadius 8 with x 3 gives
         // width 5.
         canvas.drawRect(
                 bounds.right - Math.max(0f, shadowRadius - x),
                 bounds.top + Math.max(0f, cornerRadius + y),
                 bounds.right,
                 bounds.bottom - Math.max(0f, cornerRadius - y),
                 paint);

         // Bottom
         bottomEdge.setLocalMatrix(matrix);
         paint.setShader(bottomEdge);
         canvas.drawRect(
                 bounds.left + Math.max(0f, cornerRadius + x),
                 bounds.bottom - Math.max(0f, shadowRadius - y),
                 bounds.right - Math.max(0f, cornerRadius - x),
                 bounds.bottom,
                 paint);

         // Top left
         topLeftCorner.setLocalMatrix(matrix);
         paint.setShader(topLeftCorner);
         // Corner region reaches from shadowSpread outside the outline to the inner end of the
         // adjacent strips. The clip removes everything outside the rounded outline, leaving the
         // corner's curved band.
         cornerBounds.set(
                 bounds.left - shadowSpread,
                 bounds.top - shadowSpread,
                 bounds.left + Math.max(0f, cornerRadius + x),
                 bounds.top + Math.max(0f, cornerRadius + y));
         canvas.drawRect(cornerBounds, paint);

         // Top right
         topRightCorner.setLocalMatrix(matrix);
         paint.setShader(topRightCorner);
         cornerBounds.set(
                 bounds.right - Math.max(0f, cornerRadius - x),
                 bounds.top - shadowSpread,
                 bounds.right + shadowSpread,
                 bounds.top + Math.max(0f, cornerRadius + y));
         canvas.drawRect(cornerBounds, paint);

         // Bottom right
         bottomRightCorner.setLocalMatrix(matrix);
         paint.setShader(bottomRightCorner);
         cornerBounds.set(
                 bounds.right - Math.max(0f, cornerRadius - x),
                 bounds.bottom - Math.max(0f, cornerRadius - y),
                 bounds.right + shadowSpread,
                 bounds.bottom + shadowSpread);
         canvas.drawRect(cornerBounds, paint);

         // Bottom left
         bottomLeftCorner.setLocalMatrix(matrix);
         paint.setShader(bottomLeftCorner);
         cornerBounds.set(
                 bounds.left - shadowSpread,
                 bounds.bottom - Math.max(0f, cornerRadius - y),
                 bounds.left + Math.max(0f, cornerRadius + x),
                 bounds.bottom + shadowSpread);
         canvas.drawRect(cornerBounds, paint);

      canvas.restoreToCount(restoreCount);
   }

   /**
    * Configure this {@link RoundRectShadow}.
    *
    * @param bounds       The shadow bounds.
    * @param cornerRadius The radius of each of the four corners of the {@link RoundRectShadow#bounds}.
    * @param shadowRadius The radius, or range, of the shadow.
    * @param shadowSpread Used to compute the shadow's drawing, along with the shadowRadius.
    * @param color        The shadow color.
    */
   public void configure(
           RectF bounds,
           @IntRange(from = 0) int cornerRadius,
           @IntRange(from = 0) int shadowRadius,
           @IntRange(from = 0) int shadowSpread,
           int color) {
      // Keeps the corner stops valid: with shadowRadius <= cornerRadius, gradientStart below stays
      // between 0 and 1.
      if (shadowRadius > cornerRadius) {
         throw new UnsupportedOperationException("Shadow radius must be lower or equal than corner radius.");
      }

      this.bounds.set(bounds);

      this.shadowRadius = shadowRadius;
      this.shadowSpread = shadowSpread;
      this.color = color;
      this.cornerRadius = cornerRadius;

      final int colorRestricted = color;
      final int colorTransparent = ColorUtils.withAlpha(color, 0);

      // Edge gradients run from full colour shadowSpread outside the outline to colorTransparent
      // shadowRadius inside it; the unused axis is fixed at 0.
      topEdge = new LinearGradient(
              0,
              this.bounds.top - shadowSpread,
              0,
              this.bounds.top + shadowRadius,
              this.color,
              colorTransparent,
              Shader.TileMode.CLAMP);

      bottomEdge = new LinearGradient(
              0,
              this.bounds.bottom + shadowSpread,
              0,
              this.bounds.bottom - shadowRadius,
              this.color,
              colorTransparent,
              Shader.TileMode.CLAMP);

      leftEdge = new LinearGradient(
              this.bounds.left - shadowSpread,
              0,
              this.bounds.left + shadowRadius,
              0,
              this.color,
              colorTransparent,
              Shader.TileMode.CLAMP);

      rightEdge = new LinearGradient(
              this.bounds.right + shadowSpread,
              0,
              this.bounds.right - shadowRadius,
              0,
              this.color,
              colorTransparent,
              Shader.TileMode.CLAMP);

      // Corner gradients are centred on each corner arc's centre and reach shadowSpread beyond the
      // arc.
      int gradientSize = cornerRadius + shadowSpread;
      // Transparent up to this fraction of gradientSize and full colour at its end, matching the
      // edges' fade. Example: cornerRadius 12, shadowRadius 8 and shadowSpread 4 give gradientSize
      // 16 and gradientStart 1 - 12/16 = 0.25. That makes it transparent within 4 of the centre,
      // which is 8 inside the arc.
      float gradientStart = 1 - ((shadowRadius + shadowSpread) / (float) gradientSize);

      // Colour order is reversed from the edges because the radius grows outward: transparent
      // nearer the centre, full colour toward and beyond the outline.
      topLeftCorner = new RadialGradient(
              this.bounds.left + cornerRadius,
              this.bounds.top + cornerRadius,
              gradientSize,
              new int[] { colorTransparent, colorRestricted },
              new float[] { gradientStart, 1 },
              Shader.TileMode.CLAMP);

      topRightCorner = new RadialGradient(
              this.bounds.right - cornerRadius,
              this.bounds.top + cornerRadius,
              gradientSize,
              new int[] { colorTransparent, colorRestricted },
              new float[] { gradientStart, 1 },
              Shader.TileMode.CLAMP);

      bottomLeftCorner = new RadialGradient(
              this.bounds.left + cornerRadius,
              this.bounds.bottom - cornerRadius,
              gradientSize,
              new int[] { colorTransparent, colorRestricted },
              new float[] { gradientStart, 1 },
              Shader.TileMode.CLAMP);

      bottomRightCorner = new RadialGradient(
              this.bounds.right - cornerRadius,
              this.bounds.bottom - cornerRadius,
              gradientSize,
              new int[] { colorTransparent, colorRestricted },
              new float[] { gradientStart, 1 },
              Shader.TileMode.CLAMP);

      // Resetting first stops the previous outline from staying in the path when configure runs
      // again.
      clipPath.reset();
      clipPath.addRoundRect(bounds, ArrayUtils.newFloatArray(8, (float) cornerRadius), Path.Direction.CW);
   }
}
