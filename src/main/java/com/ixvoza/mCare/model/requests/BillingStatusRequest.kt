/*
 * Request model for the "billing/status" target under the MVA service type, with the result read
 * as StatusItemsResponse. It adds no fields and declares no request content type.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.StatusItemsResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "billing/status", resultType = StatusItemsResponse::class, serviceContentType = ServiceType.MVA)
internal class BillingStatusRequest(screen: BaseScreen) : SessionAwareRequest<StatusItemsResponse>(screen)
