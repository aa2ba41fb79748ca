/*
 * Sets the look of each step: icon drawable, tint and padding, label color and font, and the color
 * and margins of the lines. It receives the same stepHolders list that ProgressStepView fills, so
 * updateStepStates restyles whatever steps exist, in order. createIcon and styleLabel serve while
 * steps are built. Colors passed to setIndicatorColors take effect on the next applyIconState
 * call.
 */
package com.lorrania.foundation.ui.progressstepview

import android.content.Context
import android.content.res.ColorStateList
import android.widget.LinearLayout
import android.widget.Space
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.lorrania.foundation.ColorRes2
import com.lorrania.foundation.DimenRes
import com.lorrania.foundation.DrawableIds
import com.lorrania.foundation.ViewIds

class ProgressStepViewIndicator internal constructor(
    val context: Context,
    private val stepHolders: ArrayList<ProgressStepViewComponents>,
    private val progressStepViewLine: ProgressStepViewLine
) {
    private var activeColor = 0
    private var inactiveColor = 0
    private val iconPadding: Int by lazy { context.resources.getDimension(DimenRes.progressStepIconPadding).toInt() }
    private val iconSize: Int by lazy { context.resources.getDimension(DimenRes.progressStepIconSize).toInt() }
    private val labelSidesPadding: Int by lazy { context.resources.getDimension(DimenRes.progressStepIndicatorLabelPadding).toInt() }

    /**
     * An active icon fills its iconSize box. Completed and inactive icons get iconPadding at the
     * top and bottom, so they draw smaller inside the same box.
     */
    private fun applyIconState(view: AppCompatImageView, active: Boolean, completed: Boolean) {
        when {
            active -> {
                view.setImageResource(DrawableIds.progressStepIconActive)
                // Tinting is skipped when the color is 0, so 0 cannot request a transparent tint.
                if (activeColor != 0) tintIcon(view, activeColor)
            }

            completed -> {
                view.setImageResource(DrawableIds.progressStepIconCompleted)
                if (activeColor != 0) tintIcon(view, activeColor)
            }

            else -> {
                view.setImageResource(DrawableIds.progressStepIconInactive)
                if (inactiveColor != 0) tintIcon(view, inactiveColor)
            }
        }
        if (active) {
            view.setPadding(0, 0, 0, 0)
        } else view.setPadding(0, iconPadding, 0, iconPadding)
    }

    private fun tintIcon(view: AppCompatImageView, color: Int) {
        view.imageTintList =
            ColorStateList.valueOf(color)
    }

    fun styleLabel(labelView: AppCompatTextView, active: Boolean, completed: Boolean) {
        // Completed labels share the active color, but only the active label gets the active font.
        labelView.setTextColor(
            ContextCompat.getColor(
                context, if (active || completed) ColorRes2.progressStepLabelActive else ColorRes2.progressStepLabelInactive
            )
        )
        labelView.typeface =
            ResourcesCompat.getFont(context, if (active) ViewIds.activeLabelFont else ViewIds.defaultLabelFont)
    }

    fun createIcon(): AppCompatImageView {
        return AppCompatImageView(context).apply {
            // New icons start in the inactive look; updateStepStates sets their real state
            // afterwards.
            layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
            applyIconState(this, false, false)
        }
    }

    fun setIndicatorColors(active: Int, inactive: Int) {
        activeColor = active
        inactiveColor = inactive
    }

    /**
     * method sets the state of the bullet and its colour
     */
    fun updateStepStates(currentPosition: Int) {
        var isCurrentStepCompleted: Boolean
        var isCurrentStepActive: Boolean
        // With position 3 and five steps, indices 0 and 1 are completed, index 2 is active, and
        // indices 3 and 4 are inactive.
        val currentStepNumberLessOne = currentPosition - 1
        stepHolders.forEachIndexed { index, stepHolder ->
            isCurrentStepActive = currentStepNumberLessOne == index
            isCurrentStepCompleted = currentStepNumberLessOne > index
            applyIconState(stepHolder.indicatorView, isCurrentStepActive, isCurrentStepCompleted)
            stepHolder.label?.let { label ->
                styleLabel(label, isCurrentStepActive, isCurrentStepCompleted)
                // Negative side padding lets the text reach past the label's sides.
                label.setPadding(-labelSidesPadding, label.paddingTop, -labelSidesPadding, 0)
            }
            // Space views are skipped. The right line is colored only for a completed step, so the
            // active step's line toward the next step stays inactive.
            stepHolder.rightLineView.takeIf { it !is Space }?.let { view ->
                progressStepViewLine.applyBackground(view, isCurrentStepCompleted)
                (view.layoutParams as LinearLayout.LayoutParams).leftMargin =
                    if (isCurrentStepActive) 0 else -iconPadding
            }
            stepHolder.leftLineView.takeIf { it !is Space }?.let { view ->
                progressStepViewLine.applyBackground(
                    view,
                    isCurrentStepActive || isCurrentStepCompleted
                )
                (view.layoutParams as LinearLayout.LayoutParams).rightMargin =
                    if (isCurrentStepActive) 0 else -iconPadding
            }
            // A null placeholder, as on the first step, or a Space is skipped. Otherwise the line
            // before a step is colored once that step is active or completed.
            stepHolder.placeholderView.takeIf { it !is Space }?.let { view ->
                progressStepViewLine.applyBackground(
                    view,
                    isCurrentStepActive || isCurrentStepCompleted
                )
            }
        }
    }
}
