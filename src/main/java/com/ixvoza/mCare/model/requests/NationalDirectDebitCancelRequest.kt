/*
 * Describes a JSON call to billing/settings/directdebit/national/cancel, answered by BaseResponse.
 * Its only field is a nullable iban, which stays null until the caller assigns it.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(
        target = "billing/settings/directdebit/national/cancel",
        resultType = BaseResponse::class,
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON
)
class NationalDirectDebitCancelRequest(
        caller: BaseScreen
) : SessionAwareRequest<BaseResponse>(caller) {
    var iban: String? = null
}
