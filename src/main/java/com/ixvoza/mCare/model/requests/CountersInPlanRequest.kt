/*
 * Request model for the "counters/inplan" target under the MVA service type, typed to
 * CountersRenewalResponse. JSON is declared as the request content type, although the class adds
 * no body fields.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.CountersRenewalResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "counters/inplan", resultType = CountersRenewalResponse::class, requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
internal class CountersInPlanRequest(screen: BaseScreen) : SessionAwareRequest<CountersRenewalResponse>(screen)
