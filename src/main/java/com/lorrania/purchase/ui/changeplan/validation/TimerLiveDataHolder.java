/*
 * Republishes each timer tick's remaining milliseconds through LiveData.
 */
package com.lorrania.purchase.ui.changeplan.validation;

import androidx.lifecycle.MutableLiveData;

import com.lorrania.purchase.pincode.TimerListener;

public final class TimerLiveDataHolder implements TimerListener {
    private MutableLiveData<Long> tickValue = new MutableLiveData<>();

    @Override
    public void onTick(long millisUntilFinished) {
        // postValue works from any thread and delivers the latest value on the main thread.
        this.tickValue.postValue(millisUntilFinished);
    }

    public final MutableLiveData<Long> getTickValue() {
        return this.tickValue;
    }
}
