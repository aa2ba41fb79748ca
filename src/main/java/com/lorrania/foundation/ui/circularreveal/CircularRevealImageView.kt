/*
 * An image view that draws a circle of the given radius, centred in the view, over its image
 * whenever revealed is set. The circle uses XOR compositing.
 */
package com.lorrania.foundation.ui.circularreveal

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class CircularRevealImageView(context: Context, attr: AttributeSet?) :
    AppCompatImageView(context, attr) {

    private var radius = 0f
    private var revealed = false
    private var animator: ValueAnimator? = null
    private val paint = Paint().apply {
        // XOR clears pixels where the circle overlaps image content already drawn.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
    }

    init {
        // A hardware layer gives the view its own buffer, so XOR clears only this view's pixels
        // and not what lies behind it.
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Dropping listeners here stops the animator from calling back into a detached view.
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (revealed) {
            canvas.drawCircle(width / 2f, height / 2f, radius, paint)
        }
    }
}
