/*
 * Lists the states of a vertical step, each with indicator and line drawables, a label colour, a
 * visibility and a font style for binding the step's view.
 */
package com.lorrania.foundation.ui.progressstepview.vertical

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.lorrania.foundation.ColorRes2
import com.lorrania.foundation.DrawableIds

enum class ProgressStepStatus(
    order: Int,
    @DrawableRes val indicatorRes: Int,
    @DrawableRes val lineRes: Int,
    @ColorRes val colorRes: Int,
    val visibility: Int,
    val fontStyle: String = "default",
) {
    /**
     * Only SELECTED is VISIBLE and bold; SKIPPED shares PENDING's drawables and colour but stays a
     * separate value that ProgressStepsViewModel lets the user return to.
     */
    PENDING(1, DrawableIds.stepIndicatorPending, DrawableIds.stepLinePending, ColorRes2.stepDefaultColor, View.GONE),
    SELECTED(
        2,
        DrawableIds.stepIndicatorSelected,
        DrawableIds.stepLineActive,
        ColorRes2.stepDefaultColor,
        View.VISIBLE,
        "bold",
    ),
    FINISHED(3, DrawableIds.stepIndicatorFinished, DrawableIds.stepLineActive, ColorRes2.stepFinishedColor, View.GONE),
    SKIPPED(4, DrawableIds.stepIndicatorPending, DrawableIds.stepLinePending, ColorRes2.stepDefaultColor, View.GONE)
}
