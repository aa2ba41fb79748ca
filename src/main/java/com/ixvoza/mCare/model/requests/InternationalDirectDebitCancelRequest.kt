/*
 * Describes a JSON call to billing/settings/directdebit/international/cancel with one nullable
 * iban set after construction. It matches the national cancel request field for field and differs
 * only in its target path.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "billing/settings/directdebit/international/cancel",
                        resultType = BaseResponse::class,
                        serviceContentType = ServiceType.MVA,
                        requestContentType = ContentType.JSON)
class InternationalDirectDebitCancelRequest(
        caller: BaseScreen
) : SessionAwareRequest<BaseResponse>(caller) {
    var iban: String? = null
}
