/*
 * Request model for the "billing/history" target under the MVA service type, typed to
 * RecordItemsResponse. It adds no fields, so the screen handed to SessionAwareRequest is its only
 * input.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.RecordItemsResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "billing/history", resultType = RecordItemsResponse::class, serviceContentType = ServiceType.MVA)
internal class BillingHistoryRequest(screen: BaseScreen) : SessionAwareRequest<RecordItemsResponse>(screen)
