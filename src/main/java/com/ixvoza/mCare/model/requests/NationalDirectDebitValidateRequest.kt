/*
 * Request model for the "billing/settings/directdebit/national/validate" target, sent as JSON
 * under the MVA service type and read as BankDetailsResponse. Its single iban field starts null,
 * and the class holds no check on the field's format.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BankDetailsResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "billing/settings/directdebit/national/validate", resultType = BankDetailsResponse::class, requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
internal class NationalDirectDebitValidateRequest(screen: BaseScreen) : SessionAwareRequest<BankDetailsResponse>(screen) {
    var iban: String? = null
}
