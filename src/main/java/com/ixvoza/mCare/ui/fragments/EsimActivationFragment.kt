/*
 * Runs the eSIM activation flow from a loading dialog. When the view is created, it checks an
 * argument flag and, on Android 11 (API 30) and later, hands off to the system eUICC activation
 * screen through an activity-result launcher. The returned result code chooses a success dialog or
 * a failure path, which picks between an "already swapped" dialog and a generic error dialog. Each
 * outcome records an analytics screen, sends one Firebase event with a feedback string, shows a
 * non-dismissable campaign dialog and clears the eSIM fields held on the shared Session.
 */
package com.ixvoza.mCare.ui.fragments

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.telephony.euicc.EuiccManager
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.custom.CampaignScreenBuilder
import com.ixvoza.mCare.ui.custom.DialogButtonListener
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import org.koin.java.KoinJavaComponent

class EsimActivationFragment : LoadingDialogFragment() {

    /**
     * Resolved from Koin when the fragment is constructed, so the tracker must already be
     * registered by then.
     */
    private val analytics: AnalyticsTracker2 = KoinJavaComponent.get<AnalyticsTracker2>(AnalyticsTracker2::class.java)

    /**
     * Registered as a property initializer, which runs during construction and so meets the rule
     * that result launchers must be registered before the fragment is started.
     */
    private val activationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onActivationResult(result)
    }

    /**
     * Only RESULT_OK counts as success. Any other code, including a cancelled activation, takes
     * the failure path.
     */
    private fun onActivationResult(result: ActivityResult) {
        AppLogger.logInfo(LogCategory.MCARE, "Esim Operation Finish with resultCode: ${result.resultCode}")
        if (Activity.RESULT_OK == result.resultCode) {
            AppLogger.logInfo(LogCategory.MCARE, "Esim Operation was successfully finished")
            showSuccessDialog()
        } else {
            AppLogger.logInfo(LogCategory.MCARE, "Esim The operation don't finish successfully")
            handleOperationFailure()
        }
    }

    /**
     * Nulls the fields in place on the Session's state object, so any other reader of that object
     * sees them cleared. This includes alreadySwapped, so callers must read that flag before
     * calling this.
     */
    private fun clearEsimInfo() {
        AppLogger.logDebug(LogCategory.MCARE, "Checking if is necessary to clean Esim Info")
        if (Session.getInstance().getEsimState() != null) {
            AppLogger.logDebug(LogCategory.MCARE, "cleaning Esim Info")
            val esimInfo = Session.getInstance().getEsimState()
            esimInfo.info = null
            esimInfo.activationCode = null
            esimInfo.address = null
            esimInfo.confirmationCode = null
            esimInfo.alreadySwapped = null
        } else {
            AppLogger.logDebug(LogCategory.MCARE, "Esim info is already null")
        }
    }

    /**
     * A null username becomes an empty string and is returned unchanged.
     */
    private fun getMaskedUsername(): String {
        val email = Session.getInstance().authUsername ?: ""
        if (email.isNotEmpty()) {
            // Masks the local part, keeping its first three characters and the last one before '@'
            val regex = "(?<=.{3}).(?=[^@]+@)".toRegex()
            return regex.replace(email, "*")
        }
        return email
    }

    private fun buildNotFinishedDescription(): String {
        // A missing text resolves to an empty string, and the placeholder is replaced as literal
        // text.
        return StringUtils.getText("texts.mva10.esim.error.operation.not.finished.description").orEmpty().replace(
            "{{userEmail}}", getMaskedUsername(),
        )
    }

    private fun buildSuccessDescription(): String {
        // With no MSISDN in the session, the placeholder is replaced by an empty string.
        val number = Session.getInstance().getMsisdn() ?: ""
        return StringUtils.getText("texts.mva10.esim.success.operation.description").orEmpty().replace(
            "{{userNumber}}", number,
        )
    }

    /**
     * Called with "SUCCESS", "ERROR" or "ERROR_ALREADY_SWAPPED". requireActivity throws if the
     * fragment is no longer attached.
     */
    private fun sendFirebaseFeedback(feedback: String) {
        AppLogger.logInfo(LogCategory.MCARE, "Sending firebase event with oda operation feedback")
        FirebaseAnalytics.getInstance(requireActivity().applicationContext).apply {
            val firebaseBundle = Bundle()
            firebaseBundle.putString("FEEDBACK", feedback)
            logEvent("ESIM_ODA_OPERATION", firebaseBundle)
        }
    }

    private fun showAlreadySwappedDialog() {
        analytics.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_OPERATION_ESIM_ODA_ALREADY_SWAPPED_ANDROID)
        sendFirebaseFeedback("ERROR_ALREADY_SWAPPED")
        // Because setDismissable(false) is used, the primary button is the only way to close this
        // dialog.
        val fragment = CampaignScreenBuilder().apply {
            setTitle(StringUtils.getText("texts.mva10.esim.already.swapped.android.title"))
            setIconRes(R.drawable.ic_warning_red)
            setDescription(StringUtils.getText("texts.mva10.esim.already.swapped.android.description"))
            setPrimaryButtonText(StringUtils.getText("texts.mva10.esim.already.swapped.android.button"))
            setPrimaryAction(object : DialogButtonListener {
                override fun onButtonClick(dialog: DialogFragment) {
                    analytics.trackClick(
                        analytics.createClickContextFromAction(
                            ScreenEvent.CLICK_EVENT_OPERATION_ESIM_ODA_ALREADY_SWAPPED_ANDROID_BUTTON,
                        ),
                    )
                    dialog.dismiss()
                }
            })
            setDismissable(false)
        }.build()

        // Each of the three result dialogs is added under its own tag.
        fragment.addDialogFragment(activity, "DialogOperationAlreadySwapped")
    }

    private fun showErrorDialog() {
        analytics.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_OPERATION_ESIM_ODA_ERROR)
        sendFirebaseFeedback("ERROR")
        val fragment = CampaignScreenBuilder().apply {
            setTitle(StringUtils.getText("texts.mva10.esim.error.operation.not.finished.title"))
            setIconRes(R.drawable.rnlib_assets_images_ic_email)
            setDescription(buildNotFinishedDescription())
            setPrimaryButtonText(StringUtils.getText("texts.mva10.esim.error.operation.not.finished.button.text"))
            setPrimaryAction(object : DialogButtonListener {
                override fun onButtonClick(dialog: DialogFragment) {
                    analytics.trackClick(
                        analytics.createClickContextFromAction(ScreenEvent.CLICK_EVENT_OPERATION_ESIM_ODA_ERROR_BUTTON),
                    )
                    dialog.dismiss()
                }
            })
            setDismissable(false)
        }.build()

        fragment.addDialogFragment(activity, "DialogOperationNotFinished")
    }

    private fun showSuccessDialog() {
        analytics.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_OPERATION_ESIM_ODA_SUCCESS)
        sendFirebaseFeedback("SUCCESS")
        val fragment = CampaignScreenBuilder().apply {
            setTitle(StringUtils.getText("texts.mva10.esim.success.operation.title"))
            setIconRes(R.drawable.rnlib_assets_images_celebrate)
            setDescription(buildSuccessDescription())
            setPrimaryButtonText(StringUtils.getText("texts.mva10.esim.success.operation.button.text"))
            setPrimaryAction(object : DialogButtonListener {
                override fun onButtonClick(dialog: DialogFragment) {
                    analytics.trackClick(
                        analytics.createClickContextFromAction(ScreenEvent.CLICK_EVENT_OPERATION_ESIM_ODA_SUCCESS_BUTTON),
                    )
                    // This button does not dismiss the dialog. It navigates to the home
                    // destination and needs the host activity to be an ActivityBase for the cast
                    // to succeed.
                    Link.fromLinkDescriptor(LinkDestination.MAIN_HOME).navigate(this@EsimActivationFragment.activity as ActivityBase)
                }
            })
            setDismissable(false)
        }.build()

        fragment.addDialogFragment(activity, "DialogSuccessActivation")
        // The eSIM state is cleared only after the description has read the session, so the dialog
        // text is built first.
        clearEsimInfo()
        // The loading dialog is hidden rather than dismissed, whereas the failure path calls
        // dismiss().
        dialog?.hide()
    }

    private fun handleOperationFailure() {
        // This must run before clearEsimInfo, which resets alreadySwapped. A null state or flag is
        // treated as not swapped.
        if (Session.getInstance().getEsimState()?.alreadySwapped == true) {
            showAlreadySwappedDialog()
        } else {
            showErrorDialog()
        }
        clearEsimInfo()
        dismiss()
    }

    private fun startEsimFlowIfEnabled() {
        // requireArguments throws if the fragment has no arguments. A missing key reads as false,
        // which leads to the failure dialogs.
        if (requireArguments().getBoolean("ESIM_ODA_ANDROID_ENABLED")) {
            launchEsimActivation()
        } else {
            AppLogger.logInfo(LogCategory.MCARE, "Esim ODA is Disable")
            handleOperationFailure()
        }
    }

    private fun launchEsimActivation() {
        AppLogger.logInfo(LogCategory.MCARE, "Starting Esim activation flow")
        // ACTION_START_EUICC_ACTIVATION exists only from API 30 (R), so older devices go straight
        // to the failure path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                AppLogger.logInfo(LogCategory.MCARE, "Launching Esim activation system")
                activationLauncher.launch(
                    Intent(EuiccManager.ACTION_START_EUICC_ACTIVATION).apply {
                        // Tells the system activation screen not to offer the QR code scanner.
                        putExtra(EuiccManager.EXTRA_USE_QR_SCANNER, false)
                    },
                )
            } catch (e: ActivityNotFoundException) {
                AppLogger.logInfoWithThrowable(LogCategory.MCARE, "Error launching Esim activation system", e)
                handleOperationFailure()
            }
        } else {
            AppLogger.logInfo(LogCategory.MCARE, "The android version is not compatible with Esim")
            handleOperationFailure()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // layerView is inherited from LoadingDialogFragment. Its background is set before the flow
        // starts, so the loading layer is styled while the system screen is being launched.
        layerView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.PALETTE_Vodafone_Neutral_Grey))
        // The flow starts every time a view is created.
        startEsimFlowIfEnabled()
    }
}
