/*
 * Declares a session-aware request with no parameters to the one-click credit card target, with
 * the result read as a CreditCardsResponse.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.CreditCardsResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(
        target = "creditcardmanagement/oneclick",
        serviceContentType = ServiceType.MVA,
        resultType = CreditCardsResponse::class)
class OneClickRequest(caller: BaseScreen): SessionAwareRequest<CreditCardsResponse>(caller)
