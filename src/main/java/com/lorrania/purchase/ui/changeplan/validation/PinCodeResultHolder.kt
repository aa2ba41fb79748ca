/*
 * Turns PIN callback outcomes into LiveData: success posts true and failure posts the error, each
 * to its own stream exposed by a getter.
 */
package com.lorrania.purchase.ui.changeplan.validation

import androidx.lifecycle.MutableLiveData
import com.lorrania.purchase.pincode.PinCallback

class PinCodeResultHolder : PinCallback {
    private var successLiveData = MutableLiveData<Boolean>()
    private var errorLiveData = MutableLiveData<Throwable>()

    override fun onSuccess() {
        // This class only ever posts true here, so observers see success as a signal rather than a
        // toggle.
        successLiveData.postValue(true)
    }

    override fun onFailure(error: Throwable) {
        errorLiveData.postValue(error)
    }

    fun getErrorLiveData(): MutableLiveData<Throwable> {
        return errorLiveData
    }

    fun getSuccessLiveData(): MutableLiveData<Boolean> {
        return successLiveData
    }
}
