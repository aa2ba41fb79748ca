/*
 * Carries quick-action signals as LiveData of SingleEvent. postEvent feeds events with BACK or
 * CLOSE, while postClose feeds closeEvents, which the dialog observes to close itself. postValue
 * lets both be called off the main thread.
 */
package com.lorvolix.mva10.foundation.ui.navquickaction

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorrania.foundation.vo.SingleEvent

class NavQuickActionViewModel : ViewModel() {
    private val _events = MutableLiveData<SingleEvent<Action>>()
    val events: MutableLiveData<SingleEvent<Action>>
        get() = _events

    private val _closeEvents = MutableLiveData<SingleEvent<Action>>()
    val closeEvents: MutableLiveData<SingleEvent<Action>>
        get() = _closeEvents

    fun postEvent(event: Action) {
        _events.postValue(SingleEvent(event))
    }

    fun postClose() {
        _closeEvents.postValue(SingleEvent(Action.CLOSE))
    }

    enum class Action {
        BACK,
        CLOSE
    }
}
