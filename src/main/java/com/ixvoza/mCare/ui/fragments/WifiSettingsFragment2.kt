/*
 * Shows one tab of the wifi settings screen. The tab holds a row of pill buttons, one for each
 * session network whose guest flag matches the tab option in the arguments, plus SSID and masked
 * password fields for the selected network. inflateContent builds the pills and selects the first
 * network. A pill click swaps selectedNetwork, refills the fields and restyles the pills. Edit and
 * Share read selectedNetwork to open a quick-action flow or a send intent. NetworkChangeEvents
 * from EventBus refresh the selected network, re-tag the pills and recompute Share visibility, so
 * the WifiNetwork stored in each pill's tag must stay in step with the session.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent.EVENT_CLICK_WIFI_NETWORK_SETTINGS_EDIT
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent.EVENT_CLICK_WIFI_NETWORK_SETTINGS_FREQUENCY
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent.EVENT_CLICK_WIFI_NETWORK_SETTINGS_SHARE_PASSWORD
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent.PAGE_VIEW_WIFI_NETWORK_SETTINGS_ERROR_EDIT_IN_PROGRESS
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent.PAGE_VIEW_WIFI_NETWORK_SETTINGS_TYPE_GUEST
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent.PAGE_VIEW_WIFI_NETWORK_SETTINGS_TYPE_WIFI
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey.CONTEXT_NETWORK_FREQUENCY
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey.CONTEXT_NETWORK_GUEST
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.events.NetworkChangeEvent
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.ActionButton
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.ServiceDetails
import com.ixvoza.mCare.model.WifiNetwork
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.storage.KeyValueStore
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.InternalNotificationView
import com.ixvoza.mCare.ui.delegate.NotificationDelegate
import com.ixvoza.mCare.ui.fragments.myplan.MyPlanBaseFragment
import com.ixvoza.mCare.ui.helpers.NavQuickActionHelper
import com.ixvoza.mCare.utils.maskString
import com.ixvoza.mCare.utils.debug.AppLogger
import io.reactivex.disposables.Disposable

/**
 * The tab option arrives through the arguments Bundle set by create, and every method that filters
 * or tracks reads it from there.
 */
class WifiSettingsFragment2 : MyPlanBaseFragment() {

    private lateinit var btnContainerLayout: LinearLayout
    private lateinit var wifiDescription: MCareTextView
    private lateinit var wifiSSIDTextLayout: TextInputLayout
    private lateinit var wifiSSIDText: TextInputEditText
    private lateinit var wifiPasswordTextLayout: TextInputLayout
    private lateinit var wifiPasswordText: TextInputEditText
    private lateinit var btnShareWifi: MCareButton

    /**
     * Null until inflateContent finds at least one network, and it stays null for a tab with no
     * networks. Edit and Share still run with it null, sending null or the text "null" in place of
     * its values. onNetworkChanged can overwrite its ssid and password in place.
     */
    private var selectedNetwork: WifiNetwork? = null

    /**
     * Created in onViewCreated and disposed in onDestroyView, so network events only reach this
     * fragment while its view exists.
     */
    private var subscription: Disposable? = null

    companion object {

        /**
         * The option is stored as its toString() under "ARG_WIFI_OPTION". setUserVisibleHint and
         * getFilteredNetworks compare that string against the GUEST and WIFI options.
         */
        fun create(wifiOption: WifiSettingsFragment.WifiTabOption): WifiSettingsFragment2 {
            val f = WifiSettingsFragment2()
            val args = Bundle()
            args.putString("ARG_WIFI_OPTION", wifiOption.toString())
            f.arguments = args

            return f
        }
    }

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        // With attachToRoot true, inflate returns container itself, so container must be a
        // FrameLayout for this cast. All later findViewById calls search inside it.
        val rootView = inflater.inflate(R.layout.fragment_wifi_settings_page, container, true)
        contentFrameLayout = rootView as FrameLayout
        // Background properties of the root
        contentFrameLayout.setBackgroundColor(ContextCompat.getColor(inflater.context, R.color.PALETTE_Vodafone_Neutral_EB))

