/*
 * Request for the "swap/products/{0}" target, sent as JSON under the MVA service type and typed to
 * EligibleProductsResponse. productId is fixed at construction, and its getter is tagged index 0,
 * matching the {0} slot. The optional campaign details go to the PegaDetailsRequest base rather
 * than to SessionAwareRequest.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.CampaignDetails
import com.ixvoza.mCare.model.Direction
import com.ixvoza.mCare.model.responses.EligibleProductsResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "swap/products/{0}", resultType = EligibleProductsResponse::class, requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
internal class SwapProductsRequest(screen: BaseScreen,
                                   @get:IndexedMethod(index = 0) val productId: String,
                                   campaignDetails: CampaignDetails? = null,
                                   direction: Direction? = null)
    : PegaDetailsRequest<EligibleProductsResponse>(screen, campaignDetails) {
    /**
     * A null or omitted direction argument becomes Direction.OUTBOUND here, so a new request never
     * starts with a null direction. The property stays nullable, though, and can still be set to
     * null later.
     */
    var direction: Direction? = (direction ?: Direction.OUTBOUND)
}
