/*
 * A ViewModel whose cancel and confirm handlers each post a null value to its private result
 * LiveData.
 */
package com.lorrania.foundation.ui.confirmation

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ConfirmationViewModel : ViewModel() {

    var confirmationState : ConfirmationHelper = ConfirmationHelper()
        private set

    private var result : MutableLiveData<Unit> = MutableLiveData()


    fun onCancelClicked() {
        ConfirmationAction.ON_CANCEL_BUTTON_CLICKED.let {
            // setValue must run on the main thread, and it notifies active observers
            // synchronously.
            result.value = null

        }
    }

    fun onConfirmClicked(view: View) {

        ConfirmationAction.ON_CONFIRMATION_BUTTON_CLICKED.let {
            result.value = null
        }
    }
}
