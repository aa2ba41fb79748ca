/*
 * Request model for the "billing/settings" target under the MVA service type, typed to
 * PaymentMethodsResponse2. It adds no fields, so its only input is the screen, which is passed on
 * to SessionAwareRequest.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.PaymentMethodsResponse2
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "billing/settings", resultType = PaymentMethodsResponse2::class, serviceContentType = ServiceType.MVA)
internal class BillingSettingsRequest(screen: BaseScreen) : SessionAwareRequest<PaymentMethodsResponse2>(screen)
