/*
 * Declares a request to "extraspendinglimits/current" with no fields. It uses a JSON request
 * content type and is typed on ValueResponse.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.ValueResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "extraspendinglimits/current", serviceContentType = ServiceType.MVA, resultType = ValueResponse::class, requestContentType = ContentType.JSON)
class SpendingLimitsRequest(caller: BaseScreen) : SessionAwareRequest<ValueResponse>(caller)
