/*
 * Lets the user edit the name and password of one Wi-Fi network, received as a fragment argument,
 * and sends the change as an update request. onCreateView reads the network, fills both fields and
 * attaches text watchers. Each edit recomputes ssidModified or passwordModified and calls
 * refreshConfirmButton; password edits also score the password and repaint four bars and a
 * strength label. onConfirmClicked uses the two flags to choose which fields go into the request,
 * stores the old network in the session, posts the new one on the event bus and submits the
 * request. Cancel resets the quick action at once; confirm resets it after submitting.
 */
package com.ixvoza.mCare.ui.fragments

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.events.NetworkChangeEvent
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.model.ServiceDetails
import com.ixvoza.mCare.model.WifiNetwork
import com.ixvoza.mCare.model.requests.WifiConfigUpdateRequest
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import java.util.regex.Pattern

/**
 * The lateinit views and wifiNetwork are only assigned in onCreateView, so any helper below that
 * runs before it throws UninitializedPropertyAccessException.
 */
class WifiSettingsEditQuickActionFragment : NavQuickActionFragment() {
    private lateinit var rootView: View

    private lateinit var wifiNetwork: WifiNetwork
    private lateinit var wifiPasswordText: TextInputEditText
    private lateinit var confirmButton: MCareButton
    /**
     * Each of the three patterns matches a single character, and getPasswordStrength uses find(),
     * so one matching character anywhere in the password earns that point.
     */
    private val letterPattern: Pattern = Pattern.compile("[a-zA-Z]")
    private val digitPattern: Pattern = Pattern.compile("[0-9]")
    private val specialPattern: Pattern = Pattern.compile("[.!@#\$%&*()_+=|<>?{}\\[\\]~-]")
    private lateinit var wifiPasswordTextLayout: TextInputLayout
    private lateinit var passwordProgressBar1: ProgressBar
    private lateinit var passwordProgressBar2: ProgressBar
    private lateinit var passwordProgressBar3: ProgressBar
    private lateinit var passwordProgressBar4: ProgressBar
    private lateinit var wifiPasswordForceText: MCareTextView
    /**
     * The two flags start false and are only recomputed by the text watchers, so the confirm
     * button stays disabled until the user actually types a different value.
     */
    private var passwordModified = false
    private var ssidModified = false

