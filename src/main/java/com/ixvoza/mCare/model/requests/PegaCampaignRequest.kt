/*
 * Defines a call to pega/campaign/{0} that returns CampaignResponse2. The campaign is a required
 * constructor value, and its getter, tagged with index 0, lines up with the {0} placeholder.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.CampaignResponse2
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(resultType = CampaignResponse2::class, target = "pega/campaign/{0}", serviceContentType = ServiceType.MVA)
class PegaCampaignRequest(caller: BaseScreen, @get:IndexedMethod(index = 0) val campaign: String) : SessionAwareRequest<CampaignResponse2>(caller)
