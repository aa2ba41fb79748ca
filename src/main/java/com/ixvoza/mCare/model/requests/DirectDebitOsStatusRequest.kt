/*
 * Request model for the "billing/settings/directdebit/osstatus" target under the MVA service type,
 * read as OpenOsResponse. It declares no request content type, and the screen is its only input.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.OpenOsResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "billing/settings/directdebit/osstatus", resultType = OpenOsResponse::class, serviceContentType = ServiceType.MVA)
internal class DirectDebitOsStatusRequest(screen: BaseScreen) : SessionAwareRequest<OpenOsResponse>(screen)
