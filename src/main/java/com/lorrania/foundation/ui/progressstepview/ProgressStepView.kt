/*
 * Draws a horizontally scrolling row of steps and highlights one current step, chosen by a 1-based
 * position. Each step is an indicator icon between two line segments, with a title label below it.
 * Titles come from XML attributes or setTitlesList. Each new title list resets the position to 1
 * and rebuilds every step through the component factory. ProgressStepViewIndicator then restyles
 * the steps by reading the same stepHolders list. A position change restyles all steps and, when
 * the row is wider than the view, scrolls to keep the new step in sight; tapping an earlier step's
 * indicator moves back to it and notifies the listener.
 */
package com.lorrania.foundation.ui.progressstepview

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import com.lorrania.foundation.ColorRes2
import com.lorrania.foundation.DimenRes
import com.lorrania.foundation.Styleable

class ProgressStepView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : HorizontalScrollView(context, attrs, defStyle) {

    /**
     * Position from the last setCurrentPosition call, compared with the new one to tell forward
     * from backward moves when scrolling.
     */
    private var previousPosition: Int = 0
    /**
     * 1-based index of the active step: 0 leaves every step inactive, and a value equal to the
     * step count makes the last step active.
     */
    private var currentPosition: Int = 0
    private var maxLabelWidth: Int = 0
    /**
     * Passed by reference to progressStepViewIndicator, so steps appended here are exactly the
     * ones it restyles, in step order.
     */
    private val stepHolders = ArrayList<ProgressStepViewComponents>()
    private val stepLabelTopPadding: Int by lazy {
        resources.getDimension(DimenRes.progressStepLabelTopPadding).toInt()
    }
    private val stepLabelSidesPadding: Int by lazy {
        resources.getDimension(DimenRes.progressStepLabelSidesPadding).toInt()
    }
    private val stepTitleTextSize: Float by lazy {
        resources.getDimension(DimenRes.progressStepTitleTextSize)
    }
    /**
     * One line instance shared by the indicator and the factory, so colors set on it in init apply
     * to lines created later.
     */
    private val progressStepViewLine: ProgressStepViewLine by lazy { ProgressStepViewLine(context) }

    private val progressStepViewIndicator: ProgressStepViewIndicator by lazy {
        ProgressStepViewIndicator(context, stepHolders, progressStepViewLine)
    }
    private val stepHolderHelper: ProgressStepViewComponentFactory by lazy {
        ProgressStepViewComponentFactory(
            progressStepViewLine, progressStepViewIndicator, stepLabelTopPadding
        )
    }
    private var stepTitles: Array<CharSequence> = arrayOf()
    private var indicatorActiveColor: Int = 0
    private var indicatorInactiveColor: Int = 0
    private var lineActiveColor: Int = 0
    private var lineInactiveColor: Int = 0
    private var touchEnabled = true

    private var stepChangedListener: ((position: Int) -> Unit)? = null
    val currentStepPosition: Int
        get() = currentPosition

