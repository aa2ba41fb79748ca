/*
 * Declares a session-aware request for the status of a value-added service, with the result read
 * as an AccountDetailsResponse.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.AccountDetailsResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(
        target = "valueadded/status/service/{0}",
        serviceContentType = ServiceType.MVA,
        resultType = AccountDetailsResponse::class)
/**
 * The serviceId getter is marked with index 0, which matches the {0} placeholder in the status
 * target path.
 */
class ValueAddedStatusRequest(caller: BaseScreen,
                              @get:IndexedMethod(index = 0) val serviceId: String):
        SessionAwareRequest<AccountDetailsResponse>(caller)
