package com.ixvoza.mCare.ui.drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The hint arrow drawables, as the factory makes them by name, draw their arrow where their name says. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HintArrowDrawableTest {

    @Test
    public void theBottomRightArrowIsDrawnAtTheBottomRight() {
        MCareDrawable drawable = MCareDrawableFactory.getDrawable(RuntimeEnvironment.getApplication(), "EditTextHintArrowBottomRightDrawable");
        Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 200, 60);
        drawable.draw(new Canvas(bitmap));
        // the body ends 8 dp (the arrow's height) above the bottom; the arrow is centred 16 dp in from its side
        assertNotEquals(0, Color.alpha(bitmap.getPixel(200 - 16, 55)));
        assertEquals(0, Color.alpha(bitmap.getPixel(16, 55)));
    }
}
