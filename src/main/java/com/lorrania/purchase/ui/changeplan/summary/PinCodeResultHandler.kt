/*
 * Turns pin-code callback results into LiveData, posting true on success and the throwable on
 * failure; postValue lets either callback come from any thread.
 */
package com.lorrania.purchase.ui.changeplan.summary

import androidx.lifecycle.MutableLiveData

import com.lorrania.purchase.pincode.PinCallback

class PinCodeResultHandler : PinCallback {

    val successLiveData = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<Throwable>()

    override fun onFailure(error: Throwable) {
        errorLiveData.postValue(error)
    }

    override fun onSuccess() {
        successLiveData.postValue(true)
    }
}