        // Reference fragment and layout widgets
        btnContainerLayout = contentFrameLayout.findViewById(R.id.selectorButtonContainer)
        wifiSSIDTextLayout = contentFrameLayout.findViewById(R.id.wifi_settings_ssid_textLayout)
        wifiSSIDTextLayout.hint = getText("texts.mva10.wifisettings.card.input.name.title")
        wifiSSIDText = contentFrameLayout.findViewById(R.id.wifi_settings_ssid_text)
        wifiPasswordTextLayout = contentFrameLayout.findViewById(R.id.wifi_settings_password_textLayout)
        wifiPasswordTextLayout.hint = getText("texts.mva10.wifisettings.card.input.password.title")
        wifiPasswordText = contentFrameLayout.findViewById(R.id.wifi_settings_password_text)
        (contentFrameLayout.findViewById(R.id.wifi_settings_edit_button) as MCareButton).text = getText("texts.mva10.wifisettings.card.button.editnetwork")
        // The click listener ignores the view and acts on selectedNetwork at the moment of the
        // click.
        contentFrameLayout.findViewById<MCareButton>(R.id.wifi_settings_edit_button).setOnClickListener { onEditClicked(it) }
        btnShareWifi = contentFrameLayout.findViewById(R.id.wifi_settings_share_button)
        btnShareWifi.setText(getText("texts.mva10.wifisettings.card.button.sharenetwork"))
        btnShareWifi.setOnClickListener { onShareClicked(it) }

        // The list is read once here. The pills are built from it, and the first entry becomes
        // both the red pill in addNetworkButtons and selectedNetwork below, so the UI and the
        // state start out in agreement.
        val networks = getFilteredNetworks()

        // Create Buttons Dinamically from Network List
        addNetworkButtons(inflater, btnContainerLayout, networks)

        // Select First button
        val first = networks.getOrNull(0)
        // With an empty list no pill exists, the fields keep their layout defaults and
        // selectedNetwork stays null.
        if (first != null) {
            populateFields(first)
            selectedNetwork = first
        }
        // Must run after selectedNetwork is set, because the stored-password check and the guest
        // test both read it.
        updateShareButtonVisibility()

        wifiDescription = contentFrameLayout.findViewById(R.id.wifi_description)
        wifiDescription.text = getText("texts.mva10.wifisettings.card.description")

