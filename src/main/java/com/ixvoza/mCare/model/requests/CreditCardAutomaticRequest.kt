/*
 * Defines a call to creditcardmanagement/automatic that returns AutoTopupResponse. It declares no
 * properties, and its ServiceCall annotation names no request content type.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.AutoTopupResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(resultType = AutoTopupResponse::class, target = "creditcardmanagement/automatic", serviceContentType = ServiceType.MVA)
class CreditCardAutomaticRequest(caller: BaseScreen) : SessionAwareRequest<AutoTopupResponse>(caller)
