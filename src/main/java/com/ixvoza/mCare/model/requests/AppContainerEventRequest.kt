/*
 * Carries a message event, its optional calling screen and campaign context, and the app screen it
 * concerns, into the PegaEventRequest base.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.PegaCampaignContext
import com.ixvoza.mCare.model.types.AppScreen
import com.ixvoza.mCare.model.types.MessageEventType
import com.ixvoza.mCare.ui.base.BaseScreen

class AppContainerEventRequest(
        caller: BaseScreen?,
        campaignContext: PegaCampaignContext?,
        event: MessageEventType,
        val appContainer: AppScreen
): PegaEventRequest(caller, campaignContext, event)
