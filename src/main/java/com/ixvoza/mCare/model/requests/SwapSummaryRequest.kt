/*
 * Request for the "swap/summary/{0}" target under the MVA service type, read as
 * PurchaseSummaryResponse. productId is required at construction, and its getter is tagged index
 * 0, the same index as the {0} slot in the target. The class adds no other fields.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.PurchaseSummaryResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "swap/summary/{0}", resultType = PurchaseSummaryResponse::class, serviceContentType = ServiceType.MVA)
internal class SwapSummaryRequest(screen: BaseScreen,
                        @get:IndexedMethod(index = 0) val productId: String)
    : SessionAwareRequest<PurchaseSummaryResponse>(screen)
