/*
 * Request for a single campaign at "mgmcampaign/{0}", typed to CampaignResponse. campaignId is
 * required at construction, and its getter is tagged index 0, the same index as the {0} slot in
 * the target.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.CampaignResponse
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "mgmcampaign/{0}", resultType = CampaignResponse::class)
class MgmCampaignRequest(screen: BaseScreen,
                         @get:IndexedMethod(index = 0) val campaignId: String)
    : SessionAwareRequest<CampaignResponse>(screen)
