/*
 * Describes a call to topup/{0}/amounts, answered by NbaOffersRangeResponse. targetMsisdn is
 * non-null, and its getter carries IndexedMethod index 0 for the single placeholder in the target.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.NbaOffersRangeResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(resultType = NbaOffersRangeResponse::class,
             target = "topup/{0}/amounts",
             serviceContentType = ServiceType.MVA)
class TopupAmountsRequest(caller: BaseScreen, @get:IndexedMethod(index = 0) val targetMsisdn: String) : SessionAwareRequest<NbaOffersRangeResponse>(caller)
