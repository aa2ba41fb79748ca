/*
 * ViewModel exposing a LiveData pulse: refresh posts a new Object, which reaches observers on the
 * main thread from any calling thread.
 */
package com.ixvoza.mCare.ui.models;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class BillingSettingsViewModel extends ViewModel {
    private final MutableLiveData<Object> liveData = new MutableLiveData<>();

    public final MutableLiveData<Object> getLiveData() {
        return this.liveData;
    }

    public final void refresh() {
        this.liveData.postValue(new Object());
    }
}
