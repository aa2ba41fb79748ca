package com.lorrania.foundation.ui.progressstepview.vertical

import androidx.databinding.ObservableField

/**
 * Holds the observable step list and the click handler for the vertical step view.
 */
class ProgressStepsViewModel {
    val steps = ObservableField<ArrayList<ProgressStep>>()
    val clickEnabled = true

    /**
     * Only FINISHED or SKIPPED steps react: later steps become PENDING and the clicked one
     * SELECTED, so clicking 1 in FINISHED, FINISHED, SELECTED gives FINISHED, SELECTED, PENDING.
     */
    val onStepClick: (index: Int) -> Unit = { index ->
        if (clickEnabled) {
            steps.get()?.let {
                val targetStep = it[index]
                if (targetStep.status == ProgressStepStatus.FINISHED || targetStep.status == ProgressStepStatus.SKIPPED) {
                    it.forEachIndexed { i, item ->
                        if (i > index) item.status = ProgressStepStatus.PENDING
                    }
                    targetStep.status = ProgressStepStatus.SELECTED
                }
            }
        }
    }
}
