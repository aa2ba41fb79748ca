/*
 * Declares a session-aware JSON request that creates a national direct debit from an IBAN, a
 * BIC/SWIFT code, a bank, an expiry and a maximum amount, with a BaseResponse as the result.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(
        target = "billing/settings/directdebit/national/create",
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON,
        resultType = BaseResponse::class)
class NationalDirectDebitCreateRequest (caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {

    var iban: String? = null
    var bicSwift: String? = null
    var bank: String? = null
    /**
     * The expiry is a Long and the maximum amount an Int, and any field may be left null.
     */
    var expiryDate: Long? = null
    var maxAmount: Int? = null
}
