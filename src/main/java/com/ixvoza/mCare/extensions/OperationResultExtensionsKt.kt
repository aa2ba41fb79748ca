/*
 * Binds a ScreenContent into three dialog builders (a confirmation bottom sheet, a result overlay
 * and a campaign screen), and wires their buttons to one shared action dispatcher. Each bound
 * button passes its action string to executeButtonAction. That call either dismisses the dialog,
 * returns to HomeActivity, or stores the string as a pending deeplink and relaunches HomeActivity.
 * Only the result overlay reports clicks to analytics, through sendAnalyticsEvent, and
 * showOperationResultOverlay binds, shows and then tracks that overlay as a screen. Null texts
 * become empty strings, and only the first two entries of buttons are ever bound.
 */
@file:JvmName("OperationResultExtensionsKt")

package com.ixvoza.mCare.extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationCallback
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationQuickActionBuilder
import com.lorvolix.mva10.foundation.ui.resultoverlay.ButtonClickListener
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayBuilder
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.UdlScreenContext
import com.ixvoza.mCare.model.ActionButton
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.custom.CampaignScreenBuilder
import com.ixvoza.mCare.ui.custom.DialogButtonListener
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import org.koin.java.KoinJavaComponent

/**
 * Navigates to home screen by creating a new HomeActivity intent
 */
