/*
 * Handles taps on the My Account tray items by reading the "ACTION_DEEPLINK" entry of the tapped
 * item's data map, and sends an analytics click before each action. "LOGOUT" opens a confirmation
 * dialog. "SETTINGS" and "CREDITCARDS" navigate through Link. Confirming the dialog restarts
 * HomeActivity with a "logout" extra, and cancelling only dismisses the dialog. The three keys
 * match the data maps built in TrayDataProvider.buildMyAccountTray.
 */
package com.ixvoza.mCare.tray

import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import com.lorrania.foundation.interfaces.MapReadyListener
import com.lorvolix.mva.common.extensions.getMapValue
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.extensions.postDelayedAvoidDoubleClick
import com.ixvoza.mCare.extensions.showDialogFragment
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogBuilder
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.ValidationUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import org.koin.java.KoinJavaComponent

class LogoutTrayActionHandler : MapReadyListener {

    /**
     * Koin resolves the tracker lazily, on the first tap that uses it, not when the handler is
     * built.
     */
    private val analytics: AnalyticsTracker2 by KoinJavaComponent.inject<AnalyticsTracker2>(AnalyticsTracker2::class.java)

    override fun onMapReady(v: View?, data: HashMap<String, String>?) {
        v?.postDelayedAvoidDoubleClick()
        // A null map, a missing key or any other value does nothing, because the when has no else
        // branch.
        when (data?.getMapValue("ACTION_DEEPLINK")) {
            "LOGOUT" -> {
                analytics.trackClick(
                    analytics.createClickContextFromAction(
                        AnalyticsTracker2.ScreenEvent.EVENT_CLICK_LOGOUT_AT_MY_ACCOUNT_NAVIGATION_TRAY
                    )
                )

                // The cast needs a non-null view whose context is an ActivityBase; otherwise it
                // throws before the dialog is built.
                showLogoutDialog(v?.context as ActivityBase)
            }
            "SETTINGS" -> {
                analytics.trackClick(
                    analytics.createClickContextFromAction(
                        AnalyticsTracker2.ScreenEvent.EVENT_CLICK_SETTINGS_AT_MY_ACCOUNT_NAVIGATION_TRAY
                    )
                )

                launchLinkTarget(v?.context as ActivityBase, LinkDestination.SETTINGS)
            }

            "CREDITCARDS" -> {
                analytics.trackClick(
                    analytics.createClickContextFromAction(
                        AnalyticsTracker2.ScreenEvent.EVENT_CLICK_MEMORIZE_CREDIT_CARDS_AT_MY_ACCOUNT_NAVIGATION_TRAY
                    )
                )

                launchLinkTarget(v?.context as ActivityBase, LinkDestination.STORED_AUTOMATIC_TOPUP_CARDS)
            }
        }
    }

    /**
     * The session's first name is used only if ValidationUtils accepts it; otherwise "{{name}}" is
     * replaced by an empty string. For example, a valid "Ana" fills the placeholder, and an
     * invalid or null name removes it.
     */
    private fun buildLogoutMessage(): String {
        val session = Session.getInstance()
        var accountFirstName = session.loginDetails?.firstName
        if (!ValidationUtils.isValidFirstName(accountFirstName)) {
            accountFirstName = ""
        }

        return StringUtils.getText("texts.mva10.logout.subtitle")
            .replace("{{name}}", accountFirstName ?: "")
    }

    /**
     * Inside HomeActivity the link opens in its primaryFlipper; any other activity uses plain
     * navigate; a null caller does nothing. Navigation exceptions are logged as warnings and not
     * rethrown.
     */
    private fun launchLinkTarget(caller: ActivityBase?, target: LinkDestination) {
        try {
            if (caller is HomeActivity) {
                Link
                    .fromLinkDescriptor(target)
                    .navigateInFlipper(caller, caller.primaryFlipper)
            } else if(caller != null) {
                Link
                    .fromLinkDescriptor(target)
                    .navigate(caller)
            }
        } catch (ex: Exception) {
            AppLogger.logWarningWithThrowable(LogCategory.UI, "Error doLinkTargetAction try.",ex)
        }
    }

    /**
     * Every text except the subtitle is passed as a text key, while the subtitle is
     * already-resolved text. Both button actions log a click and receive the dialog fragment. The
     * dialog is shown under the tag "Logout".
     */
    private fun showLogoutDialog(caller: ActivityBase) {
        (
            ConfirmationDialogBuilder()
                .setTitle("texts.mva10.logout.title")
                .setSubTitle(buildLogoutMessage())
                .setDescription("texts.mva10.logout.description")
                .setPrimaryButton("texts.mva10.logout.button.primary")
                .setSecondaryButton("texts.mva10.logout.button.secondary")
                .setPrimaryAction {
                    analytics.trackClick(
                        analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONFIRM_AT_LOGOUT_CONFIRMATION),
                        it
                    )
                    restartAppForLogout(it)
                }
                .setSecondaryAction {
                    analytics.trackClick(
                        analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CANCEL_AT_LOGOUT_CONFIRMATION),
                        it
                    )
                    it.dismiss()
                }
                .setPageView(
                    analytics.createScreenContextFromEvent(
                        AnalyticsTracker2.ScreenEvent.PAGE_VIEW_LOGOUT_CONFIRMATION
                    )
                )
                .build()
        ).showDialogFragment(caller, "Logout")
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity in the task and finishes the
     * activities above it, so the "logout" extra of 1 reaches that instance instead of a new one
     * being stacked.
     */
    private fun restartAppForLogout(fragment: DialogFragment) {
        AppLogger.logInfo(LogCategory.UI, "Will perform logout")
        val intent = Intent(fragment.activity, HomeActivity::class.java)
        intent.putExtra("logout", 1)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_ACTIVITY_SINGLE_TOP
        // If the fragment is no longer attached, activity is null, so nothing starts, but the
        // dialog is still dismissed.
        fragment.activity?.startActivity(intent)
        // Zero enter and exit animations make the restart show no transition.
        fragment.activity?.overridePendingTransition(0, 0)
        fragment.dismiss()
    }
}
