/*
 * Describes a call to campaigns/{0}/status, answered by ResultListResponse. The non-null campaign
 * getter carries IndexedMethod index 0, pairing it with the single placeholder, and the caller
 * screen may be null.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.ResultListResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "campaigns/{0}/status",
             resultType = ResultListResponse::class,
             serviceContentType = ServiceType.MVA)
class CampaignStatusRequest(caller: BaseScreen?, @get:IndexedMethod(index = 0) val campaign: String) : SessionAwareRequest<ResultListResponse>(caller)
