/*
 * Draws a rectangular shadow as nine pieces: a solid fill over an inner rectangle, plus four edge
 * strips and four corner squares that fade from the shadow colour to shadowEnd. configure runs
 * from the constructor and can run again. It insets the given bounds by shadowRadius, sets the
 * fade width to shadowSize + shadowRadius, and builds the eight gradients at offset zero. drawAt
 * shifts every piece and every gradient by the same (x, y), so one configured shadow can be drawn
 * at several positions.
 */
package com.ixvoza.mCare.render.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.ixvoza.mCare.utils.ColorUtils;

class RectShadow extends Shadow {
   /**
    * Shared by all nine pieces; drawAt switches its shader before drawing each one.
    */
   private Paint paint = new Paint();

   private LinearGradient topGradient;
   private LinearGradient bottomGradient;
   private LinearGradient leftGradient;
   private LinearGradient rightGradient;

   private RadialGradient topLeftGradient;
   private RadialGradient topRightGradient;
   private RadialGradient bottomLeftGradient;
   private RadialGradient bottomRightGradient;

   private int shadowColor;
   /**
    * Total fade width: configure stores shadowSize + shadowRadius here, not the bare shadowSize
    * argument.
    */
   private int shadowSize;
   /**
    * Reused on every draw to carry the (x, y) translation into the gradients.
    */
   private Matrix matrix;
   /**
    * Inner solid rectangle: the configured bounds inset by shadowRadius on every side.
    */
   private RectF bounds;

   /**
    * See {@link Shadow#Shadow()}
    *
    * @param bounds       See {@link #configure(RectF, int, int, int)}
    * @param shadowSize       See {@link #configure(RectF, int, int, int)}
    * @param shadowRadius See {@link #configure(RectF, int, int, int)}
    * @param shadowColor  See {@link #configure(RectF, int, int, int)}
    */
   RectShadow(RectF bounds, int shadowSize, @IntRange(from = 0) int shadowRadius, int shadowColor) {
      super();
      this.bounds = new RectF(bounds);
      this.matrix = new Matrix();

      configure(bounds, shadowSize, shadowRadius, shadowColor);
   }

   @Override public void drawAt(@NonNull Canvas canvas, float x, float y) {
      // Clears the shader left from the previous draw's last corner, so the centre is filled with
      // the plain colour.
      paint.setShader(null);
      paint.setColor(shadowColor);
      canvas.drawRect(bounds.left + x, bounds.top + y, bounds.right + x, bounds.bottom + y, paint);

      // setTranslate replaces the old translation, so offsets from earlier draws do not add up. It
      // moves the gradients, built for offset zero, along with the shifted pieces.
      matrix.setTranslate(x, y);

      topGradient.setLocalMatrix(matrix);
      bottomGradient.setLocalMatrix(matrix);
      leftGradient.setLocalMatrix(matrix);
      rightGradient.setLocalMatrix(matrix);
      topLeftGradient.setLocalMatrix(matrix);
      topRightGradient.setLocalMatrix(matrix);
      bottomLeftGradient.setLocalMatrix(matrix);
      bottomRightGradient.setLocalMatrix(matrix);

      // Top
      paint.setShader(topGradient);
      // Strip above the inner rectangle, shadowSize tall; with the configure example it spans y =
      // -4 to 6.
      canvas.drawRect(
              bounds.left + x,
              bounds.top - shadowSize + y,
              bounds.right + x,
              bounds.top + y,
              paint);
      // Bottom
      paint.setShader(bottomGradient);
      canvas.drawRect(
              bounds.left + x,
              bounds.bottom + y,
              bounds.right + x,
              bounds.bottom + shadowSize + y,
              paint);

      // Left
      paint.setShader(leftGradient);
      canvas.drawRect(
              bounds.left - shadowSize + x,
              bounds.top + y,
              bounds.left + x,
              bounds.bottom + y,
              paint);

      // Right
      paint.setShader(rightGradient);
      canvas.drawRect(
              bounds.right + x,
              bounds.top + y,
              bounds.right + shadowSize + x,
              bounds.bottom + y,
              paint);

      // Top left
      paint.setShader(topLeftGradient);
      // Corner square of side shadowSize. Its radial gradient is centred on the inner corner, so
      // points farther than shadowSize from it, such as the square's outer corner, get the clamped
      // end colour.
      canvas.drawRect(
              bounds.left - shadowSize + x,
              bounds.top - shadowSize + y,
              bounds.left + x,
              bounds.top + y,
              paint);

      // Top right
      paint.setShader(topRightGradient);
      canvas.drawRect(
              bounds.right + x,
              bounds.top - shadowSize + y,
              bounds.right + shadowSize + x,
              bounds.top + y,
              paint);

      // Bottom left
      paint.setShader(bottomLeftGradient);
      canvas.drawRect(
              bounds.left - shadowSize + x,
              bounds.bottom + y,
              bounds.left + x,
              bounds.bottom + shadowSize + y,
              paint);

      // Bottom right
      paint.setShader(bottomRightGradient);
      canvas.drawRect(
              bounds.right + x,
              bounds.bottom + y,
              bounds.right + shadowSize + x,
              bounds.bottom + shadowSize + y,
              paint);
   }

