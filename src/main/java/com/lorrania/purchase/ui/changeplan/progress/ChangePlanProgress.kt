/*
 * Tracks which of two fixed steps is current as a 1-based progress value, with 0 for a step not in
 * the list.
 */
package com.lorrania.purchase.ui.changeplan.progress

import androidx.databinding.BaseObservable
import androidx.databinding.ObservableInt

class ChangePlanProgress : BaseObservable() {

    private val steps = arrayOf(ProgressStep.CHECK, ProgressStep.CONFIRM)

    val stepLabels = steps.map { it.text }

    val progress = ObservableInt(0)

    fun setCurrentStep(step: ProgressStep) {
        val progressIndex = steps.indexOf(step)
        // CHECK gives 1 and CONFIRM gives 2.
        progress.set(if (progressIndex >= 0) progressIndex + 1 else 0)
    }
}
