/*
 * Republishes notification events from the app-wide EventBus as LiveData for the screen, each
 * wrapped in a ConsumableValue. The subscription starts when the view model is constructed and
 * lasts until onCleared disposes it.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.events.MbeNotificationEvent
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.model.NotificationRepository
import com.ixvoza.mCare.model.PushNotification
import com.ixvoza.mCare.utils.arch.ConsumableValue

open class PushNotificationViewModel(application: Application, session: Session, repository: NotificationRepository) : RepositoryViewModel(application, session, repository) {

    private val resultData = MutableLiveData<ConsumableValue<PushNotification>>()
    private val subscription = EventBus.observeEvents(MbeNotificationEvent::class.java)
    .subscribe {
        with(it) {
            // A notification is forwarded only when the session reports no user match; matching
            // ones are dropped. postValue lets delivery happen from whatever thread the bus uses.
            if (!this@PushNotificationViewModel.session.matchesPushNotificationUser(notification)) {
                resultData.postValue(ConsumableValue(notification))
            }
        }
    }

    override fun onCleared() {
        // Disposing ends the bus subscription, so nothing is posted after the view model is
        // cleared.
        subscription.dispose()
        super.onCleared()
    }

    val result: LiveData<ConsumableValue<PushNotification>>
        get() = resultData
}
