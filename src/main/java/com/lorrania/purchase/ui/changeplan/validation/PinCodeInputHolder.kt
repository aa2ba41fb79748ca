/*
 * Forwards each PIN text change into a LiveData that observers read through getInputLiveData.
 */
package com.lorrania.purchase.ui.changeplan.validation

import androidx.lifecycle.MutableLiveData
import com.lorrania.purchase.pincode.PinTextListener

class PinCodeInputHolder : PinTextListener {
    private var inputLiveData = MutableLiveData<String>()
    override fun onTextChanged(pinCode: String) {
        // postValue hands the value to the main thread, so quick changes may deliver only the last
        // one.
        inputLiveData.postValue(pinCode)
    }

    fun getInputLiveData(): MutableLiveData<String> {
        return inputLiveData
    }
}
