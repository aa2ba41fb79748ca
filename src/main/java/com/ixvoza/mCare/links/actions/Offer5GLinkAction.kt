/*
 * Opens the 5G offer only after checking that the terminal supports 5G. It reads the offer
 * deeplink from the session config and sends a TerminalSupportRequest for the 5G flag. On a
 * positive flag it navigates straight to the deeplink. Any other flag value shows a warning
 * overlay whose buttons open the deeplink, return home or close. Request errors show the generic
 * operation-result overlay. Click signals to a ClickDelegate host bracket the request.
 */
package com.ixvoza.mCare.links.actions

import android.content.Intent
import android.os.Bundle
import android.widget.ViewFlipper
import com.google.gson.JsonParser
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayBuilder
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayListeners
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.TerminalSupportRequest
import com.ixvoza.mCare.model.types.Terminal5gSupport
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.OffersAndExtrasFragment
import com.ixvoza.mCare.utils.StringUtils
import org.koin.java.KoinJavaComponent

class Offer5GLinkAction : OffersLinkAction<OffersAndExtrasFragment>(OffersAndExtrasFragment::class.java) {

    private val analyticsTracker: AnalyticsTracker2 = KoinJavaComponent.get(AnalyticsTracker2::class.java)

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        // Without this config value the action does nothing, not even the primary click.
        val deeplink = Session.getInstance().getConfigValue("OFFER_5G_DEEPLINK")
        if (deeplink != null) {
            (activity as? ClickDelegate)?.onPrimaryClick()
            // The request asks for exactly one flag: a list holding TERMINAL_5G_SUPPORT is turned
            // into its string form and parsed as a JSON array.
            TerminalSupportRequest(this).apply {
                supportList =
                    JsonParser.parseString(listOf(Terminal5gSupport.TERMINAL_5G_SUPPORT).toString()).asJsonArray
            }.requestTask().setResultListener { _, result ->
                (activity as? ClickDelegate)?.onSecondaryClick()
                result.supportList?.let { supportList ->
                    val value = supportList[Terminal5gSupport.TERMINAL_5G_SUPPORT.terminalSupport]
                    value?.let {
                        // Any value other than expectedPositiveValue counts as no 5G equipment and
                        // gets the warning overlay; only an exact match goes straight to the
                        // deeplink.
                        if (value != Terminal5gSupport.TERMINAL_5G_SUPPORT.expectedPositiveValue) {
                            analyticsTracker.trackScreenOnly(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_OFFER_5G_NO_EQUIPMENT))
                            ResultOverlayBuilder().apply {
                                showMainHeader(false)
                                setBackgroundColor(R.color.white)
                                setContentStyle(R.style.Mva10ChangePlanResultOverlayContentStyle)
                                setIcon(R.drawable.ic_warning_grey_hi)
                                setTitle(StringUtils.getText("texts.mva10.offer5g.no.equipment.title"))
                                setSubtitle(StringUtils.getText("texts.mva10.offer5g.no.equipment.description"))
                                setPositiveButtonText(StringUtils.getText("texts.mva10.offer5g.no.equipment.mainbutton"))
                                setThirdButtonText(StringUtils.getText("texts.mva10.offer5g.no.equipment.secondarybutton"))
                                setOnResultOverlayListeners(ResultOverlayListeners().apply {
                                    // The close action only records its click and dismisses; it
                                    // does not navigate.
                                    setNegativeButtonListener { dialog ->
                                        analyticsTracker.trackClickOnly(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_OFFER_5G_NO_EQUIPMENT_CLOSE_BUTTON))
                                        dialog?.dismiss()
                                    }
                                    setPositiveButtonListener { dialog ->
                                        analyticsTracker.trackClickOnly(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_OFFER_5G_NO_EQUIPMENT_MAIN_BUTTON))
                                        // The config value is cast to String here, so the main
                                        // button still opens the offer despite the warning.
                                        Link.fromUrl(deeplink as String).navigate(activity)
                                        dialog?.dismiss()
                                    }
                                    setThirdButtonListener { dialog ->
                                        analyticsTracker.trackClickOnly(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_OFFER_5G_NO_EQUIPMENT_SECONDARY_BUTTON))
                                        // The secondary button goes back to HomeActivity;
                                        // CLEAR_TOP with SINGLE_TOP reuses an existing
                                        // HomeActivity in the task and removes the activities
                                        // above it.
                                        val myIntent = Intent(activity, HomeActivity::class.java)
                                        myIntent.flags =
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        activity.startActivity(myIntent)
                                        dialog?.dismiss()
                                    }
                                })
                            }.build().show(activity.supportFragmentManager, "Offer5GNoSupport")
                        } else {
                            Link.fromUrl(deeplink as String).navigate(activity)
                        }
                    }
                }
            }.setErrorListener { _, result ->
                (activity as? ClickDelegate)?.onSecondaryClick()
                // Failures show the shared operation-result overlay built from the response's
                // operationResult, tracked as the 5G error page view.
                showOperationResultOverlay(
                    activity,
                    null,
                    result.operationResult,
                    analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_OFFER_5G_ERROR)
                )
            }
        }
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }
}
