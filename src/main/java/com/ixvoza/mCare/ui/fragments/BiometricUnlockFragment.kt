/*
 * Shows a full-screen dialog that gates access with a biometric prompt, a stored PIN, or both. The
 * operation argument picks the starting step: activation first stores a new PIN and then runs the
 * prompt, while the unlock modes start at the prompt or at PIN entry. A biometric error or the
 * negative button falls back to PIN entry. Three wrong PINs trigger a logout through HomeActivity.
 * Success either closes the dialog or replaces it with a result overlay. When the host is
 * HomeActivity, a "DONE" state event is dispatched on every exit except logout.
 */
package com.ixvoza.mCare.ui.fragments

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.lorrania.foundation.ui.mva10layout.MVA10PinView
import com.lorvolix.mva10.foundation.ui.resultoverlay.ButtonClickListener
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayBuilder
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayDismissListener
import com.ixvoza.mCare.MCareApplication
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey.CONTEXT_BIOMETRICS_FLOW
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.storage.AppPreferences
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.KeyboardUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import kotlin.jvm.internal.Ref
import org.koin.java.KoinJavaComponent

/**
 * The arguments must be set before the view is created, because the operation, background and back
 * behaviour are all read from them.
 */
class BiometricUnlockFragment : DialogFragment() {

    /**
     * Argument keys. ARG_OPERATION holds an Operation ordinal, and the other keys hold booleans
     * that default to false when absent.
     */
    companion object {
        const val ARG_OPAQUE = "ARG_OPAQUE"
        const val ARG_OPERATION = "ARG_OPERATION"

        const val ARG_SHOW_ACTIVATION_SUCCESS = "ARG_SHOW_ACTIVATION_SUCCESS"
        const val ARG_BLOCK_BACK = "ARG_BLOCK_BACK"
    }

    enum class Operation {
        ACTIVATION, // PIN -> Prompt -> Success
        UNLOCK_BIOMETRICS, // Prompt
        UNLOCK_PIN // PIN
    }

    private val analytics: AnalyticsTracker2 = KoinJavaComponent.get(AnalyticsTracker2::class.java)

    /**
     * Assigned in onCreateView, so it cannot be read before the view exists.
     */
    private lateinit var operation: Operation
    /**
     * Sent as the CONTEXT_BIOMETRICS_FLOW value in every analytics event: "activation" for
     * ACTIVATION, "unlock" for both unlock modes.
     */
    private lateinit var contextFlow: String

    private lateinit var titleTextView: MCareTextView
    private lateinit var pinContainer: ViewGroup
    private lateinit var pinView: MVA10PinView
    private lateinit var pinErrorTextView: MCareTextView
    /**
     * Stays false until onViewCreated runs, so a back press before that does not dispatch "DONE".
     */
    private var hostedInHome: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateDialog, which passes the resulting theme to the custom Dialog.
        setStyle(STYLE_NO_FRAME, R.style.MVA10FullScreenDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            /**
             * When ARG_BLOCK_BACK is true, back is swallowed entirely and the dialog stays open.
             * Otherwise "DONE" is dispatched first when hosted in HomeActivity, and then the
             * dialog closes.
             */
            override fun onBackPressed() {
                if (arguments?.getBoolean(ARG_BLOCK_BACK) != true) {
                    if (hostedInHome) {
                        MCareApplication.instance.dispatchStateEvent("DONE")
                    }
                    super.onBackPressed()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.mva10_fragment_biometrics_unlock, container, false)

        // An opaque dialog gets a full drawable background, while the non-opaque one gets a
        // translucent colour over the screen beneath.
        if (arguments?.getBoolean(ARG_OPAQUE) == true) {
            view.background = ContextCompat.getDrawable(requireContext(), R.drawable.vf_waves_red)
        } else {
            view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.PALETTE_Local_Black_Transparent_B4))
        }

        // A missing argument yields -1 and maps to UNLOCK_BIOMETRICS, as do null arguments. Any
        // other value must be a valid ordinal: for example, 2 gives UNLOCK_PIN, while 3 would
        // throw an index exception.
        operation = arguments?.getInt(ARG_OPERATION, -1)?.run {
            if (this == -1) {
                Operation.UNLOCK_BIOMETRICS
            } else {
                Operation.values()[this]
            }
        } ?: Operation.UNLOCK_BIOMETRICS

