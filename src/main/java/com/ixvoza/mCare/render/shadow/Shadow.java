/*
 * Base of the shadows: draw renders at the origin by calling the subclass's drawAt with a zero
 * offset.
 */
package com.ixvoza.mCare.render.shadow;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

public abstract class Shadow {
   protected boolean clipOut = false;

   Shadow() {
      super();
   }

   public final void draw(@NonNull Canvas canvas) {
      drawAt(canvas, 0, 0);
   }

   public abstract void drawAt(@NonNull Canvas canvas, float x, float y);
}
