/*
 * Request for the "topup/recurring/{0}/amounts" target under the MVA service type, typed to
 * NbaOffersRangeResponse. targetMsisdn is non-null and fixed at construction, and its getter is
 * tagged index 0, which matches the {0} slot in the target path.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.NbaOffersRangeResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "topup/recurring/{0}/amounts", resultType = NbaOffersRangeResponse::class, serviceContentType = ServiceType.MVA)
internal class RecurringTopupAmountsRequest(screen: BaseScreen,
                                            @get:IndexedMethod(index = 0) val targetMsisdn: String)
    : SessionAwareRequest<NbaOffersRangeResponse>(screen)
