/*
 * Relays PIN validation results into two LiveData streams, an enabled flag and an error message,
 * each posted from a listener callback and read through its getter.
 */
package com.lorrania.purchase.ui.changeplan.validation

import androidx.lifecycle.MutableLiveData
import com.lorrania.purchase.pincode.PinValidationListener

class PinStatusHolder : PinValidationListener {
    private var enabledLiveData = MutableLiveData<Boolean>()
    private var messageLiveData = MutableLiveData<String>()

    override fun onResult(enabled: Boolean) {
        enabledLiveData.postValue(enabled)
    }

    override fun onError(message: String) {
        // The message stream keeps its last value, so a new observer receives the last error even
        // after a later result.
        messageLiveData.postValue(message)
    }

    fun getEnabledLiveData(): MutableLiveData<Boolean> {
        return enabledLiveData
    }

    fun getMessageLiveData(): MutableLiveData<String> {
        return messageLiveData
    }
}