    /**
     * Holds step containers and line placeholders alternately, so the container of 1-based step p
     * sits at child (p - 1) * 2; three steps give container, line, container, line, container.
     */
    private val stepsRootLayout: LinearLayout by lazy {
        LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.TOP
        }
    }

    init {
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Stretches the row to at least the view's width when the steps are narrower than it.
        isFillViewport = true
        addView(stepsRootLayout)
        attrs?.let {
            val styledAttributes = context.obtainStyledAttributes(
                attrs, Styleable.stepperAttrs, defStyle, 0
            )

            // No steps exist yet, so this only stores the value; setStepsTitlesList then resets
            // the position to 1, and the hasValue block below reapplies the XML value to the built
            // steps.
            setCurrentPosition(styledAttributes.getInt(Styleable.progressStepViewCurrentPosition, 0))

            val stepTitles: Array<CharSequence>? =
                styledAttributes.getTextArray(Styleable.progressStepViewStepsTitles)
            setStepsTitlesList(stepTitles ?: emptyArray())
            if (styledAttributes.hasValue(Styleable.progressStepViewCurrentPosition)) {
                setCurrentStepPosition(
                    styledAttributes.getInt(Styleable.progressStepViewCurrentPosition, 0)
                )
            }

            // A missing color reads as 0, which the indicator treats as "keep the drawable's own
            // colors".
            indicatorActiveColor =
                styledAttributes.getColor(Styleable.progressStepViewIndicatorActiveColor, 0)
            indicatorInactiveColor =
                styledAttributes.getColor(Styleable.progressStepViewIndicatorInactiveColor, 0)
            progressStepViewIndicator.setIndicatorColors(
                indicatorActiveColor, indicatorInactiveColor
            )

            val defaultIndicatorActiveColor =
                ContextCompat.getColor(context, ColorRes2.progressStepLineActive)
            val defaultIndicatorInactiveColor =
                ContextCompat.getColor(context, ColorRes2.progressStepLineInactive)
            // Unlike the indicator colors, the line colors fall back to resource colors when the
            // attributes are absent.
            lineActiveColor =
                styledAttributes.getColor(
                    Styleable.progressStepViewLineActiveColor, defaultIndicatorActiveColor
                )
            lineInactiveColor =
                styledAttributes.getColor(
                    Styleable.progressStepViewLineInactiveColor, defaultIndicatorInactiveColor
                )

            progressStepViewLine.setColors(lineActiveColor, lineInactiveColor)

            styledAttributes.recycle()
        }
    }

    private fun addStepView(stepHolder: ProgressStepViewComponents) {
        // The placeholder is added before the container, which keeps the line/container
        // alternation that the scroll code indexes into.
        stepHolder.placeholderView?.let {
            stepsRootLayout.addView(it)
        }

        stepHolder.label?.let {
            // This runs only after every label has been measured, because mapIndexed finishes
            // before forEach starts, so all labels get the same width: the widest text plus side
            // padding.
            it.width = maxLabelWidth + stepLabelSidesPadding
            it.gravity = Gravity.CENTER
        }

        val stepsContainerLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.TOP
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                addView(stepHolder.leftLineView)
                addView(stepHolder.indicatorView)
                addView(stepHolder.rightLineView)
            })
            stepHolder.label?.let { addView(it) }
        }
        stepsRootLayout.addView(stepsContainerLayout)
        stepHolders.add(stepHolder)
    }

    private fun buildSteps() {
        // An empty list returns early and leaves any existing steps in place. A single title
        // throws. Only two or more titles clear the old steps and rebuild.
        if (stepTitles.isEmpty()) {
            return
        } else if (stepTitles.size < 2) {
            throw IllegalStateException("ProgressStepView needs to have at least two child views, added step(s) now  ${stepTitles.size}")
        }
        stepsRootLayout.removeAllViews()
        stepHolders.clear()
        maxLabelWidth = 0

        val labels = (0 until stepTitles.size).map { currentStepNumber ->
            AppCompatTextView(context).apply {
                text = stepTitles[currentStepNumber]
                setTextSize(TypedValue.COMPLEX_UNIT_PX, stepTitleTextSize)
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
        val stepsCountLessOne = labels.size - 1
        // With currentPosition 2, index 0 is completed, index 1 is active and later indices are
        // neither.
        val currentPositionLessOne = currentPosition - 1

        labels.mapIndexed { index, label ->
            label.measure(SYMBOL_MEASURE_SPEC, SYMBOL_MEASURE_SPEC)
            setMaxLabelWidth(label.measuredWidth)

            val active = currentPositionLessOne == index
            val completed = currentPositionLessOne > index

            stepHolderHelper.createComponents(
                index, stepsCountLessOne, label, active, completed
            ).also { stepHolder ->
                if (index > 0) {
                    // Every step after the first gets a line to its left, which addStepView
                    // inserts between the containers.
                    stepHolder.placeholderView = progressStepViewLine.createLineView()
                }

                // The listener is read at click time, so one set after the titles also applies.
                stepHolder.indicatorView.setOnClickListener { _ ->
                    stepChangedListener?.let { listener ->
                        if (index + 1 < currentStepPosition) {
                            setCurrentStepPosition(index + 1)
                            listener.invoke(currentStepPosition)
                        }
                    }
                }
            }
        }.forEach(::addStepView)
    }

    /**
     * Scrolls to the given position step.
     * In case of horizontal scrolling, on the exact position of the step in progress bar.
     */
    private fun scrollToStep(position: Int) {
        val location = IntArray(2)
        // Reads the container's x position on screen, which changes as the view scrolls.
        stepsRootLayout.getChildAt((position - 1) * 2).getLocationOnScreen(location)
        val childOffset = location[0]
        when {
            (position - 1) * 2 == 0 -> this.smoothScrollTo(0, 0)
            childOffset < 0 -> this.smoothScrollBy(childOffset, 0)
        }
    }

    /**
     * Returns the display width in pixels.
     */
    private fun getScreenWidth(): Int {
        val displayMetrics = DisplayMetrics()
        // From API R onward the context's display is used, and a null display leaves the width at
        // 0. Below R the context is cast to Activity, which throws for any other context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display = context.display
            display?.getRealMetrics(displayMetrics)
        } else {
            val windowManager = (context as Activity).windowManager
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        return displayMetrics.widthPixels
    }

    private fun getStepperViewWidthOnScreen(): Int {
        // Screen width minus the start and end margins; each margin counts as 0 when the layout
        // params carry no margins.
        return getScreenWidth() - ((if (layoutParams is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(layoutParams as ViewGroup.MarginLayoutParams) else 0) + (if (layoutParams is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginEnd(layoutParams as ViewGroup.MarginLayoutParams) else 0))
    }

    /**
     * Ensures that the given step is visible.
     * In case of horizontal scrolling, on the exact position of the step in progress bar.
     * */
    private fun ensureStepVisible(position: Int, difference: Int) {
        val location = IntArray(2)
        stepsRootLayout.getChildAt((position - 1) * 2).getLocationOnScreen(location)
        // The step's screen x plus one step width. With width 1000, x 900 and difference 200, the
        // offset is 1100, so the view scrolls right by 100.
        val childOffset = location[0] + difference
        val stepperViewOpenEdge = width

        if (childOffset > stepperViewOpenEdge) {
            this.smoothScrollBy(childOffset - stepperViewOpenEdge, 0)
        }
    }

    private fun setCurrentPosition(value: Int) {
        currentPosition = value
        progressStepViewIndicator.updateStepStates(currentPosition)
        // Scrolling is considered only once steps are built. The indicator update above still runs
        // with an empty list.
        if (stepsRootLayout.childCount > 0) {
            if (currentPosition > 0) {
                // The right edge of child currentPosition minus the left edge of the child before
                // it. For position 2 this spans the line before step 2 plus step 2's container,
                // i.e. about one step's width.
                val widthOfBullet =
                    stepsRootLayout.getChildAt(currentPosition).right - stepsRootLayout.getChildAt(
                        currentPosition - 1
                    ).left

                // Scrolls only when the estimated row width (step count times one step width)
                // exceeds the view.
                if (width < stepTitles.size * widthOfBullet) {
                    when {
                        // Moving forward brings the following step into view; moving back to
                        // position 2 or more scrolls to the step before the new one.
                        1 <= currentPosition && currentPosition < stepTitles.size && currentPosition > previousPosition -> ensureStepVisible(
                            currentPosition + 1, widthOfBullet
                        )

                        currentPosition >= 2 && previousPosition > currentPosition -> scrollToStep(
                            currentPosition - 1
                        )
                    }
                }
            }
        }
        // Stored after any scroll, so the next call compares against this value.
        previousPosition = value
    }

    private fun setMaxLabelWidth(value: Int) {
        // Only grows within a build; buildSteps resets it before measuring.
        maxLabelWidth = maxOf(maxLabelWidth, value)
    }

    /**
     * Set the text labels
     *
     * @param stepsTitlesArray list of text labels
     */
    private fun setStepsTitlesList(stepsTitlesArray: Array<CharSequence>) {
        this.stepTitles = stepsTitlesArray
        // The position resets to 1 so the first step starts active. This call restyles the old
        // holders, so the updateStepStates call after buildSteps is what styles the new ones.
        setCurrentPosition(1)
        buildSteps()
        progressStepViewIndicator.updateStepStates(currentPosition)
    }

    /**
     * Set position of current step
     * @param value new position of step [0 - stepsCount]
     */
    fun setCurrentStepPosition(value: Int) {
        // Values outside 0 to the step count are silently ignored. The listener is not called from
        // here.
        if (0 <= value && value <= stepTitles.size) {
            setCurrentPosition(value)
        }
    }

    /**
     * Set the text labels
     *
     * @param titlesList list of text labels
     */
    fun setTitlesList(titlesList: List<String>) {
        setStepsTitlesList(titlesList.toTypedArray<CharSequence>())
    }

    /**
     * The listener is read when a tap happens, so it can be set or replaced at any time.
     */
    fun setonStepChangedListener(listener: ((position: Int) -> Unit)?) {
        stepChangedListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // While touchEnabled is false, the view neither intercepts nor handles touches, so it
        // cannot be scrolled by hand.
        return if (touchEnabled) {
            return super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (touchEnabled) {
            // A click is reported on ACTION_UP, and the event still goes to HorizontalScrollView
            // for scrolling.
            if (ev?.actionMasked == MotionEvent.ACTION_UP) performClick()
            super.onTouchEvent(ev)
        } else false
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    companion object {
        /**
         * Used for both dimensions, so each label reports its natural text size with no bound.
         */
        private const val SYMBOL_MEASURE_SPEC =
            MeasureSpec.UNSPECIFIED
    }
}
