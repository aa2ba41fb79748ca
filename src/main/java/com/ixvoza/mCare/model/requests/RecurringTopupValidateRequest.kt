/*
 * Request model for the "topup/recurring/validate" target under the MVA service type, read as
 * AccountDateResponse. It adds no fields, so the screen passed to SessionAwareRequest is its only
 * input.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.AccountDateResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "topup/recurring/validate", resultType = AccountDateResponse::class, serviceContentType = ServiceType.MVA)
internal class RecurringTopupValidateRequest(screen: BaseScreen) : SessionAwareRequest<AccountDateResponse>(screen)
