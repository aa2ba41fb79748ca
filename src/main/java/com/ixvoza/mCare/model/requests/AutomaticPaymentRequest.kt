/*
 * Describes a session-aware call to billing/automatic/{0}, answered by BaseResponse. The target
 * has one placeholder, and the nullable id getter carries IndexedMethod index 0, the same index.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.CustomUrlServiceCall
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.ui.base.BaseScreen

@CustomUrlServiceCall(resultType = BaseResponse::class,
                      serviceContentType = ServiceType.MVA,
                      target = "billing/automatic/{0}")
class AutomaticPaymentRequest(caller: BaseScreen, @get:IndexedMethod(index = 0) val id: String?) : SessionAwareRequest<BaseResponse>(caller)
