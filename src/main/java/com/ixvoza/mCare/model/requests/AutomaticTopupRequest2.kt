/*
 * Describes a session-aware call to topup/automatic/{0}/{1}, answered by BaseResponse. The id
 * getter carries IndexedMethod index 0 and msisdn carries index 1, matching the two placeholders
 * in order, and both values may be null.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.CustomUrlServiceCall
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.ui.base.BaseScreen

@CustomUrlServiceCall(resultType = BaseResponse::class,
                      serviceContentType = ServiceType.MVA,
                      target = "topup/automatic/{0}/{1}")
class AutomaticTopupRequest2(caller: BaseScreen, @get:IndexedMethod(index = 0) val id: String?, @get:IndexedMethod(index = 1) val msisdn: String?) : SessionAwareRequest<BaseResponse>(caller)
