/*
 * Publishes the installation address of the selected service as a FixedServicePayload through
 * LiveData. checkPortfolioRequest picks the path. If a PortfolioRequest binding is pending in the
 * secondary home task group, it posts a loading payload and waits for the next SessionUpdateEvent.
 * Otherwise it posts the address at once. The event handler ends its subscription after the first
 * event, and onCleared disposes any subscription still open.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.events.SessionUpdateEvent
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.model.ServiceDetails
import com.ixvoza.mCare.model.requests.PortfolioRequest
import com.ixvoza.mCare.utils.debug.AppLogger
import io.reactivex.disposables.Disposable

class FixedServiceViewModel: ViewModel() {

    private var disposable: Disposable? = null

    data class FixedServicePayload(val loading: Boolean, val installationAddress: String? = null)

    private val mutableState = MutableLiveData<FixedServicePayload>()
    val state: LiveData<FixedServicePayload>
        get() = mutableState

    /**
     * Disposing first means only the first session update is handled; the address is null when the
     * selected service is not a ServiceDetails.
     */
    private fun onSessionPortfolioEvent(sessionUpdateEvent: SessionUpdateEvent) {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "SessionPortfolioEvent received")
        this.disposable?.dispose()
        val currentSession = Session.getInstance().selectedService as? ServiceDetails
        mutableState.postValue(FixedServicePayload(loading = false, installationAddress = currentSession?.installationAddress))
    }

    fun checkPortfolioRequest() {
        if(TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP.getFirstBinding(PortfolioRequest::class.java) != null) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Portfolio is currently being requested. Will listen to SessionPortfolioEvent")
            mutableState.postValue(FixedServicePayload(loading = true))
            // The subscription is kept so it can be disposed either on the event or when the model
            // is cleared.
            this.disposable = EventBus.observeEvents(SessionUpdateEvent::class.java).subscribe { onSessionPortfolioEvent(it) }
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Portfolio is not being requested. Will post fixed payload right away")
            val currentSession = Session.getInstance().selectedService as? ServiceDetails
            mutableState.postValue(FixedServicePayload(loading = false, installationAddress = currentSession?.installationAddress))
        }
    }

    override fun onCleared() {
        this.disposable?.dispose()
        super.onCleared()
    }

}