private fun navigateToHome(fragment: DialogFragment) {
    // With CLEAR_TOP and SINGLE_TOP, a HomeActivity already on top gets the intent in onNewIntent
    // instead of being recreated, so the dialog has to be dismissed here or it would stay showing.
    if (fragment.requireActivity() is HomeActivity) {
        fragment.dismiss()
    }
    val homeIntent = Intent(fragment.requireActivity(), HomeActivity::class.java).apply {
        putExtra("goToHomeScreen", "goToHomeScreen")
        // CLEAR_TOP finishes any activities above an existing HomeActivity in the task, and
        // SINGLE_TOP reuses that instance.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    }
    fragment.requireActivity().startActivity(homeIntent)
}

/**
 * Executes button action based on deeplink or predefined action
 */
private fun executeButtonAction(fragment: DialogFragment, buttonDeeplink: String?) {
    // The two reserved action constants are checked before the generic non-blank branch, so they
    // are never parsed as links. A null or blank action reaches the else branch and only logs.
    // Exceptions are caught and logged, for example requireActivity throwing when the fragment is
    // detached, so a button click does not crash.
    try {
        when {
            buttonDeeplink == ActionButton.ACTION_GO_BACK -> fragment.dismiss()
            buttonDeeplink == ActionButton.ACTION_CLOSE -> navigateToHome(fragment)
            !buttonDeeplink.isNullOrBlank() -> {
                AppLogger.logDebug(LogCategory.UI, "Gonna execute deeplink button action [$buttonDeeplink]")
                // The link is stored in DeepLinkManager and is also sent as the "deeplink" extra
                // of the relaunch intent.
                DeepLinkManager.setPendingLink(Uri.parse(buttonDeeplink))
                if (fragment.requireActivity() is HomeActivity) {
                    fragment.dismiss()
                }
                val activity: Activity = fragment.requireActivity()
                val intent = Intent(activity, HomeActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    putExtra("deeplink", buttonDeeplink)
                }
                activity.startActivity(intent)
            }

            else -> AppLogger.logWarning(LogCategory.UI, "Error processing action.")
        }
    } catch (e: Exception) {
        AppLogger.logWarningWithThrowable(LogCategory.UI, "Error deeplink try.", e)
    }
}

/**
 * Sends analytics event with screen context and button deeplink information
 */
private fun sendAnalyticsEvent(
    screenContext: UdlScreenContext?,
    screenEvent: AnalyticsTracker2.ScreenEvent,
    buttonDeeplink: String? = null
) {
    // Nothing is tracked when screenContext is null.
    screenContext?.let {
        // Entries go in this order: the screen action, then the deeplink, then the custom context.
        // putAll overwrites, so a custom key equal to SCREEN_ACTION or BUTTON_DEEPLINK replaces
        // the built-in value.
        val context = hashMapOf(
            AnalyticsTracker2.TrackingKey.SCREEN_ACTION.value to it.action
        )
        buttonDeeplink?.let { deeplink ->
            context[AnalyticsTracker2.TrackingKey.BUTTON_DEEPLINK.value] = deeplink
        }
        it.context?.let { customContext -> context.putAll(customContext) }

        // The tracker is resolved from Koin on every call rather than held in a field.
        val analyticsTracker = KoinJavaComponent.get<AnalyticsTracker2>(AnalyticsTracker2::class.java)
        // createClickContext can return null. In that case trackClick still gets the null value,
        // without fromScreenContext set.
        val clickContext = analyticsTracker.createClickContext(screenEvent.value, context)?.apply {
            fromScreenContext = it
        }
        analyticsTracker.trackClick(clickContext)
    }
}



/**
 * Extension function for ConfirmationQuickActionBuilder to bind operation result data
 */
fun ConfirmationQuickActionBuilder.bindConfirmationSheet(operationResult: ScreenContent): ConfirmationQuickActionBuilder {
    // For a local fallback, the title and description are shown. Otherwise description becomes the
    // title and subDescription the subtitle, so the title field is not shown.
    setIcon(R.drawable.ic_warning_mid)
    if (operationResult.isLocalFallbackFromRequest) {
        setTitle(operationResult.title?.toString() ?: "")
        setSubTitle(operationResult.description?.toString() ?: "")
    } else {
        setTitle(operationResult.description?.toString() ?: "")
        setSubTitle(operationResult.subDescription?.toString() ?: "")
    }

    // Button 0 becomes the confirm action and button 1 the cancel action. A missing entry leaves
    // that part of the builder untouched. Unlike the result overlay, these clicks send no
    // analytics.
    operationResult.buttons?.getOrNull(0)?.let { button ->
        setConfirmationButtonText(button.label?.toString() ?: "")
        setPositiveAction(object : ConfirmationCallback {
            override fun onConfirmation(dialog: BottomSheetDialogFragment) {
                executeButtonAction(dialog, button.action)
            }
        })
    }

    operationResult.buttons?.getOrNull(1)?.let { button ->
        setCancelButtonText(button.label?.toString() ?: "")
        setNegativeAction(object : ConfirmationCallback {
            override fun onConfirmation(dialog: BottomSheetDialogFragment) {
                executeButtonAction(dialog, button.action)
            }
        })
    }
    return this
}

/**
 * Extension function for ResultOverlayBuilder to bind operation result data including icon, texts, and button actions
 */
fun ResultOverlayBuilder.bindResultOverlay(
    operationResult: ScreenContent,
    screenContext: UdlScreenContext? = null
): ResultOverlayBuilder = apply {
    // The icon maps SUCCESS to a tick and WARNING to a red warning. Any other type, including
    // null, gets the grey warning.
    setBackgroundColor(R.color.white)
    setContentStyle(R.style.Mva10ResultOverlayContentStyle)
    setIcon(
        when (operationResult.screenType) {
            OperationResultType.SUCCESS -> R.drawable.ic_tick_red_hi
            OperationResultType.WARNING -> R.drawable.ic_warning_red
            else -> R.drawable.ic_warning_grey_hi
        }
    )
    if (operationResult.isLocalFallbackFromRequest) {
        setTitle(operationResult.title?.toString() ?: "")
        setSubtitle(operationResult.description?.toString() ?: "")
    } else {
        setTitle(operationResult.description?.toString() ?: "")
        setSubtitle(operationResult.subDescription?.toString() ?: "")
    }

    // The analytics event is sent before the action runs, so the click is recorded even when the
    // action fails and is only logged.
    operationResult.buttons?.getOrNull(0)?.let { button ->
        setPositiveButtonText(button.label?.toString() ?: "")
        setPositiveAction(object : ButtonClickListener {
            override fun onButtonClick(dialog: DialogFragment) {
                sendAnalyticsEvent(
                    screenContext,
                    AnalyticsTracker2.ScreenEvent.EVENT_CLICK_OPERATIONRESULT_BUTTON,
                    button.action
                )
                executeButtonAction(dialog, button.action)
            }
        })
    }

    operationResult.buttons?.getOrNull(1)?.let { button ->
        setNegativeButtonText(button.label?.toString() ?: "")
        setNegativeAction(object : ButtonClickListener {
            override fun onButtonClick(dialog: DialogFragment) {
                sendAnalyticsEvent(
                    screenContext,
                    AnalyticsTracker2.ScreenEvent.EVENT_CLICK_OPERATIONRESULT_BUTTON,
                    button.action
                )
                executeButtonAction(dialog, button.action)
            }
        })
    }

    // Back only dismisses the dialog, while close goes through navigateToHome. Each sends its own
    // click event first.
    setBackAction(object : ButtonClickListener {
        override fun onButtonClick(dialog: DialogFragment) {
            sendAnalyticsEvent(screenContext, AnalyticsTracker2.ScreenEvent.EVENT_CLICK_BACK)
            dialog.dismiss()
        }
    })
    setCloseAction(object : ButtonClickListener {
        override fun onButtonClick(dialog: DialogFragment) {
            sendAnalyticsEvent(screenContext, AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CLOSE)
            navigateToHome(dialog)
        }
    })
}

/**
 * Extension function for CampaignScreenBuilder to bind operation result data including icon, texts, and button actions
 */
fun CampaignScreenBuilder.bindCustomOverlay(
    operationResult: ScreenContent
): CampaignScreenBuilder = apply {
    // Unlike the other two binders, this one shows title, description and subDescription
    // regardless of isLocalFallbackFromRequest.
    setIconRes(
        when (operationResult.screenType) {
            OperationResultType.SUCCESS -> R.drawable.ic_tick_red_hi
            OperationResultType.WARNING -> R.drawable.ic_warning_red
            else -> R.drawable.ic_warning_grey_hi
        }
    )
    setTitle(operationResult.title?.toString() ?: "")
    setDescription(operationResult.description?.toString() ?: "")
    setTertiaryDescription(operationResult.subDescription?.toString() ?: "")

    operationResult.buttons?.getOrNull(0)?.let { button ->
        setPrimaryButtonText(button.label?.toString() ?: "")
        setPrimaryAction(object : DialogButtonListener {
            override fun onButtonClick(dialog: DialogFragment) {
                // dismiss runs after the action in every branch, including the deeplink and close
                // branches when the host is not HomeActivity.
                executeButtonAction(dialog, button.action)
                dialog.dismiss()
            }
        })
    }

    operationResult.buttons?.getOrNull(1)?.let { button ->
        setSecondaryButtonText(button.label?.toString() ?: "")
        setSecondaryAction(object : DialogButtonListener {
            override fun onButtonClick(dialog: DialogFragment) {
                executeButtonAction(dialog, button.action)
                dialog.dismiss()
            }
        })
    }
}


/**
 * Shows operation result overlay dialog fragment with bound data
 */
fun showOperationResultOverlay(
    activity: FragmentActivity?,
    tag: String? = "OperationResultOverlay",
    operationResult: ScreenContent,
    screenContext: UdlScreenContext? = null,
    configure: ((ResultOverlayBuilder.() -> Unit))? = null
) {
    // configure runs after binding, so it can override any bound value before build.
    ResultOverlayBuilder()
        .bindResultOverlay(operationResult, screenContext)
        .apply { configure?.invoke(this) }
        .build()
        .addDialogFragment(activity, tag)
    // The screen is tracked only after the dialog has been added, and only when screenContext is
    // non-null.
    screenContext?.let { KoinJavaComponent.get<AnalyticsTracker2>(AnalyticsTracker2::class.java).trackScreen(it) }
}
