/*
 * Base for notification screens: it turns a tapped notification into a navigation event and
 * reports newly seen notifications locally and to the server. selectNotification posts a
 * LinkStateHolder to a private MutableLiveData, and observers read it through getNavigation.
 * markViewed updates the repository status first, then sends a request whose only attached
 * listener logs failures through NbaUpdateCallback or PegaUpdateCallback. Subclasses must supply
 * nbaAppContainer, which both paths use.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.actions.NbaDetailLinkAction
import com.ixvoza.mCare.model.NbaNotification
import com.ixvoza.mCare.model.NbaNotification2
import com.ixvoza.mCare.model.NotificationProduct
import com.ixvoza.mCare.model.NotificationRepository
import com.ixvoza.mCare.model.PushNotification
import com.ixvoza.mCare.model.requests.AppContainerEventRequest
import com.ixvoza.mCare.model.requests.NbaSetResponseRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.NbaCampaignDetailsResponse
import com.ixvoza.mCare.model.types.AppScreen
import com.ixvoza.mCare.model.types.MessageEventType
import com.ixvoza.mCare.model.types.NotificationStatus
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.helpers.PegaCampaignKt.buildInboundCampaign
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

abstract class NotificationViewModel2(application: Application, session: Session, repository: NotificationRepository) : RepositoryViewModel(application, session, repository) {

    /**
     * postValue lets callers on any thread publish; LiveData delivers only the latest value on the
     * main thread, so two quick selections may reach observers as one.
     */
    private val navigation = MutableLiveData<LinkStateHolder>()

    /**
     * Used both as the container for NBA detail navigation and as the screen reported in DELIVERED
     * container events.
     */
    protected abstract val nbaAppContainer: AppScreen

    fun getNavigation(): LiveData<LinkStateHolder> = navigation

    /**
     * Navigates to the selected campaign.
     * Depending on the data type navigates either to the NBA campaign or external web link.
     *
     * @param campaign - product representing campaign.
     */
    open fun selectNotification(campaign: NotificationProduct) {
        // Both NBA model types take the same path: a link whose destination is the campaign id and
        // whose action opens the details inside nbaAppContainer.
        if (campaign is NbaNotification2 || campaign is NbaNotification) {
            val campaignId = campaign.id
            val link = Link.fromDestinationAndAction(campaignId,
                    NbaDetailLinkAction(nbaAppContainer))
            val holder = LinkStateHolder(link)
            navigation.postValue(holder)
        } else if (campaign is PushNotification) {
            // A missing notification, missing click action or blank string all give null, which
            // falls through to the debug log; for example, a clickAction of "  " is skipped.
            val link = campaign.notification?.clickAction?.takeIf { it.isNotBlank() }?.let { Link.fromUrl(it) }
            link?.run {
                val trackingParams = Bundle()
                trackingParams.putString("EXTRA_PUSH_CAMPAIGN_ID", campaign.id)
                // A null name is stored as an empty string, while a null clientId is stored as
                // null.
                trackingParams.putString("EXTRA_PUSH_CAMPAIGN_TITLE", campaign.name ?: "")
                trackingParams.putString("EXTRA_PUSH_TARGET_MSISDN", campaign.notification?.clientId)

                navigation.postValue(LinkStateHolder(this, trackingParams))
            } ?: AppLogger.logDebug(LogCategory.NOTIFS, "Skipped selection of push. Click action not found")
        } else {
            AppLogger.logDebug(LogCategory.NOTIFS, "Skipped selection. Invalid call: $campaign")
        }
    }

    /**
     * Marks a new notification as notified and reports it to the server.
     */
    @CallSuper
    open fun markViewed(data: NotificationProduct) {
        // The repository status is changed before any request is sent, so the local state stays
        // NOTIFIED even if the server call later fails.
        if (data.isNew()) {
            repository.updateStatus(data, NotificationStatus.NOTIFIED)

            // push event to server
            if (data is NbaNotification2) {
                val info = ScreenInfo()
                val request = NbaSetResponseRequest(info)

                // update campaign status
                request.requestTask {
                    // Both fields are set inside the requestTask block before the task is built;
                    // the option sent is always the literal NOTIFIED.
                    campaignId = data.id
                    optionId = "NOTIFIED"
                }.setErrorListener(NbaUpdateCallback<NbaCampaignDetailsResponse>())
            } else if (data is NbaNotification) {
                // The older NbaNotification type is converted into an inbound campaign and
                // reported as a DELIVERED container event instead of a set-response request.
                val campaign = buildInboundCampaign(data)
                val request = AppContainerEventRequest(ScreenInfo(), campaign, MessageEventType.DELIVERED, nbaAppContainer)
                        .requestTask()

                request.setErrorListener(PegaUpdateCallback<BaseResponse>())
            }
        } else {
            // Items that are not new only log their current status.
            AppLogger.logDebug(LogCategory.NOTIFS, "Skipped mark as viewed. Current status: ${data.notificationsStatusType}")
        }
    }
}