   /**
    * Configure this {@link RectShadow}.
    *
    * @param bounds       The shadow bounds.
    * @param shadowSize       The shadow size, used to compute the drawing of the bounds.
    * @param shadowRadius The shadow radius, or range, which covers the shadow size.
    * @param shadowColor  The shadow color.
    */
   public void configure(
           RectF bounds, int shadowSize, @IntRange(from = 0) int shadowRadius, int shadowColor) {
      this.bounds.set(bounds);
      // Example: bounds (0, 0, 100, 50) with shadowSize 4 and shadowRadius 6 give inner bounds (6,
      // 6, 94, 44) and a fade 10 wide. The shadow's outer edge therefore lies 4 beyond the given
      // bounds.
      this.shadowSize = shadowSize + shadowRadius;
      this.bounds.inset(shadowRadius, shadowRadius);
      this.shadowColor = shadowColor;

      // End colour of every gradient.
      final int shadowEnd = ColorUtils.withAlpha(shadowColor, 0);

      // Runs from full colour at the inner top edge to shadowEnd shadowSize above it. CLAMP holds
      // the end colours beyond both ends; x is 0 at both ends, so the gradient varies only along
      // y.
      topGradient = new LinearGradient(
              0,
              this.bounds.top,
              0,
              this.bounds.top - this.shadowSize,
              this.shadowColor,
              shadowEnd,
              Shader.TileMode.CLAMP);

      bottomGradient = new LinearGradient(
              0,
              this.bounds.bottom,
              0,
              this.bounds.bottom + this.shadowSize,
              this.shadowColor,
              shadowEnd,
              Shader.TileMode.CLAMP);

      leftGradient = new LinearGradient(
              this.bounds.left,
              0,
              this.bounds.left - this.shadowSize,
              0,
              this.shadowColor,
              shadowEnd,
              Shader.TileMode.CLAMP);

      rightGradient = new LinearGradient(
              this.bounds.right,
              0,
              this.bounds.right + this.shadowSize,
              0,
              this.shadowColor,
              shadowEnd,
              Shader.TileMode.CLAMP);

      // Corner gradients are centred on the inner corners with radius shadowSize, matching the
      // edge strips' fade width so corners and edges meet.
      topLeftGradient = new RadialGradient(
              this.bounds.left,
              this.bounds.top,
              this.shadowSize,
              this.shadowColor,
              shadowEnd,
              Shader.TileMode.CLAMP);

      topRightGradient = new RadialGradient(
              this.bounds.right,
              this.bounds.top,
              this.shadowSize,
              this.shadowColor,
              shadowEnd,
              Shader.TileMode.CLAMP);

      bottomLeftGradient = new RadialGradient(
              this.bounds.left,
              this.bounds.bottom,
              this.shadowSize,
              this.shadowColor,
              shadowEnd,
              Shader.TileMode.CLAMP);

      bottomRightGradient = new RadialGradient(
              this.bounds.right,
              this.bounds.bottom,
              this.shadowSize,
              this.shadowColor,
              shadowEnd,
              Shader.TileMode.CLAMP);
   }
}
