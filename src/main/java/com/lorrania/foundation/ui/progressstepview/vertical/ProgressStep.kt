/*
 * Holds one step's data for data binding; setting status notifies BR._all so every binding on the
 * step refreshes, while changing other fields notifies nothing.
 */
package com.lorrania.foundation.ui.progressstepview.vertical

import androidx.databinding.BaseObservable
import androidx.databinding.library.baseAdapters.BR
import androidx.fragment.app.Fragment

class ProgressStep : BaseObservable() {

    var status: ProgressStepStatus? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR._all)
        }

    var title: String? = null
    var fragmentFactory: (() -> Fragment)? = null
    var enabled: Boolean = false
    var stepId: Int = 0
}
