/*
 * Turns a two-child FrameLayout into a collapsible section. The first child, an AppCompatTextView
 * with an ID, is moved into a generated RelativeLayout row with a rotating indicator icon. The
 * second child is pushed below that row and shown or hidden by changing its layout height. setup()
 * does this rewiring after inflation and again whenever a styling property is set. expand() and
 * collapse() resize the content and report state through ExpandingListener, using a height taken
 * from a direct measure of the content.
 */
package com.lorrania.purchase.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.lorrania.purchase.DrawableIds
import com.lorrania.purchase.StyleableRes
import com.lorrania.purchase.extensions.dpToPx
import kotlin.properties.Delegates

class ExpandableLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    /**
     * Cached on the first successful setup(); later calls reuse it even though it has moved from
     * this layout into headerLayout.
     */
    internal var headerView: AppCompatTextView? = null
        private set
    internal var expandableView: View? = null
        private set

    /**
     * Natural height of the content; measureExpandableView() refreshes it before each expand, and
     * collapse animations start from the last stored value.
     */
    private var expandedHeight: Int = 0
    var expandingListener: ExpandingListener? = null
    /**
     * Each styling setter reruns setup(); while the constructor runs there are no children yet, so
     * those calls return at once.
     */
    var headerText: String? = null
        set(value) {
            field = value
            setup()
        }
    var animateExpand = false
        set(value) {
            field = value
            setup()
        }

    var expandIndicator: Drawable? = null
        set(value) {
            field = value
            setup()
        }

    var expandIndicatorColor: Int = Color.BLACK
        set(value) {
            field = value
            setup()
        }

    var expandIndicatorPaddingLeft = 0
        set(value) {
            field = value
            setup()
        }

    var expandIndicatorPaddingRight = 0
        set(value) {
            field = value
            setup()
        }

    internal val headerLayout = RelativeLayout(context)
    internal val expandIcon = AppCompatImageView(context)
    /**
     * Delegates.observable runs the callback on every assignment, even one that does not change
     * the value, so the listener hears each completed expand or collapse; in animated mode that is
     * only when the animation ends.
     */
    private var isExpanded by Delegates.observable(false) { _, _, newValue ->
        if (newValue) {
            expandingListener?.onExpand()
        } else {
            expandingListener?.onCollapse()
        }

    }
    private val iconSize by lazy { dpToPx(24f) }
    /**
     * Fixed height of the header row, and also the top margin that keeps the content below it.
     */
    private val collapsedHeight by lazy { dpToPx(48f) }

    init {
        attributeSet?.let {
            context.obtainStyledAttributes(
                attributeSet,
                StyleableRes.ExpandableLayout,
                defStyle,
                0
            ).apply {
                animateExpand =
                    getBoolean(StyleableRes.ExpandableLayoutAnimateExpand, false)
                expandIndicator = getDrawable(StyleableRes.ExpandableLayoutExpandIndicator)
                expandIndicatorColor = getColor(
                    StyleableRes.ExpandableLayoutExpandIndicatorColor,
                    Color.BLACK
                )
                expandIndicatorPaddingLeft =
                    getDimensionPixelSize(StyleableRes.ExpandableLayoutExpandIndicatorPaddingLeft, 0)
                expandIndicatorPaddingRight =
                    getDimensionPixelSize(StyleableRes.ExpandableLayoutExpandIndicatorPaddingRight, 0)
            }.recycle()
        }
    }

    private fun measureExpandableView() {
        expandableView?.run {
            // Width is bounded by the display width (0 if no WindowManager is available) and
            // height is unspecified, so measuredHeight is the content's full natural height even
            // while its layout height is 0.
            val display =
                (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay
            val displayWidth = Point()
            display?.getSize(displayWidth)
            measure(
                MeasureSpec.makeMeasureSpec(displayWidth.x, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            expandedHeight = measuredHeight
        }
    }

    private fun setupHeader() {
        // Clearing first lets setup() run repeatedly without adding the header text or icon twice.
        headerLayout.removeAllViews()
        headerLayout.layoutParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, collapsedHeight)
        val h = headerView!!

        with(h) {
            text = if (headerText?.isBlank() == true) null else headerText
            val textParams =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    // -1 is RelativeLayout.TRUE, the value a verb rule needs to take effect.
                    addRule(RelativeLayout.ALIGN_PARENT_START, -1)
                }
            h.layoutParams = textParams
            headerLayout.addView(h)
        }

        with(expandIcon) {
            setImageDrawable(expandIndicator.run {
                (this ?: ContextCompat.getDrawable(context, DrawableIds.firstDrawableResId))?.also {
                    DrawableCompat.setTint(it, expandIndicatorColor)
                }
            })
            val lp = RelativeLayout.LayoutParams(iconSize, iconSize).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                //Icon is placed after the end of the header text view
                addRule(RelativeLayout.RIGHT_OF, h.id)
                // Both rules refer to the header's ID, which is why setup() rejects a header
                // without a positive ID.
                addRule(RelativeLayout.END_OF, h.id)
                marginStart = expandIndicatorPaddingLeft
                marginEnd = expandIndicatorPaddingRight
            }
            layoutParams = lp
            headerLayout.addView(this)
        }
        headerLayout.setOnClickListener {
            if (isExpanded)
                collapse()
            else
                expand()
        }

        if (indexOfChild(headerLayout) == -1)
            addView(headerLayout)
    }

    private fun setupExpandableView() {
        // Measuring before the params are set makes expandedHeight ready for the first expand.
        measureExpandableView()
        updateExpandableLayoutParams()
        expandableView?.setOnClickListener {
            collapse()
        }
    }

    private fun updateExpandableLayoutParams() {
        expandableView?.let {
            // The cast expects FrameLayout params on the content. A top margin of collapsedHeight
            // places the content under the header, and while collapsed its height is forced to 0,
            // hiding it.
            val lp = (it.layoutParams as LayoutParams).apply {
                setMargins(0, collapsedHeight, 0, 0)
                if (!isExpanded) {
                    height = 0
                }
            }
            it.layoutParams = lp
        }
    }

    fun setup() {
        if (childCount == 0) return
        // Exactly two children are required: the header text first, the content second.
        if (childCount != 2) throw IllegalStateException("ExpandableView need to have two child views" + childCount)
        headerView = headerView ?: getChildAt(0) as? AppCompatTextView
        expandableView = expandableView ?: getChildAt(1)

        headerView ?: throw  IllegalStateException("Add a HeaderView to your ExpandableView")
        if (headerView!!.id <= 0) {
            throw IllegalStateException(" Add a valid to ID to header view")
        }
        expandableView
            ?: throw  IllegalStateException("Add a ContentView to your ExpandableView")
        // Detaches the header so setupHeader() can put it inside headerLayout; on later runs it is
        // no longer a direct child and this does nothing.
        removeView(headerView)
        setupHeader()
        setupExpandableView()
    }

    fun expand() {
        // Re-measuring here picks up content changes made since setup.
        measureExpandableView()
        if (animateExpand) {
            expandIcon.apply {
                // The icon turns to 180° over 200 ms while animateExpand() grows the content;
                // isExpanded flips only when that animation ends, so a header click mid-animation
                // still sees the old state.
                animate().rotation(180f).duration = 200L
            }
            animateExpand()
        } else {
            expandIcon.apply {
                rotation = 180f
            }
            expandableView?.layoutParams = expandableView?.layoutParams.apply {
                this?.height = expandedHeight
            }
            isExpanded = true
        }
    }

    fun collapse() {
        // Collapse does not re-measure; it shrinks from the last expandedHeight.
        if (animateExpand) {
            expandIcon.apply {
                animate().rotation(0f).duration = 200L
            }
            animateCollapse()
        } else {
            expandIcon.apply {
                rotation = 0f
            }
            expandableView?.layoutParams = expandableView?.layoutParams.apply {
                this?.height = 0
            }
            isExpanded = false
        }
    }

    fun animateCollapse() {
        // Each frame writes the animated height back into the layout params, for example 300 px
        // down to 0 over 200 ms; onAnimationEnd then sets isExpanded to false, which calls
        // onCollapse().
        ValueAnimator.ofInt(expandedHeight, 0).run {
            duration = 200L
            addUpdateListener {
                val `val` = it.animatedValue as Int
                expandableView?.layoutParams = expandableView?.layoutParams.apply {
                    this?.height = `val`
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    isExpanded = false
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {

                }

            })
            start()
        }
    }

    fun animateExpand() {
        // Mirror of animateCollapse(): height rises from 0 to expandedHeight, and isExpanded
        // becomes true only in onAnimationEnd, which calls onExpand().
        ValueAnimator.ofInt(0, expandedHeight).run {
            duration = 200L
            addUpdateListener {
                val `val` = it.animatedValue as Int

                expandableView?.layoutParams =
                    expandableView?.layoutParams.apply { this?.height = `val` }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {
                    isExpanded = true
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }


            })
            start()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children exist only after inflation, so this is the first point where setup() can do its
        // work.
        setup()
    }

    /**
     * Called each time isExpanded is assigned, after the height change has finished.
     */
    interface ExpandingListener {
        fun onExpand()
        fun onCollapse()
    }
}
