/*
 * Opens the stored cards screen on a chosen tab when the memorized-cards feature is enabled, and
 * otherwise shows a warning dialog. The tab index comes from the constructor and travels in the
 * argument bundle to StoredCardsFragment2 through MenuActivity. The disabled-feature page view and
 * the dialog's OK click are both reported to analytics.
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
import com.ixvoza.mCare.ui.fragments.StoredCardsFragment2
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent

class StoredCardsLinkAction(private val cardsTab: Int) : FragmentLinkAction<StoredCardsFragment2>(StoredCardsFragment2::class.java) {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, argsBundle: Bundle?) {
        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Opening StoredCardsLinkAction action...")
        // The feature flag defaults to false, so a missing config entry takes the dialog branch.
        if(Session.getInstance().getConfigBoolean("ft_memorize_credit_cards", false)){
            var bundle = argsBundle
            if (bundle == null) {
                bundle = Bundle()
            }
            // A null incoming bundle is replaced; otherwise the caller's bundle is modified in
            // place.
            bundle = bundle.apply {
                putInt("AUTOMATIC_TOPUP_CARDS_TAB", cardsTab)
            }
            MenuActivity.start(activity, link.getAction(), StoredCardsFragment2::class.java, bundle)
        } else {
            analytics.trackScreen(
                analytics.createScreenContextFromEvent(
                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_MEMORIZE_CREDIT_CARDS_ERROR_DISABLED))

            MCareDialog.MCareDialogBuilder(activity).setTitle(StringUtils.getText("texts.warning.title"))
                .setMessage(StringUtils.getText("texts.mva10.storedcards.no.access.message"))
                .setNegativeButton(StringUtils.getText("texts.inapp.ok"),  DialogInterface.OnClickListener { dialog, _ ->
                    analytics.trackClick(
                        analytics.createClickContextFromAction(
                            AnalyticsTracker2.ScreenEvent.EVENT_CLICK_OK_CARDS_AT_MEMORIZE_CREDIT_CARDS_ERROR_DISABLED))
                    dialog?.dismiss()
                }).create().show()
        }
    }

    /**
     * Resolved from Koin when the action is constructed. Property initializers run during
     * construction, so the field is set before performActivityAction can use it, even though it is
     * declared below.
     */
    private val analytics : AnalyticsTracker2 = KoinJavaComponent.get(AnalyticsTracker2::class.java)
}
