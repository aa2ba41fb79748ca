/*
 * Declares a request to "counters/extratariff" typed on CounterListResponse. It uses a JSON
 * request content type and adds no fields to SessionAwareRequest.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.CounterListResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "counters/extratariff", serviceContentType= ServiceType.MVA, resultType = CounterListResponse::class, requestContentType = ContentType.JSON)
class ExtraTariffCountersRequest(caller: BaseScreen) : SessionAwareRequest<CounterListResponse>(caller)
