/*
 * Handles a link by showing a full-screen hotline warning overlay whose content depends on the
 * session's prepaid flag and bill access. performFragmentAction forwards to performActivityAction
 * with the fragment's host activity, and that method picks the actionable or the no-access variant
 * before calling showHotlineWarning. The actionable variant offers prepaid users a top-up and
 * postpaid users bill payment, plus a secondary button that returns to HomeActivity. The no-access
 * variant has a single button that returns home. Every variant tracks the page view and the close
 * click, and is shown under the fragment tag "HotlineWarning".
 */
package com.ixvoza.mCare.links.actions

import android.content.Intent
import android.os.Bundle
import android.widget.ViewFlipper
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayBuilder
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayListeners
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.types.PaymentType2
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.fragments.OperationResultFragment
import com.ixvoza.mCare.utils.StringUtils

class HotlineWarningAction : BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, viewFlipper: ViewFlipper?, bundle: Bundle?) {
        // Prepaid users always get the actionable warning. Postpaid users get it only with
        // access to bills and otherwise see the no-access variant, so the test reduces to isPrepaid
        // || hasAccessToBills.
        if (Session.getInstance().settings.isPrepaid || (!Session.getInstance().settings.isPrepaid && Session.getInstance().hasAccessToBills())) {
            showHotlineWarning(activity, true)
        } else {
            showHotlineWarning(activity, false)
        }
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // The cast needs the fragment to be attached to an ActivityBase and throws otherwise; no
        // ViewFlipper is passed on.
        performActivityAction(
            link,
            fragment.activity as ActivityBase,
            null,
            bundle
        )
    }

    private fun showHotlineWarning(activity: ActivityBase, hasMobile: Boolean) {
        val resultOverlayBuilder = ResultOverlayBuilder()

        // The page view is recorded once per call, before the variant is chosen, so both variants
        // report the same screen event.
        OperationResultFragment.UdlContextFactory.analytics.trackScreenOnly(
                OperationResultFragment.UdlContextFactory.analytics.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_HOTLINE_WARNING))

        resultOverlayBuilder.setBackgroundColor(R.color.white)
        resultOverlayBuilder.setContentStyle(R.style.Mva10ResultOverlayContentStyle)

        resultOverlayBuilder.setIcon(R.drawable.ic_warning_red)

        if (hasMobile) {
            // The prepaid flag is read again here to choose between top-up and pay texts; a
            // postpaid user only reaches this branch when hasAccessToBills was true.
            if (Session.getInstance().settings?.isPrepaid == true) {
                resultOverlayBuilder.setTitle(StringUtils.getText("texts.mva10.hotline.warning.topup.title"))
                resultOverlayBuilder.setSubtitle(StringUtils.getText("texts.mva10.hotline.warning.topup.description"))
                resultOverlayBuilder.setPositiveButtonText(StringUtils.getText("texts.mva10.hotline.warning.topup.mainbutton"))
                resultOverlayBuilder.setNegativeButtonText(StringUtils.getText("texts.mva10.hotline.warning.topup.secondarybutton"))

            } else {
                resultOverlayBuilder.setTitle(StringUtils.getText("texts.mva10.hotline.warning.pay.title"))
                resultOverlayBuilder.setSubtitle(StringUtils.getText("texts.mva10.hotline.warning.pay.description"))
                resultOverlayBuilder.setPositiveButtonText(StringUtils.getText("texts.mva10.hotline.warning.pay.mainbutton"))
                resultOverlayBuilder.setNegativeButtonText(StringUtils.getText("texts.mva10.hotline.warning.pay.secondarybutton"))
            }

            val resultOverlayListeners = ResultOverlayListeners()

            // The neutral-button listener carries the main action, as its MAIN_BUTTON click event
            // shows. It navigates first, then records the click and dismisses.
            resultOverlayListeners.setNeutralButtonListener { dialog ->
                val link: Link
                if (Session.getInstance().settings?.isPrepaid == true) {
                    link = Link.fromLinkDescriptor(LinkDestination.TOPUP_HOME)
                    link.navigateWithBundle(activity, Bundle().apply {
                        // The top-up home receives the TOPUP payment type under the "PAYMENT_TYPE"
                        // key, while the bill home below gets an empty Bundle.
                        putInt("PAYMENT_TYPE", PaymentType2.TOPUP.value)
                    })
                } else {
                    link = Link.fromLinkDescriptor(LinkDestination.BILL_HOME)
                    link.navigateWithBundle(activity, Bundle())
                }

                OperationResultFragment.UdlContextFactory.analytics.trackClickOnly(
                    OperationResultFragment.UdlContextFactory.analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOTLINE_WARNING_MAIN_BUTTON))

                // The dialog is nullable for these listeners, so dismissal is skipped when none is
                // supplied.
                dialog?.dismiss()
            }
            // The third-button listener is the secondary action, tracked as SECONDARY_BUTTON, and
            // returns the user to the home screen.
            resultOverlayListeners.setThirdButtonListener { dialog ->
                OperationResultFragment.UdlContextFactory.analytics.trackClickOnly(
                    OperationResultFragment.UdlContextFactory.analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOTLINE_WARNING_SECONDARY_BUTTON))

                val homeActivityIntent = Intent(activity, HomeActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing HomeActivity
                // and hands it the intent, instead of stacking a second home instance.
                homeActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                activity.startActivity(homeActivityIntent)
                dialog?.dismiss()
            }

            // Listeners are attached only in the actionable variant; the no-access variant relies
            // on setPositiveAction alone and sets no negative button.
            resultOverlayBuilder.listeners = resultOverlayListeners
        } else {
            resultOverlayBuilder.setTitle(StringUtils.getText("texts.mva10.hotline.warning.no.access.title"))
            resultOverlayBuilder.setSubtitle(StringUtils.getText("texts.mva10.hotline.warning.no.access.description"))
            resultOverlayBuilder.setPositiveButtonText(StringUtils.getText("texts.mva10.hotline.warning.no.access.mainbutton"))
            // The only button in the no-access variant is tracked as the main button and performs
            // the same home return as the secondary button above.
            resultOverlayBuilder.setPositiveAction { dialog ->
                OperationResultFragment.UdlContextFactory.analytics.trackClickOnly(
                    OperationResultFragment.UdlContextFactory.analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOTLINE_WARNING_MAIN_BUTTON))

                val homeActivityIntent = Intent(activity, HomeActivity::class.java)
                homeActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                activity.startActivity(homeActivityIntent)
                dialog.dismiss()
            }
        }

        // The close action is set after both branches, so every variant tracks and dismisses on
        // close.
        resultOverlayBuilder.setCloseAction { dialog ->
            OperationResultFragment.UdlContextFactory.analytics.trackClickOnly(
                OperationResultFragment.UdlContextFactory.analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOTLINE_WARNING_CLOSE_BUTTON))

            dialog.dismiss()
        }

        val resultOverlay = resultOverlayBuilder.build()
        resultOverlay.show(activity.supportFragmentManager, "HotlineWarning")
    }
}
