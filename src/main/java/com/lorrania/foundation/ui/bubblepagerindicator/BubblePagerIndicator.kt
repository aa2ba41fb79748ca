package com.lorrania.foundation.ui.bubblepagerindicator

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

abstract class BubblePagerIndicator @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributes, defStyleAttr) {

    /**
     * Indicates that the pager is in the middle of a drag.
     */
    var dragging = false

    /**
     * Current page of this indicator.
     */
    internal var currentPage = 0

    internal var viewPagerAdapter: BubblePagerItem<*>? = null
        set(value) {

        }

    abstract val count: Int

    internal var lastMotionX: Float = -1f
        private set

    internal var activePointerId: Int = INVALID_POINTER
        private set

    /**
     * Determines the amount of pixels that the touch pointer must move to be seen as a drag.
     */
    private val touchSlop : Int

    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledPagingTouchSlop
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return super.onTouchEvent(ev)
    }

    companion object{
        const val INVALID_POINTER = -1
    }
}
