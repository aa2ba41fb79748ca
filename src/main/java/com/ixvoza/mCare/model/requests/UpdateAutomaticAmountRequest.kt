/*
 * Describes a JSON call to billing/automatic/update/amount, answered by BaseResponse. It has a
 * nullable automaticPaymentId and a nullable Int maxAmount, both null until assigned, and neither
 * getter is tagged, matching a target with no placeholders.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "billing/automatic/update/amount",
                        resultType = BaseResponse::class,
                        serviceContentType = ServiceType.MVA,
                        requestContentType = ContentType.JSON)
class UpdateAutomaticAmountRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {
    var automaticPaymentId: String? = null
    var maxAmount: Int? = null
}
