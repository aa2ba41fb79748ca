/*
 * Describes a call to campaigns/{0}/terms, declared with OverrideUrlServiceCall and a JSON request
 * content type, unlike the plain ServiceCall used by the campaign status request on a similar
 * path. The campaign getter, IndexedMethod index 0, matches the single placeholder.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "campaigns/{0}/terms",
                        resultType = BaseResponse::class,
                        serviceContentType = ServiceType.MVA,
                        requestContentType = ContentType.JSON)
class CampaignTermsRequest(caller: BaseScreen?, @get:IndexedMethod(index = 0) val campaign: String) : SessionAwareRequest<BaseResponse>(caller)
