/*
 * Sends the user either to the change-address eligibility screens or to a warning dialog,
 * depending on whether the session is in a fixed-service context. In the fixed-service case, a
 * bundle flag picks the fragment, and MenuActivity opens it with the link's action and the
 * incoming bundle. In any other context, a page view is tracked and a dialog with a single OK
 * button is shown, and tapping OK tracks a click. Both analytics calls go through one tracker
 * resolved from Koin.
 */
package com.ixvoza.mCare.links.actions

import android.content.DialogInterface
import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareDialog
import com.ixvoza.mCare.ui.fragments.ChangeAddressEligibilityFragment
import com.ixvoza.mCare.ui.fragments.EligibilityFragment
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import org.koin.java.KoinJavaComponent.get

class ChangeAddressEligibilityLinkAction : OffersLinkAction<EligibilityFragment>(EligibilityFragment::class.java) {

    /**
     * Resolved from Koin when the action is constructed, so an AnalyticsTracker2 definition must
     * already be registered by then.
     */
    private val analyticsTracker: AnalyticsTracker2 = get(AnalyticsTracker2::class.java)

    override fun performActivityAction(
        link: Link,
        activity: ActivityBase,
        flipper: ViewFlipper?,
        bundle: Bundle?
    ) {
        AppLogger.logDebug(LogCategory.LINKS, "Opening MenuFragmentLinkAction action...")
        if (Session.getInstance().isFixedServiceContext()) {
            // A null bundle or a missing "ELIGIBILITY_INNER_HOME" key both count as false, so the
            // default route is EligibilityFragment.
            if (bundle != null && bundle.getBoolean("ELIGIBILITY_INNER_HOME", false)) {
                MenuActivity.start(
                    activity,
                    link.action,
                    ChangeAddressEligibilityFragment::class.java,
                    bundle
                )
            } else {
                // The bundle is passed on as received and may be null.
                MenuActivity.start(activity, link.action, EligibilityFragment::class.java, bundle)
            }
        } else {
            // The error page view is tracked before the dialog is built, so it is recorded even if
            // the user never taps OK.
            analyticsTracker.trackScreenOnly(
                analyticsTracker.createScreenContextFromEvent(
                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_HOME_ERROR_DISABLED
                )
            )

            // Title, message and button label are looked up by text key through StringUtils, and
            // the negative button is the dialog's only button.
            MCareDialog.MCareDialogBuilder(activity)
                .setTitle(StringUtils.getText("texts.warning.title"))
                .setMessage(StringUtils.getText("texts.mva10.changeaddress.no.access.message"))
                .setNegativeButton(
                    StringUtils.getText("texts.inapp.ok"),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // The click is tracked before the dismiss call, and the dialog
                            // reference may be null.
                            analyticsTracker.trackClickOnly(
                                analyticsTracker.createClickContextFromAction(
                                    AnalyticsTracker2.ScreenEvent.EVENT_CLICK_OK_CARDS_AT_CHANGE_ADDRESS_ELIGIBILITY_HOME_ERROR_DISABLED
                                )
                            )
                            dialog?.dismiss()
                        }
                    }
                )
                .create().show()
        }
    }
}