        AppLogger.logDebug(AppLogger.LogCategory.UI, "Wifi Page Tab - PageContentView created ")
    }

    override fun onDestroyView() {
        subscription?.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each NetworkChangeEvent is handed to onNetworkChanged until onDestroyView disposes this
        // subscription.
        subscription = EventBus.observeEvents(NetworkChangeEvent::class.java)
                .subscribe { onNetworkChanged(it)

            }

        AppLogger.logDebug(AppLogger.LogCategory.UI, "Wifi Page Tab - View created ")
    }

    /*
    Scren Tracking
    */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // A page view is tracked only when the tab becomes visible, as GUEST or WIFI according to
        // the argument. Any other value, or becoming hidden, just passes through to super.
        val trackingData = HashMap<TrackingKey, String>(1)
        trackingData[TrackingKey.IS_TAB_ELEMENT_VIEW] = "true"

        if (isVisibleToUser && arguments?.getString("ARG_WIFI_OPTION") == WifiSettingsFragment.WifiTabOption.GUEST.toString())
            analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(PAGE_VIEW_WIFI_NETWORK_SETTINGS_TYPE_GUEST, trackingData), this)
        else if (isVisibleToUser && arguments?.getString("ARG_WIFI_OPTION") == WifiSettingsFragment.WifiTabOption.WIFI.toString())
            analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(PAGE_VIEW_WIFI_NETWORK_SETTINGS_TYPE_WIFI, trackingData), this)

        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Listeners
     */
    private val networkClickListener: View.OnClickListener = View.OnClickListener {
        onNetworkButtonClicked(it)
    }

    /**
     * Network Button Click Handler on build time
     */
    private fun onNetworkButtonClicked(view: View) {
        // Recover network from tag
        val wifiNetwork = view.tag as WifiNetwork

        // Select Network
        selectedNetwork = wifiNetwork

        // Update UI
        populateFields(wifiNetwork)

        // Reset Styles
        resetButtonStyles()

        // Highlight item
        val buttonSelected: Button? = view as? MCareButton
        // The tag is the WifiNetwork set in addNetworkButtons or replaced by updateButtonNetwork.
        // The fields are refilled and every pill is reset to white before this one is painted red
        // with white text, so exactly one pill looks selected. A view that is not an MCareButton
        // skips the highlight but still becomes the selection.
        if (buttonSelected != null) {
            buttonSelected.setBackgroundDrawable(resources.getDrawable(R.drawable.mva10_btn_roundrect_solid_red))
            buttonSelected.setTextColor(Color.WHITE)
        }

        AppLogger.logDebug(AppLogger.LogCategory.UI, "Wifi Page Tab - Clicked on Button: " + wifiNetwork.frequency + " - " + wifiNetwork.ssid + " - Guest=" + wifiNetwork.guest)

        // The click context carries the string forms of the network's frequency and guest flag. It
        // is only tracked when createClickContextWithData returns non-null.
        var data = HashMap<TrackingKey, String>(2)
        data[CONTEXT_NETWORK_FREQUENCY] = wifiNetwork.frequency.toString()
        data[CONTEXT_NETWORK_GUEST] = wifiNetwork.guest.toString()
        var trackingData = analyticsTracker.createClickContextWithData(EVENT_CLICK_WIFI_NETWORK_SETTINGS_FREQUENCY, data)
        if (trackingData != null) {
            analyticsTracker.trackClick(trackingData, this)
        }
    }

    /**
     * Edit Button Click Handler
     */
    private fun onEditClicked(view: View) {
        // tracking
        var data = mapOf(CONTEXT_NETWORK_FREQUENCY to selectedNetwork?.frequency.toString(),
                CONTEXT_NETWORK_GUEST to selectedNetwork?.guest.toString())

        // With no selected network, both context values become the string "null".
        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(EVENT_CLICK_WIFI_NETWORK_SETTINGS_EDIT, data), this)

        // While the session marks an edit as running, the edit flow is not opened again. An error
        // result page is shown in its place.
        if (Session.getInstance().isWifiEditInProgress) {

            AppLogger.logDebug(AppLogger.LogCategory.UI, "Wifi Edit - In progress, showing QuickAction operationResult")

            // The error page has a title, a description, a sub-description and two buttons: a main
            // one that closes and a secondary one that goes to the main home link.
            val quickActionResultPageContent = ScreenContent()
            val quickActionArgs = Bundle()
            val quickActionCloseButton = ActionButton()
            val quickActionHomeButton = ActionButton()

            quickActionResultPageContent.title = GenericText("texts.mva10.wifisettings.editnetwork.error.alreadyediting.title")
            quickActionResultPageContent.description = GenericText("texts.mva10.wifisettings.editnetwork.error.alreadyediting.description")
            quickActionResultPageContent.subDescription = GenericText("texts.mva10.wifisettings.editnetwork.error.alreadyediting.subdescription")

            quickActionCloseButton.label = GenericText("texts.mva10.wifisettings.editnetwork.error.alreadyediting.button.close")
            quickActionCloseButton.type = ActionButton.ButtonType.main
            quickActionCloseButton.action = ActionButton.ACTION_CLOSE

            quickActionHomeButton.label = GenericText("texts.mva10.wifisettings.editnetwork.error.alreadyediting.button.homepage")
            quickActionHomeButton.type = ActionButton.ButtonType.secondary
            quickActionHomeButton.action = LinkDestination.MAIN_HOME.label

            quickActionResultPageContent.buttons = arrayListOf(quickActionCloseButton, quickActionHomeButton)
            quickActionResultPageContent.type = OperationResultType.ERROR

            // The same content is passed twice: wrapped in the UDL tracking context under
            // ARG_UDL_OPERATION_RESULT, and raw under OPERATION_RESULT.
            quickActionArgs.putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(PAGE_VIEW_WIFI_NETWORK_SETTINGS_ERROR_EDIT_IN_PROGRESS, quickActionResultPageContent))
            quickActionArgs.putParcelable("OPERATION_RESULT", quickActionResultPageContent)

            with(activity) {
                if (this != null) {
                    // The fragment's own arguments, including ARG_WIFI_OPTION, are copied first.
                    // quickActionArgs is copied last, so its keys win on any clash.
                    val args = Bundle().also { bundle ->
                        arguments?.let { bundle.putAll(it) }
                        bundle.putAll(quickActionArgs)
                    }
                    // Nothing is shown when the fragment has no activity.
                    NavQuickActionHelper.showNavQuickAction(
                            this,
                            "",
                            R.navigation.mva10_operation_result_nav_quick_action_graph,
                            args)
                }
            }
        } else {
            // Start Wifi Password Change flow - Pass Wifi selected network
            val args = Bundle()
            // putParcelable stores null here when no network is selected.
            args.putParcelable("ARG_SELECTED_NETWORK", selectedNetwork)

            with(activity) {
                if (this != null) {
                    NavQuickActionHelper.showNavQuickAction(
                            this,
                            "",
                            R.navigation.mva10_wifi_settings_edit_quick_action_nav_graph,
                            args)
                }
            }
        }

    }

    /**
     * Share Button Click Handler
     */
    private fun onShareClicked(view: View) {
        // tracking
        var data = mapOf(CONTEXT_NETWORK_FREQUENCY to selectedNetwork?.frequency.toString(),
                CONTEXT_NETWORK_GUEST to selectedNetwork?.guest.toString())

        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(EVENT_CLICK_WIFI_NETWORK_SETTINGS_SHARE_PASSWORD, data), this)

        // ServiceID
        val selectedService = Session.getInstance().selectedService
        // The cast throws ClassCastException if the selected service is not a ServiceDetails.
        val serviceID = (selectedService as ServiceDetails).serviceIdentifier

        // Recover stored password
        val keyValueStore = KeyValueStore()
        // The stored password is keyed by the service id plus the string forms of ssid, guest flag
        // and frequency. hasMatchingStoredPassword uses the same lookup.
        val newPassword = keyValueStore.getValue(serviceID,
                selectedNetwork?.ssid.toString(),
                selectedNetwork?.guest.toString(),
                selectedNetwork?.frequency.toString())

        // Build message
        val wifiMessageToShare = if (Session.getInstance().isWifiEditInProgress)
            // During an edit, the network's own password is shared. Otherwise the stored password
            // is used, or an empty string if none is stored. For example, ssid Home with stored
            // password abc123 fills {{network_ssid}} with Home and {{network_password}} with
            // abc123.
            getText("texts.mva10.wifisettings.card.sharenetwork.content").replace("{{network_ssid}}", selectedNetwork?.ssid.toString()).replace("{{network_password}}", selectedNetwork?.password.toString())
        else
            getText("texts.mva10.wifisettings.card.sharenetwork.content").replace("{{network_ssid}}", selectedNetwork?.ssid.toString()).replace("{{network_password}}", newPassword.orEmpty())

        // Share
        val intent = Intent(Intent.ACTION_SEND)
        // The message is sent as a plain-text ACTION_SEND, and the system decides which apps can
        // receive it.
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, wifiMessageToShare)
        startActivity(intent)
    }

    private fun onNetworkChanged(event: NetworkChangeEvent) {
        val act = activity
        // The in-progress banner appears only for connected events, and only when the hosting
        // activity implements NotificationDelegate.
        if (event.connected && act is NotificationDelegate) {
            act.showNotification(
                    getText("texts.mva10.wifisettings.editnetwork.success.banner.inprogress"),
                    InternalNotificationView.NotificationType.WIFI_SETTINGS,
                    InternalNotificationView.NotificationStatus.NEUTRAL
            )
        }

        // The event network counts as the current one only when its frequency is equal and its
        // guest flag is the same.
        val newNetwork = event.newNetwork

        // Check current selected network
        if (selectedNetwork?.frequency?.equals(newNetwork.frequency) == true && selectedNetwork?.guest == newNetwork.guest) {
            // Fields and the selected network take only the non-empty ssid and password from the
            // event. A blank value keeps the previous one, matching the empty-value rule in
            // populateFields.
            populateFields(newNetwork)
            if (!newNetwork.password.isNullOrEmpty()) selectedNetwork?.password = newNetwork.password
            if (!newNetwork.ssid.isNullOrEmpty()) selectedNetwork?.ssid = newNetwork.ssid
        }

        // Update buttons - tags on build time updated
        val networks: ArrayList<WifiNetwork> = getFilteredNetworks()
        // Each filtered session network is pushed to the pill with the same frequency and guest
        // flag, so a later pill click reads fresh data rather than the network captured at build
        // time.
        for (item in networks) {
            updateButtonNetwork(item)
        }

        // During an edit, a guest network in the event forces Share visible without the
        // stored-password check. In every other case the normal rule in
        // updateShareButtonVisibility applies.
        if (Session.getInstance().isWifiEditInProgress && newNetwork.guest!!) {
            btnShareWifi.visibility = View.VISIBLE
        } else {
            updateShareButtonVisibility()
        }
    }

    /**
     * Dynamic add Buttons to fragment, one button for each WifiNetwork in parameter array, tag any button with it's network item
     * @param inflater
     * @param buttonContainer LinearLayout
     * @param data ArrayList<WifiNetwork>
     */
    private fun addNetworkButtons(inflater: LayoutInflater, buttonContainer: LinearLayout, data: ArrayList<WifiNetwork>?) {
        // Setup for the first Item
        var first = true;

        // A null list adds no pills.
        if (data != null) {
            for (item in data) {

                // Use the layout inflater to generate the button from XML on code
                val buttonToAdd: FrameLayout = inflater.inflate(R.layout.view_wifi_settings_button_white, null) as FrameLayout
                // Each pill is inflated inside its own FrameLayout wrapper and the wrapper is what
                // gets added. updateButtonNetwork and resetButtonStyles rely on the button being
                // the wrapper's first child.
                val button = buttonToAdd.findViewById<MCareButton>(R.id.wifi_settings_button)
                // With two or more frequencies, only the first two are shown. For example, entries
                // printing as 2.4 and 5 fill {{frequency1}} with 2.4 and {{frequency2}} with 5. A
                // single entry uses the one-frequency title.
                if (item.frequency?.size!! > 1) {
                    // Adding button with two or more frequency text parameters
                    button.text = getText("texts.mva10.wifisettings.pilltab.together.title").replace("{{frequency1}}", item.frequency?.get(0).toString()).replace("{{frequency2}}", item.frequency?.get(1).toString())
                } else {
                    // Adding button with one frequency text parameter
                    button.text = getText("texts.mva10.wifisettings.pilltab.title").replace("{{frequency}}", item.frequency?.get(0).toString())
                }

                // Set Listener to button
                button.setOnClickListener(networkClickListener)

                // Tag button with network
                button.tag = item

                // Set First button selected
                if (first) {
                    // Only the first pill starts red, matching the selectedNetwork set in
                    // inflateContent.
                    button.setBackgroundDrawable(resources.getDrawable(R.drawable.mva10_btn_roundrect_solid_red))
                    button.setTextColor(Color.WHITE)
                    first = false
                }

                // Log creation of wifi network button
                AppLogger.logDebug(AppLogger.LogCategory.UI, "Wifi Page Tab - Added Button for network: " + item.frequency + " - " + item.ssid + " - Guest=" + item.guest)

                // Create View and add to Horizontal View
                buttonContainer.addView(buttonToAdd)

            }
        }

    }

    /**
     * Scans every wrapper in the pill row and replaces the tag of each pill whose frequency and
     * guest flag equal the given network's.
     */
    private fun updateButtonNetwork(network: WifiNetwork) {
        // loop buttonns and change their networks
        if (btnContainerLayout.childCount > 0) {
            for (v in btnContainerLayout.children) {
                if (v is FrameLayout && v.childCount > 0) {
                    val b: Button? = v.children.elementAt(0) as? MCareButton
                    if (b != null) {
                        var n: WifiNetwork = b.tag as WifiNetwork
                        // The pill's old tag is only swapped when both fields match. A network
                        // with a new frequency never replaces an existing tag.
                        if (n.frequency?.equals(network.frequency)!! && n.guest?.equals(network.guest)!!) b.tag = network
                    }
                }
            }
        }
    }

    /**
     * Paints every pill white with black text, so the caller can then highlight just one.
     */
    private fun resetButtonStyles() {
        // loop buttonns and reset style
        val buttonContainerLayout = if (btnContainerLayout.childCount > 0) btnContainerLayout else null
        if (buttonContainerLayout != null && buttonContainerLayout.childCount > 0) {
            for (v in buttonContainerLayout.children) {
                if (v is FrameLayout && v.childCount > 0) {
                    val b: Button? = v.children.elementAt(0) as? MCareButton
                    if (b != null) {
                        b.setBackgroundDrawable(resources.getDrawable(R.drawable.mva10_btn_roundrect_solid_white))
                        b.setTextColor(Color.BLACK)
                    }
                }
            }
        }
    }

    /**
     * Get List of wifi Networks and filter them by the guest flag matching the tab's wifi option
     */
    private fun getFilteredNetworks(): ArrayList<WifiNetwork> {
        // Only networks whose guest flag is exactly true or exactly false are kept, so a null flag
        // lands in neither tab. For example, flags true, false and null put one network in the
        // GUEST tab, one in the other tab and drop the third.
        val allNetworks: List<WifiNetwork> = Session.getInstance().wifiNetworks
        // Any option other than GUEST, including missing arguments, yields the non-guest list.
        return if (arguments?.getString("ARG_WIFI_OPTION") == WifiSettingsFragment.WifiTabOption.GUEST.toString()) {
            (
                    allNetworks.filter { wifiNetwork ->
                        wifiNetwork.guest == true
                    } as ArrayList<WifiNetwork>)
        } else {
            (
                    allNetworks.filter { wifiNetwork ->
                        wifiNetwork.guest == false
                    } as ArrayList<WifiNetwork>)
        }
    }

    /**
     * Null or empty values leave the field's previous text in place.
     */
    private fun populateFields(wifiNetwork: WifiNetwork) {

        if (!wifiNetwork.ssid.isNullOrEmpty()) {
            wifiSSIDText.setText(wifiNetwork.ssid.toString())
        }
        if (!wifiNetwork.password.isNullOrEmpty()) {
            // The password field only ever shows the maskString form, never the raw password.
            wifiPasswordText.setText(maskString(wifiNetwork.password.toString()))
        }
    }

    /**
     * Reports whether the stored password for the selected network looks like the network's
     * current one, judged only by its first and last three characters.
     */
    private fun hasMatchingStoredPassword(): Boolean {
        // ServiceID
        val selectedService = Session.getInstance().selectedService
        val serviceID = (selectedService as ServiceDetails).serviceIdentifier

        // Recover stored password
        val keyValueStore = KeyValueStore()
        // Same key as in onShareClicked: the service id plus the string forms of ssid, guest flag
        // and frequency.
        val newPassword = keyValueStore.getValue(serviceID,
                selectedNetwork?.ssid.toString(),
                selectedNetwork?.guest.toString(),
                selectedNetwork?.frequency.toString())

        // Check if string is not empty
        val result = if (!newPassword.isNullOrEmpty()) {
            // Check if first and last three characters match
            if (selectedNetwork?.password?.take(3).equals(newPassword.take(3)) && selectedNetwork?.password?.takeLast(3).equals(newPassword.takeLast(3))) {
                // For example, a stored value of abcXYZdef and a network password of abc123def
                // match on abc and def, giving true. With no selected network or a null password,
                // the null-safe equals returns false.
                true   // Password does match
            } else {
                false   //Password does not match
            }
        } else {
            // No stored value, or an empty one, always counts as no match.
            false
        }
        return result
    }

    /**
     * Share is shown only for a guest network whose stored password matches. Otherwise it is
     * removed from the layout with GONE.
     */
    private fun updateShareButtonVisibility() {
        if (hasMatchingStoredPassword() && selectedNetwork?.guest!!)
            btnShareWifi.visibility = View.VISIBLE
        else
            btnShareWifi.visibility = View.GONE
    }
}
