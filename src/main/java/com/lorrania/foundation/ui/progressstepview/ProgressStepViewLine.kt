package com.lorrania.foundation.ui.progressstepview

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import com.lorrania.foundation.DimenRes

/**
 * Helper class to generate line and space views
 */
internal class ProgressStepViewLine(val context: Context) {

    /**
     * Both colors stay 0 until setColors runs, so line views created before that get color 0 as
     * their background.
     */
    private var activeColor :Int = 0
    private var inactiveColor :Int = 0

    /**
     * Each dimension is read once on first use and then cached; getDimension returns pixels, which
     * toInt truncates.
     */
    private val spaceWidth: Int by lazy {
        context.resources.getDimension(DimenRes.progressStepSpaceWidth).toInt()
    }
    private val lineWidth: Int by lazy {
        context.resources.getDimension(DimenRes.progressStepLineWidth).toInt()
    }
    private val topMargin: Int by lazy {
        context.resources.getDimension(DimenRes.progressStepLineTopMargin).toInt()
    }
    private val lineHeight: Int by lazy {
        context.resources.getDimension(DimenRes.progressStepLineHeight).toInt()
    }

    /**
     * Change [lineView] background based on [active] flag
     */
    fun applyBackground(lineView: View, active:Boolean = false){
        // Space draws nothing, so only plain line views are colored.
        if (lineView !is Space)
            lineView.setBackgroundColor(
                if (active) activeColor
                else inactiveColor
            )
    }

    /**
     * Create line [View] based on given parameters
     *
     * @return [View]
     */
    fun createLineView() : View {
        val view = View(context)
        // Weight 1 shares the row's leftover width equally among all lines and spaces.
        val params = LinearLayout.LayoutParams(lineWidth, lineHeight, 1f)
        // This is the same top margin as in createSpaceView, so lines and spaces stay aligned.
        params.setMargins(0, topMargin, 0, 0)
        view.layoutParams = params
        // New lines start inactive. Call applyBackground with active = true to highlight one.
        applyBackground(view)
        return view
    }

    /**
     * Create [Space] based on given parameters
     *
     * @return [Space]
     */
    fun createSpaceView(): Space {
        val space = Space(context)
        val params = LinearLayout.LayoutParams(spaceWidth, lineHeight, 1f)
        params.setMargins(0, topMargin, 0, 0)
        space.layoutParams = params
        return space
    }

    /**
     * Save active and inactive colors used for the line background.
     * Should be called before creating any components
     */
    fun setColors(activeColor: Int, inactiveColor: Int ){
        this.activeColor = activeColor
        this.inactiveColor = inactiveColor
    }

}