    /**
     * Description:tintProgressBar
     */
    private fun tintProgressBar(progressBar: ProgressBar, @ColorRes color: Int) {

        // mutate() gives this bar its own drawable state, so tinting one of the four bars does not
        // recolour the others that were inflated from the same drawable resource.
        val layerDrawable =
            progressBar.progressDrawable.mutate() as LayerDrawable
        val progressDrawable: Drawable? = layerDrawable.findDrawableByLayerId(android.R.id.progress)
        // SRC_IN replaces the colour of the progress layer's pixels with the chosen colour and
        // keeps their shape; if the drawable has no progress layer, the null is skipped and
        // nothing is tinted.
        progressDrawable?.mutate()?.setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                color
            ),
            PorterDuff.Mode.SRC_IN
        )
        layerDrawable.setDrawableByLayerId(android.R.id.progress, progressDrawable)
        progressBar.progressDrawable = layerDrawable
        // Every bar is filled to 100 so that it shows as one solid block of the tint colour;
        // strength is shown by how many bars get a non-grey colour, not by how full they are.
        progressBar.progress = 100
    }
    /**
     * Description:refreshConfirmButton
     */
    private fun refreshConfirmButton() {
        // Both conditions are required. A valid password that matches the original cannot be
        // submitted, and neither can a changed name while the password is shorter than 8
        // characters. For example, "Home2" with an untouched 6-character password leaves the
        // button disabled.
        if (isValidPasswordLength(wifiPasswordText.text.toString()) && (passwordModified || ssidModified)) {
            confirmButton.isEnabled = true
        } else {
            confirmButton.isEnabled = false
        }
    }
    /**
     * Description:refreshPasswordStrength
     */
    private fun refreshPasswordStrength() {
        // Maps the 0 to 4 score onto the bars: 1 colours one bar red, 2 colours two bars yellow, 3
        // colours three bars yellow, and 4 colours all four green. A score of 0, as for an empty
        // field, falls to else, which clears the label and greys every bar.
        when (getPasswordStrength()) {
            PASSWORD_WEAK -> {
                wifiPasswordForceText.text = StringUtils.getText("texts.mva10.wifisettings.editnetwork.password.strength.weak")
                passwordProgressBar1.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Core_Red
                    )
                }
                passwordProgressBar2.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Neutral_Grey
                    )
                }
                passwordProgressBar3.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Neutral_Grey
                    )
                }
                passwordProgressBar4.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Neutral_Grey
                    )
                }
            }
            PASSWORD_MEDIUM -> {
                wifiPasswordForceText.text = StringUtils.getText("texts.mva10.wifisettings.editnetwork.password.strength.medium")
                passwordProgressBar1.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Supporting_YellowGamboge
                    )
                }
                passwordProgressBar2.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Supporting_YellowGamboge
                    )
                }
                passwordProgressBar3.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Neutral_Grey
                    )
                }
                passwordProgressBar4.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Neutral_Grey
                    )
                }
            }
            PASSWORD_STRONG -> {
                wifiPasswordForceText.text = StringUtils.getText("texts.mva10.wifisettings.editnetwork.password.strength.medium")
                passwordProgressBar1.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Supporting_YellowGamboge
                    )
                }
                passwordProgressBar2.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Supporting_YellowGamboge
                    )
                }
                passwordProgressBar3.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Supporting_YellowGamboge
                    )
                }
                passwordProgressBar4.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Neutral_Grey
                    )
                }
            }
            PASSWORD_VERY_STRONG -> {
                wifiPasswordForceText.text = StringUtils.getText("texts.mva10.wifisettings.editnetwork.password.strength.strong")
                passwordProgressBar1.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Supporting_GreenFern
                    )
                }
                passwordProgressBar2.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Supporting_GreenFern
                    )
                }
                passwordProgressBar3.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Supporting_GreenFern
                    )
                }
                passwordProgressBar4.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Supporting_GreenFern
                    )
                }
            }
            else -> {
                wifiPasswordForceText.text = ""
                passwordProgressBar1.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Neutral_Grey
                    )
                }
                passwordProgressBar2.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Neutral_Grey
                    )
                }
                passwordProgressBar3.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Neutral_Grey
                    )
                }
                passwordProgressBar4.also {
                    tintProgressBar(
                        it,
                        R.color.PALETTE_Vodafone_Neutral_Grey
                    )
                }
            }
        }
    }

    /**
     * Description:onPasswordFocusChanged
     */
    private fun onPasswordFocusChanged(view: View, focused: Boolean) {
        if (focused) {
            // Clearing the field fires the password watcher. If the original password was not
            // empty, passwordModified becomes true, the length check fails and the confirm button
            // is disabled until 8 or more characters are typed.
            wifiPasswordText.setText("")
        }
    }

    /**
     * Description:Confirm button click Action button
     */
    private fun onConfirmClicked(wifiSSIDText: TextInputEditText, view: View) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Wifi Edit - Confirm Button clicked")
        // The click is tracked before the modified check, so it is reported even when no request
        // is built.
        getUdlService().trackClick(
            getUdlService().createClickContextWithData(
                AnalyticsTracker2.ScreenEvent.EVENT_CLICK_WIFI_NETWORK_SETTINGS_EDIT_CONFIRM,
                mapOf(
                    AnalyticsTracker2.TrackingKey.CONTEXT_NETWORK_FREQUENCY.to(wifiNetwork.frequency.toString()),
                    AnalyticsTracker2.TrackingKey.CONTEXT_NETWORK_GUEST.to(wifiNetwork.guest.toString())
                )
            ), this
        )

        val session = Session.getInstance()
        if (ssidModified || passwordModified) {
            val wifiConfigUpdateRequest = WifiConfigUpdateRequest(ScreenInfo())
            wifiConfigUpdateRequest.model = session.lineDevice?.model
            wifiConfigUpdateRequest.guest = wifiNetwork.guest
            // toMutableList builds a new list, so the request does not share the network's
            // frequency list; a null frequency stays null.
            wifiConfigUpdateRequest.frequency = wifiNetwork.frequency?.toMutableList()
            if (ssidModified) {
                // When only the password changed, ssid stays unset, while fallbackSSID always
                // carries the original name so the request still identifies the network.
                wifiConfigUpdateRequest.ssid = wifiSSIDText.text.toString()
            }
            wifiConfigUpdateRequest.fallbackSSID = wifiNetwork.ssid.toString()
            if (passwordModified) {
                wifiConfigUpdateRequest.password = wifiPasswordText.text.toString()
            }
            val portfolioEntry = session.selectedService
            // Assumes the selected service is a ServiceDetails; the as cast throws if it is null
            // or of another type.
            wifiConfigUpdateRequest.serviceId = (portfolioEntry as ServiceDetails).serviceIdentifier
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Wifi Edit - Making edit request")
            session.setWifiEditInProgress(true)
            // The session keeps a copy of the network as it was before the edit, while the event
            // below carries the values from the form.
            session.setCurrentWifiNetwork(
                WifiNetwork(
                    wifiNetwork.frequency, wifiNetwork.guest, wifiNetwork.ssid, wifiNetwork.password
                )
            )
            // Both values are taken from the text fields even when unchanged, so listeners always
            // receive the full edited network, not only the changed fields.
            EventBus.post(
                NetworkChangeEvent(
                    WifiNetwork(
                        wifiNetwork.frequency,
                        wifiNetwork.guest,
                        wifiSSIDText.text.toString(),
                        wifiPasswordText.text.toString()
                    ), true
                )
            )
            // The request runs asynchronously in its task group, and the quick action is reset
            // right after submission without waiting for a result.
            TaskExecutor.getDefault()
                .submitRequestInGroup(wifiConfigUpdateRequest, TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP)
            resetNavQuickAction()
        }
    }
    /**
     * Description:onCancelClicked Action button
     */
    private fun onCancelClicked(view: View) {
        // The quick action is reset before the cancel click is tracked; the tracking uses only
        // wifiNetwork, which is still set.
        super.resetNavQuickAction()
        getUdlService().trackClick(
            getUdlService().createClickContextWithData(
                AnalyticsTracker2.ScreenEvent.EVENT_CLICK_WIFI_NETWORK_SETTINGS_EDIT_CANCEL,
                mapOf(
                    AnalyticsTracker2.TrackingKey.CONTEXT_NETWORK_FREQUENCY.to(wifiNetwork.frequency.toString()),
                    AnalyticsTracker2.TrackingKey.CONTEXT_NETWORK_GUEST.to(wifiNetwork.guest.toString())
                )
            ), this
        )
    }

    /**
     * Description:getPasswordStrength
     * One point each for a length of at least 8, a letter, a digit and a special character.
     */
    private fun getPasswordStrength(): Int {
        // Worked example: "abc12345" has length 8, a letter and a digit but none of the listed
        // special characters, so the score is 3 (PASSWORD_STRONG). "a!" scores 2, and an empty
        // field scores 0.
        val password = wifiPasswordText.text
        val letterMatcher = letterPattern.matcher(password)
        val digitMatcher = digitPattern.matcher(password)
        val specialMatcher = specialPattern.matcher(password)

        var totalScore = 0

        if (password!!.length >= 8) {
            totalScore++
        }

        if (letterMatcher.find()) {
            totalScore++
        }
        if (digitMatcher.find()) {
            totalScore++
        }
        if (specialMatcher.find()) {
            totalScore++
        }

        return totalScore
    }
    /**
     * Description:isValidPasswordLength
     */
    private fun isValidPasswordLength(password: String): Boolean {
        // The same 8-character minimum that earns a strength point also decides whether confirming
        // is allowed and whether the field shows an error.
        return password.length >= 8
    }


    /**
     * Description:onCreateView
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(
            R.layout.mva10_nav_quick_action_wifi_edit_fragment,
            container,
            false
        )

        // The network must be passed under this argument key; if it is missing, !! throws
        // NullPointerException while the view is being created.
        wifiNetwork = arguments?.getParcelable<WifiNetwork>("ARG_SELECTED_NETWORK")!!

        wifiPasswordForceText = rootView.findViewById(R.id.wifi_settings_edit_password_force_text)
        passwordProgressBar1 = rootView.findViewById(R.id.wifi_password_progress_1)
        passwordProgressBar2 = rootView.findViewById(R.id.wifi_password_progress_2)
        passwordProgressBar3 = rootView.findViewById(R.id.wifi_password_progress_3)
        passwordProgressBar4 = rootView.findViewById(R.id.wifi_password_progress_4)

        // All four bars start grey, and no strength label is set until the first password edit,
        // because filling the field below happens before its watcher is attached.
        passwordProgressBar1.also {
            tintProgressBar(
                it,
                R.color.PALETTE_Vodafone_Neutral_Grey
            )
        }
        passwordProgressBar2.also {
            tintProgressBar(
                it,
                R.color.PALETTE_Vodafone_Neutral_Grey
            )
        }
        passwordProgressBar3.also {
            tintProgressBar(
                it,
                R.color.PALETTE_Vodafone_Neutral_Grey
            )
        }
        passwordProgressBar4.also {
            tintProgressBar(
                it,
                R.color.PALETTE_Vodafone_Neutral_Grey
            )
        }

        rootView.findViewById<TextInputLayout>(R.id.wifi_settings_edit_ssid_textLayout).apply {
            hint = StringUtils.getText("texts.mva10.wifisettings.card.input.name.title")
        }

        // setText runs before addTextChangedListener, so the initial fill does not trigger the
        // watcher. Otherwise it would call refreshConfirmButton while confirmButton is not yet
        // assigned, and that would throw.
        var wifiSSIDText = rootView.findViewById<TextInputEditText>(R.id.wifi_settings_edit_ssid_text).apply {
            setText(wifiNetwork.ssid.toString())
            addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    // The comparison is case-sensitive, so changing only the letter case of the
                    // name, such as "Home" to "HOME", counts as an edit and sends the new SSID.
                    ssidModified =
                        !(wifiNetwork.ssid.toString().equals(
                            this@apply.text.toString(),
                            ignoreCase = false
                        ))
                    refreshConfirmButton()
                }
            })
        }

        wifiPasswordTextLayout = rootView.findViewById(R.id.wifi_settings_edit_password_textLayout)
        wifiPasswordTextLayout.apply {
            hint = StringUtils.getText("texts.mva10.wifisettings.card.input.password.title")
        }

        wifiPasswordText = rootView.findViewById(R.id.wifi_settings_edit_password_text)
        wifiPasswordText.apply {
            // As with the name field, the initial fill comes before the watcher is attached, so
            // passwordModified stays false and the strength bars stay grey until the user edits.
            wifiPasswordText.setText(wifiNetwork.password.toString())
            wifiPasswordText.addTextChangedListener(object : TextWatcher {


                override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {}

                override fun afterTextChanged(s: Editable) {
                    passwordModified =
                        wifiNetwork.password.toString() != wifiPasswordText.text.toString()
                    refreshConfirmButton()
                    refreshPasswordStrength()
                    // A non-null error puts the layout into its error state. The single space
                    // gives it no visible message, and the rules text set below serves as the
                    // explanation.
                    if (isValidPasswordLength(wifiPasswordText.text.toString())) {
                        wifiPasswordTextLayout.error = null
                    } else {
                        wifiPasswordTextLayout.error = " "
                    }
                }
            })
            wifiPasswordText.setOnFocusChangeListener { view, focused ->
                onPasswordFocusChanged(
                    view,
                    focused
                )
            }
        }

        rootView.findViewById<MCareTextView>(R.id.wifi_settings_edit_password_rules).apply {
            setSanitizedText("texts.mva10.wifisettings.editnetwork.password.error.message")
        }

        confirmButton = rootView.findViewById(R.id.wifi_settings_edit_button_confirm)
        confirmButton.apply {
            setTranslatedText("texts.mva10.wifisettings.editnetwork.button.confirm")
            // The button starts disabled because neither field has been edited yet; only the text
            // watchers can enable it, through refreshConfirmButton.
            isEnabled = false
            setOnClickListener { view -> onConfirmClicked(wifiSSIDText, view) }
        }

        rootView.findViewById<MCareButton>(R.id.wifi_settings_edit_button_cancel).apply {
            setTranslatedText("texts.mva10.wifisettings.editnetwork.button.cancel")
            setOnClickListener { view -> onCancelClicked(view) }
        }
        AppLogger.logInfo(AppLogger.LogCategory.UI, "Wifi Edit - View created")

        // The page view reports whether the pre-filled password already meets the 8-character
        // minimum, using the value after the initial fill.
        getUdlService().trackClick(
            getUdlService().createClickContextWithData(
                AnalyticsTracker2.ScreenEvent.PAGE_VIEW_WIFI_NETWORK_SETTINGS_EDIT,
                mapOf(
                    AnalyticsTracker2.TrackingKey.CONTEXT_NETWORK_FREQUENCY.to(wifiNetwork.frequency.toString()),
                    AnalyticsTracker2.TrackingKey.CONTEXT_NETWORK_GUEST.to(wifiNetwork.guest.toString()),
                    AnalyticsTracker2.TrackingKey.CONTEXT_FORM_IS_VALID.to(
                        isValidPasswordLength(wifiPasswordText.text.toString()).toString()
                    )
                )
            ), this
        )
        return rootView
    }

    companion object {
        /**
         * Values match the possible scores from getPasswordStrength; a score of 0 has no constant
         * and is handled by the else branch of refreshPasswordStrength.
         */
        private const val PASSWORD_WEAK = 1
        private const val PASSWORD_MEDIUM = 2
        private const val PASSWORD_STRONG = 3
        private const val PASSWORD_VERY_STRONG = 4
    }
}
