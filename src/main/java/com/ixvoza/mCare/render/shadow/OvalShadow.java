package com.ixvoza.mCare.render.shadow;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.ixvoza.mCare.utils.ColorUtils;

class OvalShadow extends Shadow {
   private Paint paint = new Paint();
   private RectF bounds = new RectF();
   private RectF shadowBounds = new RectF();

   private RadialGradient gradient;
   private Matrix matrix;

   private float offset;
   private float radius;
   private int color;

   /**
    * See {@link Shadow#Shadow()}
    *
    * @param bounds       See {@link #configure(RectF, int, int, int)}
    * @param shadowSize   See {@link #configure(RectF, int, int, int)}
    * @param shadowRadius See {@link #configure(RectF, int, int, int)}
    * @param shadowColor  See {@link #configure(RectF, int, int, int)}
    */
   OvalShadow(RectF bounds, int shadowSize, @IntRange(from = 0) int shadowRadius, int shadowColor) {
      super();
      this.matrix = new Matrix();
      configure(bounds, shadowSize, shadowRadius, shadowColor);
   }

   @Override public void drawAt(@NonNull Canvas canvas, float x, float y) {
      matrix.setTranslate(x, y);
      gradient.setLocalMatrix(matrix);

      shadowBounds.set(bounds);
      // The oval grows by shadowSize + shadowRadius on every side.
      shadowBounds.inset(-offset, -offset);
      shadowBounds.offset(x, y);

      paint.setColor(color);
      paint.setShader(gradient);
      canvas.drawOval(shadowBounds, paint);
   }

   /**
    * Configure this {@link OvalShadow}.
    *
    * @param bounds       The shadow bounds, of which the smallest side will define the oval's diameter.
    * @param shadowSize   The shadow size, used to compute the drawing of the bounds.
    * @param shadowRadius The shadow radius, or range, which covers the shadow size.
    * @param shadowColor  The shadow color.
    */
   public void configure(
           RectF bounds, int shadowSize, @IntRange(from = 0) int shadowRadius, int shadowColor) {
      this.bounds.set(bounds);
      this.bounds.inset(shadowRadius, shadowRadius);
      this.offset = shadowSize + shadowRadius;
      // Uses the caller's bounds, not the inset ones. Example: 100 x 60 bounds, shadowSize 4 and
      // shadowRadius 6 give radius 34, inset bounds 88 x 48 and a middle stop of 24 / 34, about
      // 0.71.
      this.radius = shadowSize + Math.min(bounds.width(), bounds.height()) / 2;
      this.color = shadowColor;

      int transColor = ColorUtils.withAlpha(shadowColor, 0);

      gradient = new RadialGradient(
              this.bounds.centerX(),
              this.bounds.centerY(),
              Math.abs(radius),
              new int[] { this.color, this.color, transColor },
              new float[] {
                      0,
                      (Math.min(this.bounds.width(), this.bounds.height()) / 2f) / radius,
                      1
              },
              Shader.TileMode.CLAMP);
   }
}
