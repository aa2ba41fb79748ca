/*
 * Builds subscription actions and holds a result to publish later. createSubscriptionAction
 * serializes the payload to JSON in a bundle tagged with the ELIGIBILITY campaign type. A caller
 * stores a result with setPendingResult, and postPendingResult emits it through result as a single
 * event. Messages form a separate LiveData that is exposed both read-only and mutable.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lorrania.foundation.vo.SingleEvent
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.model.types.CampaignType
import com.ixvoza.mCare.utils.json.JsonMapper

abstract class E2EViewModel constructor(application: Application, session: Session) : SessionViewModel(application, session) {
    sealed interface E2EResult

    private val resultLiveData = MutableLiveData<SingleEvent<E2EResult>>()
    private val messageLiveData = MutableLiveData<String>()
    private var pendingResult: E2EResult? = null
    val messages: LiveData<String>
        get() = messageLiveData
    val result: LiveData<SingleEvent<E2EResult>>
        get() = resultLiveData


    fun createSubscriptionAction(destinationUrl: String, payload: Any): E2ESubscriptionAction {
        return E2ESubscriptionAction(destinationUrl, buildBundle(payload))
    }

    private fun buildBundle(payload: Any): Bundle {

        val serializedPayload: String? = JsonMapper.getInstance().toJson(payload)

        val extras = Bundle()

        // A null or empty JSON string leaves the payload key out rather than storing an empty
        // value.
        if (serializedPayload != null && serializedPayload.isNotEmpty()) {
            extras.putString("payload", serializedPayload)
        }

        extras.putString("authenticationContext", CampaignType.ELIGIBILITY.toString())

        return extras
    }

    data class E2ESubscriptionAction(val url: String, val extras: Bundle) : E2EResult

    val mutableMessages: MutableLiveData<String>
        get() = messageLiveData

    fun postPendingResult() {
        // Does nothing when no result is stored. The stored result is not cleared, so each call
        // posts it again as a new event.
        pendingResult?.let {
            resultLiveData.postValue(SingleEvent(it))
        }
    }

    fun setPendingResult(pendingResult: E2EResult?) {
        this.pendingResult = pendingResult
    }
}