        contextFlow = when (operation) {
            Operation.ACTIVATION -> {
                "activation"
            }
            else -> "unlock"
        }

        titleTextView = view.findViewById(R.id.pin_title)
        pinContainer = view.findViewById(R.id.pin_card_container)
        pinView = view.findViewById(R.id.pin_view)
        pinErrorTextView = view.findViewById(R.id.pin_error)

        // Hidden until a PIN step needs it, so the biometric-only path shows just the background
        // behind the system prompt.
        pinContainer.visibility = View.GONE

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hostedInHome = activity is HomeActivity

        when (operation) {
            Operation.ACTIVATION -> {
                AppLogger.logDebug(LogCategory.UI, "Is activation flow, will first create PIN")
                showPinActivation()
            }
            Operation.UNLOCK_BIOMETRICS -> {
                AppLogger.logDebug(LogCategory.UI, "Will go to Biometric unlock")
                showBiometricPrompt()
            }
            Operation.UNLOCK_PIN -> {
                AppLogger.logDebug(LogCategory.UI, "Will go directly to PIN")
                showPinUnlock()
            }
        }
    }

    private fun showBiometricPrompt() {
        analytics.trackScreen(
            analytics.createScreenContextWithData(
                ScreenEvent.PAGE_VIEW_BIOMETRICS_UNLOCK,
                mapOf(CONTEXT_BIOMETRICS_FLOW to contextFlow)
            )
        )

        AppLogger.logDebug(LogCategory.UI, "Launching biometric unlock native prompt")
        pinContainer.visibility = View.GONE
        pinErrorTextView.visibility = View.GONE

        // The callback is built as a constructor argument, before the prompt exists, so it reads
        // the prompt later through this box in order to cancel it.
        val promptObjectRef: Ref.ObjectRef<BiometricPrompt?> = Ref.ObjectRef()
        promptObjectRef.element =
            BiometricPrompt(
                this,
                ContextCompat.getMainExecutor(requireActivity()),
                object : BiometricPrompt.AuthenticationCallback() {

                    // Scoped to this callback, so each call to showBiometricPrompt starts again at
                    // three.
                    private var remainingAttempts = 3

                    // Covers every non-success end of the prompt, including the negative button
                    // and cancellation. Each of these records a failure and switches to PIN
                    // unlock, whatever the operation is.
                    override fun onAuthenticationError(
                        errorCode: Int,
                        errString: CharSequence
                    ) {
                        AppLogger.logDebug(LogCategory.UI, "User biometric unlock error code $errorCode: $errString")

                        analytics.trackClick(
                            analytics.createClickContextWithData(
                                ScreenEvent.EVENT_BIOMETRICS_UNLOCK_FAILED,
                                mapOf(CONTEXT_BIOMETRICS_FLOW to contextFlow)
                            )
                        )

                        showPinUnlock()
                    }

                    // A rejected fingerprint or face does not end the prompt by itself. The
                    // counter goes 3 → 2 → 1 → 0, and the third rejection cancels the prompt.
                    override fun onAuthenticationFailed() {
                        AppLogger.logDebug(LogCategory.UI, "User biometric rejected, remaining attempts[${remainingAttempts}]")
                        remainingAttempts--
                        if (remainingAttempts <= 0) {
                            promptObjectRef.element?.cancelAuthentication()
                        }
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        AppLogger.logDebug(LogCategory.UI, "User biometric unlock successful")

                        analytics.trackClick(
                            analytics.createClickContextWithData(
                                ScreenEvent.EVENT_BIOMETRICS_UNLOCK_SUCCEEDED,
                                mapOf(CONTEXT_BIOMETRICS_FLOW to contextFlow)
                            )
                        )

                        finishFlow()
                    }
                }
            )

        val prompt = BiometricPrompt.PromptInfo.Builder()
            .setTitle(StringUtils.getText("texts.mva10.biometrics.unlock.title"))
            .setConfirmationRequired(false)
            .setDeviceCredentialAllowed(false)
            .setNegativeButtonText(StringUtils.getText("texts.mva10.biometrics.unlock.button.negative"))
            .build()
        promptObjectRef.element?.authenticate(prompt)
    }

    /**
     * Whatever PIN is entered first is stored as the unlock PIN, with no confirmation step, and
     * the flow then moves on to the biometric prompt.
     */
    private fun showPinActivation() {
        analytics.trackScreen(
            analytics.createScreenContextWithData(
                ScreenEvent.PAGE_VIEW_BIOMETRICS_ACTIVATION_INSERT_PIN,
                mapOf(CONTEXT_BIOMETRICS_FLOW to contextFlow)
            )
        )

        AppLogger.logDebug(LogCategory.UI, "launchPinActivation")

        titleTextView.setSanitizedText("texts.mva10.biometrics.activation.pin.title")
        pinView.resetPin()
        pinContainer.visibility = View.VISIBLE
        pinErrorTextView.visibility = View.GONE
        context?.let { KeyboardUtils.showKeyboard(it, pinView) }

        pinView.setOnPinEnteredListener(object : MVA10PinView.PinViewListener {
            override fun onPinEntered(pin: String) {
                AppLogger.logDebug(LogCategory.UI, "Biometrics Pin code entered, will show the unlock prompt")
                (requireActivity() as ActivityBase).hideKeyboard()
                // Called straight after hideKeyboard, so the keyboard state ends up depending on
                // both calls together.
                KeyboardUtils.toggleKeyboard(context, pinView)

                // This value is what BiometricPinListener later compares against, so an activation
                // that falls back to PIN unlock checks the PIN just written here.
                AppPreferences.biometricsPinPref.writeValue(pin)
                showBiometricPrompt()
            }
        })
    }

    private fun showPinUnlock() {
        analytics.trackScreen(
            analytics.createScreenContextWithData(
                ScreenEvent.PAGE_VIEW_BIOMETRICS_UNLOCK_WITH_PIN,
                mapOf(CONTEXT_BIOMETRICS_FLOW to contextFlow)
            )
        )

        AppLogger.logDebug(LogCategory.UI, "Launching PIN unlock")

        // The counter is held in a mutable box that the listener decrements. A new box is made on
        // every call, so each entry into PIN unlock allows three tries.
        val attempts = Ref.IntRef()
        attempts.element = 3

        titleTextView.setSanitizedText("texts.mva10.biometrics.unlock.pin.title")
        pinView.resetPin()
        pinContainer.visibility = View.VISIBLE
        pinErrorTextView.visibility = View.GONE
        context?.let { KeyboardUtils.showKeyboard(it, pinView) }

        pinView.setOnPinEnteredListener(BiometricPinListener(attempts))
    }

    /**
     * Reached from a biometric success or a correct PIN. Activation success is tracked only for
     * ACTIVATION, but the success overlay is shown for any operation that sets
     * ARG_SHOW_ACTIVATION_SUCCESS.
     */
    private fun finishFlow() {
        if (operation == Operation.ACTIVATION) {
            analytics.trackClick(
                analytics.createClickContextFromAction(
                    ScreenEvent.EVENT_BIOMETRICS_ACTIVATION_SUCCEEDED
                )
            )
        }

        if (arguments?.getBoolean(ARG_SHOW_ACTIVATION_SUCCESS) == true) {
            showBiometricsActivationSuccess()
        } else {
            if (hostedInHome) {
                MCareApplication.instance.dispatchStateEvent("DONE")
            }
            dismissAllowingStateLoss()
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP removes the activities above an existing HomeActivity and hands it
     * the logout extra instead of starting a fresh instance. The zero transition suppresses the
     * animation. No "DONE" event is dispatched on this path.
     */
    private fun logout() {
        AppLogger.logInfo(LogCategory.UI, "Will perform logout")

        val launchIntent = Intent(requireActivity(), HomeActivity::class.java)
        launchIntent.putExtra("logout", 1)
        launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        requireActivity().startActivity(launchIntent)
        requireActivity().overridePendingTransition(0, 0)

        dismissAllowingStateLoss()
    }

    /**
     * The overlay is added to the activity before this dialog dismisses itself, so it outlives
     * this fragment. When hosted in HomeActivity, "DONE" is deferred to the overlay's dismiss
     * listener.
     */
    private fun showBiometricsActivationSuccess() {
        AppLogger.logDebug(LogCategory.UI, "Will showBiometricsActivationSuccess")

        analytics.trackScreen(
            analytics.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_BIOMETRICS_ACTIVATION_SUCCESS)
        )

        ResultOverlayBuilder().apply {
            setContentStyle(R.style.Mva10ResultOverlayContentStyle)
            setIcon(R.drawable.ic_tick_red_hi)
            setTitle(StringUtils.getText("texts.mva10.biometrics.activation.success.description"))
            setSubtitle(StringUtils.getText("texts.mva10.biometrics.activation.success.subdescription"))
            setPositiveButtonText(StringUtils.getText("texts.mva10.biometrics.activation.success.button"))

            // The negative action only closes the overlay, while the positive action also records
            // the OK click.
            setNegativeAction(DismissButtonListener())
            setPositiveAction(object : ButtonClickListener {
                override fun onButtonClick(dialog: DialogFragment) {
                    analytics.trackClick(
                        analytics.createClickContextFromAction(
                            ScreenEvent.EVENT_CLICK_OK_AT_BIOMETRICS_ACTIVATION_SUCCESS
                        )
                    )
                    dialog.dismissAllowingStateLoss()
                }
            })
            setOverlayDismissListener(object : ResultOverlayDismissListener {
                override fun onOverlayDismiss() {
                    if (hostedInHome) {
                        MCareApplication.instance.dispatchStateEvent("DONE")
                    }
                }
            })

        }.also {
            it.build().addDialogFragment(requireActivity(), "BiometricsActivationSuccess")
        }

        dismissAllowingStateLoss()
    }

    /**
     * Kept as its own type because it needs nothing from the fragment and only closes whichever
     * dialog invokes it.
     */
    private class DismissButtonListener : ButtonClickListener {
        override fun onButtonClick(dialog: DialogFragment) {
            dialog.dismissAllowingStateLoss()
        }
    }

    /**
     * An inner class, so it can reach the fragment's views, its analytics and finishFlow/logout.
     * The shared counter is decremented before the comparison, so the number shown is the tries
     * left after this one.
     */
    inner class BiometricPinListener(
        private val attempts: Ref.IntRef
    ) : MVA10PinView.PinViewListener {

        override fun onPinEntered(pin: String) {
            AppLogger.logDebug(LogCategory.UI, "Biometrics Pin code entered, will show the unlock prompt")
            attempts.element = attempts.element - 1

            // Compares against the PIN saved during activation.
            if (pin == AppPreferences.biometricsPinPref.get()) {
                AppLogger.logDebug(LogCategory.UI, "Correct PIN")

                analytics.trackClick(
                    analytics.createClickContextWithData(
                        ScreenEvent.EVENT_BIOMETRICS_UNLOCK_WITH_PIN_SUCCEEDED,
                        mapOf(CONTEXT_BIOMETRICS_FLOW to contextFlow)
                    )
                )

                pinErrorTextView.visibility = View.GONE
                (requireActivity() as ActivityBase).hideKeyboard()
                KeyboardUtils.toggleKeyboard(context, pinView)

                finishFlow()
            } else {

                // The message is filled in before the limit is checked, so on the last failure it
                // shows 0 just before logout. For example, a first wrong PIN shows 2 remaining.
                pinErrorTextView.setTextWithReplacements(
                    "texts.mva10.biometrics.unlock.pin.error",
                    mapOf("{{attempts}}" to attempts.element.toString())
                )
                pinErrorTextView.visibility = View.VISIBLE

                // At zero the flow logs out instead of offering another try. With three starting
                // attempts, that happens on the third wrong PIN.
                if (attempts.element <= 0) {
                    AppLogger.logDebug(LogCategory.UI, "Exceeded PIN attempts, will proceed with logout")

                    analytics.trackClick(
                        analytics.createClickContextWithData(
                            ScreenEvent.EVENT_BIOMETRICS_UNLOCK_WITH_PIN_FAILED,
                            mapOf(CONTEXT_BIOMETRICS_FLOW to contextFlow)
                        )
                    )

                    (requireActivity() as ActivityBase).hideKeyboard()
                    KeyboardUtils.toggleKeyboard(context, pinView)

                    logout()
                } else {
                    AppLogger.logDebug(LogCategory.UI, "Failed PIN attempt, remaining[${attempts.element}]")
                    // Clears the entered digits and brings the keyboard back for the next attempt.
                    pinView.resetPin()
                    KeyboardUtils.showKeyboard(context, pinView)
                }
            }
        }
    }
}
