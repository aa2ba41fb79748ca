/*
 * Request model for the "billing/agreement" target under the MVA service type, typed to
 * AgreementResponse. It has no body fields of its own and declares no request content type.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.AgreementResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "billing/agreement", resultType = AgreementResponse::class, serviceContentType = ServiceType.MVA)
internal class BillingAgreementRequest(screen: BaseScreen) : SessionAwareRequest<AgreementResponse>(screen)
