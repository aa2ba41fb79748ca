/*
 * Fills a ConfirmationDialogBuilder from a ScreenContent and makes its first two buttons into
 * click handlers. Each handler records an analytics click, runs the button's action, then
 * dismisses the dialog. An action string is either a go-back or close command or a deeplink. A
 * deeplink either opens from the current activity or is stored as pending, with the task cleared
 * back to HomeActivity. removeHistoryRecord picks between the two, and showOperationResult always
 * takes the clearing path.
 */
@file:JvmName("DialogFragmentExtensionsKt")

package com.ixvoza.mCare.extensions

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.DialogFragment
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.analytics.UdlClickContext
import com.ixvoza.mCare.analytics.UdlScreenContext
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.ActionButton
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.custom.confirmationdialog.ButtonListener
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogBuilder
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.UI
import org.koin.java.KoinJavaComponent.get

/**
 * Dismisses the dialog only when its host is already HomeActivity, but starts HomeActivity in
 * every case. SINGLE_TOP with CLEAR_TOP finishes the activities above an existing HomeActivity and
 * hands the intent to that instance instead of creating another.
 */
private fun DialogFragment.returnToHome() {
    if (this.requireActivity() is HomeActivity) this.dismiss()
    val intent = Intent(
            this.requireActivity(),
            HomeActivity::class.java
    )
            .apply {
                putExtra("goToHomeScreen", "goToHomeScreen")
                flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

    this.requireActivity().startActivity(intent)
}

/**
 * Parses an action and performs the corresponding navigation
 *
 * @param action the command to perform
 * @param removeHistoryRecord true to open the deeplink on top of the current stack/journey, false to clear it first
 */
private fun DialogFragment.performAction(action: String?, removeHistoryRecord: Boolean) {
    // requireActivity throws once the fragment is detached; this outer catch logs that or any
    // other failure instead of letting the click crash.
    try {
        when {
            // The two command constants are checked first. A null or blank action that matches
            // neither is only logged, and the calling handler still dismisses.
            action == ActionButton.ACTION_GO_BACK -> dismiss()
            action == ActionButton.ACTION_CLOSE -> returnToHome()
            action.isNullOrBlank() -> AppLogger.logWarning(UI, "Error processing action.")
            else -> {
                val activity = requireActivity()
                if (removeHistoryRecord) {
                    AppLogger.logDebug(UI, "Execute deeplink button action adding to the stack/journey [$action]")
                    try {
                        // Hosts that are not ActivityBase do not navigate at all. HomeActivity
                        // opens the link inside its primary flipper, and any other ActivityBase
                        // navigates from itself.
                        if (activity is ActivityBase) {
                            when (activity) {
                                is HomeActivity -> {
                                    val flipper = activity.primaryFlipper
                                    Link.fromUrl(action)
                                            .navigateInFlipper(activity, flipper)
                                }
                                else -> Link.fromUrl(action)
                                        .navigate(activity)
                            }
                        }
                    } catch (e: Exception) {
                        // Link parsing and navigation errors are caught here, so the outer handler
                        // only sees failures from earlier steps.
                        AppLogger.logWarningWithThrowable(UI, "Error executing deeplink adding to the stack/journey.", e)
                    }
                } else {
                    AppLogger.logDebug(UI, "Execute deeplink button action clearing stack/journey [$action]")

                    // The link is stored in DeepLinkManager before the task is cleared back to
                    // HomeActivity, for that activity to pick up. For example, a result dialog
                    // deep in a journey returns to home and the link opens from there.
                    DeepLinkManager.setPendingLink(Uri.parse(action))
                    val intent = Intent(activity, HomeActivity::class.java).apply {
                        flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        putExtra("deeplink", action) // Let the activity know that there's a deeplink to handle
                    }
                    activity.startActivity(intent)
                }
            }
        }
    } catch (e: Exception) {
        AppLogger.logWarningWithThrowable(UI, "Error deeplink try.", e)
    }
}

/**
 * Does nothing without a screen context. Otherwise it builds the click context from the screen
 * action, the button label's text and key, and the button's deeplink, with an empty string for
 * each missing value. The screen context's own map is merged last, so its entries replace these
 * keys when the names collide.
 */
private fun trackButtonClick(
        y1: UdlScreenContext?,
        action: ScreenEvent,
        actionButton: ActionButton
) {
    if (y1 == null) return

    val trackingContext = HashMap<String, String>()
    trackingContext[TrackingKey.SCREEN_ACTION.value] = y1.action
    trackingContext[TrackingKey.CONTEXT_TITLE.value] = actionButton.label?.toString() ?: ""
    trackingContext[TrackingKey.CONTEXT_TITLE_TEXTKEY.value] =
            actionButton.label?.key ?: ""
    trackingContext[TrackingKey.CONTEXT_DEEPLINK.value] = actionButton.action ?: ""
    y1.context?.let { trackingContext.putAll(it) }

    // The tracker is resolved from Koin on every click, and the created click context is linked
    // back to the screen it came from.
    val ac = get<AnalyticsTracker2>(AnalyticsTracker2::class.java)
    val clickContext: UdlClickContext? = ac.createClickContext(action.value, trackingContext)
    clickContext?.apply { fromScreenContext = y1 }
    ac.trackClick(clickContext)
}

/**
 * Binds with removeHistoryRecord false, so any deeplink button clears the stack back to
 * HomeActivity before the link opens.
 */
fun ConfirmationDialogBuilder.showOperationResult(
        operationResult: ScreenContent,
        udlScreenContext: UdlScreenContext?
) = this.bindOperationResult(
        operationResult = operationResult,
        udlScreenContext = udlScreenContext,
        removeHistoryRecord = false
)

/**
 * A null title or description leaves whatever the builder already holds. ScreenContent.description
 * becomes the subtitle and subDescription the description. Only buttons at index 0 and 1 are used,
 * so a null or empty list adds no buttons and a third button is ignored.
 */
fun ConfirmationDialogBuilder.bindOperationResult(
        operationResult: ScreenContent,
        udlScreenContext: UdlScreenContext? = null,
        removeHistoryRecord: Boolean = false
): ConfirmationDialogBuilder {
    operationResult.title?.let { setTitle(it) }
    operationResult.description?.let { setSubTitle(it) }
    operationResult.subDescription?.let { setDescription(it) }
    operationResult.buttons?.getOrNull(0)?.let { actionButton ->
        setPrimaryButton(actionButton.label?.toString() ?: "")
        setPrimaryAction(object : ButtonListener {
            override fun onClick(dialog: ConfirmationDialogFragment) {
                // Tracking runs first and the action runs before dismissal, while the dialog is
                // still attached for requireActivity.
                trackButtonClick(
                        y1 = udlScreenContext,
                        action = ScreenEvent.CLICK_EVENT_CONFIRMATION_BUTTON,
                        actionButton = actionButton
                )
                dialog.performAction(
                        action = actionButton.action,
                        removeHistoryRecord = removeHistoryRecord
                )
                dialog.dismiss()
            }
        })
    }
    operationResult.buttons?.getOrNull(1)?.let { actionButton ->
        setSecondaryButton(actionButton.label?.toString() ?: "")
        setSecondaryAction(object : ButtonListener {
            override fun onClick(dialog: ConfirmationDialogFragment) {
                trackButtonClick(
                        y1 = udlScreenContext,
                        action = ScreenEvent.CLICK_EVENT_CONFIRMATION_BUTTON,
                        actionButton = actionButton
                )
                dialog.performAction(
                        action = actionButton.action,
                        removeHistoryRecord = removeHistoryRecord
                )
                dialog.dismissDialog()
            }
        })
    }
    // The screen context, when present, also becomes the dialog's page view.
    udlScreenContext?.let { setPageView(it) }
    return this
}
