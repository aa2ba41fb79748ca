/*
 * Describes a CustomUrlServiceCall to creditcardmanagement/{0}. The non-null cardId is tagged
 * IndexedMethod index 0 to match the placeholder, and the caller screen must not be null.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.CustomUrlServiceCall
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.ui.base.BaseScreen

@CustomUrlServiceCall(resultType = BaseResponse::class,
        serviceContentType = ServiceType.MVA,
        target = "creditcardmanagement/{0}")
class CreditCardRequest(caller: BaseScreen, @get:IndexedMethod(index = 0) val cardId: String) : SessionAwareRequest<BaseResponse>(caller)
