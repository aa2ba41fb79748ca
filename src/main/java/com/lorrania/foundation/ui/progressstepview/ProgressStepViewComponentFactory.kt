/*
 * Builds the views for one step of a horizontal progress indicator: a styled label, an indicator
 * icon from ProgressStepViewIndicator, and left and right connector views from
 * ProgressStepViewLine, all returned together in one ProgressStepViewComponents.
 */
package com.lorrania.foundation.ui.progressstepview

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView

/**
 * Helper class to create [ProgressStepViewComponents]
 */
internal class ProgressStepViewComponentFactory(
    private val progressStepViewLine: ProgressStepViewLine,
    private val progressStepViewIndicator: ProgressStepViewIndicator,
    private val topPadding: Int
    ) {

    /**
     * Create [ProgressStepViewComponents] for a given [index].
     * Also stylizes [label] based on [selected] and [enabled] flag.
     */
    fun createComponents(index: Int, lastIndex: Int, label: AppCompatTextView, selected: Boolean, enabled: Boolean): ProgressStepViewComponents {
        val components = ProgressStepViewComponents()
        val labelParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        label.layoutParams = labelParams
        label.setPadding(0, topPadding, 0, 0)
        progressStepViewIndicator.styleLabel(label, selected, enabled)
        components.label = label
        components.indicatorView = progressStepViewIndicator.createIcon()

        // Branches are checked in order, so index 0 gets a space on its left and a line on its
        // right even when lastIndex is also 0. The last step mirrors this, and every step in
        // between gets lines on both sides, so neighbouring steps join into one track.
        when (index) {
            0 -> { // First
                components.leftLineView = progressStepViewLine.createSpaceView()
                components.rightLineView = progressStepViewLine.createLineView()
            } lastIndex -> { // Last
                components.leftLineView = progressStepViewLine.createLineView()
                components.rightLineView = progressStepViewLine.createSpaceView()
            } else -> {
                components.leftLineView = progressStepViewLine.createLineView()
                components.rightLineView = progressStepViewLine.createLineView()
            }
        }

        return components
    }

}
