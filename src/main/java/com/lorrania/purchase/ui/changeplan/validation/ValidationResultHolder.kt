/*
 * Adapts PinResultCallback into LiveData: each result is wrapped with its message into a
 * ValidationResult, and failures go to a separate error stream.
 */
package com.lorrania.purchase.ui.changeplan.validation

import androidx.lifecycle.MutableLiveData
import com.lorrania.purchase.pincode.PinResultCallback

class ValidationResultHolder : PinResultCallback {
    private var resultLiveData = MutableLiveData<ValidationResult>()
    private var errorLiveData = MutableLiveData<Throwable>()

    override fun onResult(isValid: Boolean, errorMsg: String?) {
        // Validity and message are posted together, so an observer never sees one without the
        // other.
        resultLiveData.postValue(ValidationResult(isValid, errorMsg))
    }

    override fun onFailure(error: Throwable) {
        errorLiveData.postValue(error)
    }

    fun getErrorLiveData(): MutableLiveData<Throwable> {
        return errorLiveData
    }

    fun getResultLiveData(): MutableLiveData<ValidationResult> {
        return resultLiveData
    }

    data class ValidationResult(val isValid: Boolean, val errorMsg: String?)
}
