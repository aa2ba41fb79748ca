/*
 * Shows whether a selected service is barred and lets the user go on to confirm barring or
 * unbarring it. populateContent reads the fragment arguments: single-service mode takes the
 * session's msisdn2 and requests its status at once, while list mode builds a dropdown whose
 * selection starts the same request. A successful ValueAddedStatusRequest feeds updateUi, which
 * reveals the detail card and button and picks bar or unbar texts from response.blocked. The
 * button then opens SvaConfirmFragment with the service number, nif, account and a bar flag. The
 * click and dismiss listeners keep dropdownOpen and the arrow icon in step.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListPopupWindow
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.ValueAddedStatusRequest
import com.ixvoza.mCare.model.responses.AccountDetailsResponse
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.debug.AppLogger

/**
 * Fragment for the sva resume screen.
 */
class SvaResumeFragment : BaseMenuFragment() {
    /**
     * updateUi finds its label views through rootView on every call, so populateContent assigns it
     * before anything else can run.
     */
    private lateinit var rootView: ViewGroup
    /**
     * These three dropdown views are assigned only in list mode, and only the listeners wired in
     * that branch use them.
     */
    private lateinit var serviceDropdownLayout: LinearLayoutCompat
    private lateinit var serviceDropdownItem: MCareTextView
    private lateinit var serviceDropdownIcon: MCareImageView
    /**
     * Set to true when the popup is shown and back to false by the dismiss listener, so a second
     * tap on the layout closes the popup instead of showing it again.
     */
    private var dropdownOpen: Boolean = false

    private lateinit var cardSelectService: FrameLayout
    private lateinit var cardDetails: FrameLayout
    private lateinit var operationButton: MCareButton

    override fun configureHeaderTitle(headerTitleView: MCareTextView) {
        headerTitleView.setSanitizedText("texts.mva10.sva.resume.title")
    }

    override fun populateContent(inflater: LayoutInflater, placeholder: ViewGroup, savedInstanceState: Bundle?) {
        // With attachToRoot set to true, inflate returns the placeholder itself, so rootView is
        // the placeholder holding the inflated layout.
        rootView = (inflater.inflate(R.layout.mva10_fragment_menu_sva_resume, placeholder, true) as ViewGroup)

        // Reference UI views

        cardSelectService = rootView.findViewById(R.id.sva_resume_select_service_card)
        cardDetails = rootView.findViewById(R.id.sva_resume_detail_card)
        operationButton = rootView.findViewById(R.id.sva_resume_operation_btn)

        // The details and button stay hidden until updateUi receives a response.
        cardDetails.visibility = View.GONE
        operationButton.visibility = View.GONE

        var serviceDropdownArray: List<String>? = null

        // Only the presence of the key is checked, not its value, and this mode wins when both
        // keys are present; with neither key, no dropdown is built and no status request is made.
        if (arguments?.containsKey(ARG_SVA_IS_SINGLE_SERVICE) == true) {

            if (Session.getInstance().msisdn2.isNullOrEmpty()) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "SVA resume - no account Msisdn, going back")
                // Posting to a Handler runs the back navigation after populateContent returns,
                // rather than in the middle of building the view.
                Handler().post {
                    goBack()
                }
            } else {
                cardSelectService.visibility = View.GONE
                AppLogger.logDebug(AppLogger.LogCategory.UI, "SVA Resume - Requesting service status for ${Session.getInstance().msisdn2}")

                // The else branch is only reached when msisdn2 was not null or empty in the check
                // above.
                val accountMsisdn = Session.getInstance().msisdn2!!
                requestServiceStatus(accountMsisdn)
            }
        } else if (arguments?.containsKey(ARG_SVA_SERVICE_LIST) == true) {
            // Parse and log extra args here
            serviceDropdownArray = arguments?.getStringArrayList(ARG_SVA_SERVICE_LIST)?.toList()
            AppLogger.logDebug(AppLogger.LogCategory.UI, "SVA Resume - Page with service id list: $serviceDropdownArray")

            cardSelectService.visibility = View.VISIBLE

            // Set up the dropdown

            serviceDropdownLayout = rootView.findViewById(R.id.sva_resume_service_dropdown_layout)
            serviceDropdownItem = rootView.findViewById(R.id.sva_resume_service_dropdown_item)
            serviceDropdownIcon = rootView.findViewById(R.id.sva_resume_service_dropdown_icon)
            serviceDropdownItem.setSanitizedText("texts.mva10.sva.resume.dropdown.chooseyourservice")

            // Hides the detail card and button until a service is picked.
            updateUi(null, null)

            val dropdownAdapter = serviceDropdownArray?.let {
                ArrayAdapter(
                        requireContext(),
                        R.layout.dropdown_simple_list_item,
                        it)
            }
            val dropDownPopupWindow = ListPopupWindow(requireContext(), null,
                    R.attr.listPopupWindowStyle)
            dropDownPopupWindow.anchorView = serviceDropdownLayout
            dropDownPopupWindow.setAdapter(dropdownAdapter)

            // The adapter and popup are passed along so the handler can read the tapped item and
            // close the popup.
            dropDownPopupWindow.setOnItemClickListener { parent, view, position, id ->
                onServiceSelected(dropdownAdapter, dropDownPopupWindow, parent, view, position, id)
            }

            serviceDropdownLayout.setOnClickListener {
                onDropdownClicked(dropDownPopupWindow, it)
            }

            // This listener also fires when the popup closes from an outside tap, so the flag and
            // icon are reset however it closes.
            dropDownPopupWindow.setOnDismissListener {
                onDropdownDismissed()
            }
        }

        // Trigger the screen tracking events
        AppLogger.logDebug(AppLogger.LogCategory.UI, "SVA Resume - Not Blocked Account Page")

        // The page view is tracked in every mode, even when single-service mode is about to go
        // back for lack of a number.
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(
                action = AnalyticsTracker2.ScreenEvent.PAGE_VIEW_SVAS_RESUME))
    }

    override fun hasBackButton(): Boolean = true

    // Helper functions

    private fun goBack() {
        requireActivity().onBackPressed()
    }

    /**
     * The selection is read from the adapter by position. For the list ["A", "B"], tapping
     * position 1 shows "B" in the dropdown and requests the status of "B". A null adapter or an
     * empty entry hides the details instead.
     */
    private fun onServiceSelected(dropdownAdapter: ArrayAdapter<String>?, dropDownPopupWindow: ListPopupWindow, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selection = dropdownAdapter?.getItem(position).orEmpty()

        if (selection.isNotEmpty()) {
            serviceDropdownItem.text = selection
            requestServiceStatus(selection)
        } else {
            updateUi(null, null)
        }

        // Dismissing triggers onDropdownDismissed, which clears dropdownOpen and restores the down
        // arrow.
        dropDownPopupWindow.dismiss()
    }

    private fun onDropdownClicked(dropDownPopupWindow: ListPopupWindow, it: View?) {
        // dropdownOpen is not cleared here; the dismiss listener does that.
        if (dropdownOpen) {
            dropDownPopupWindow.dismiss()
        } else {
            dropdownOpen = true
            serviceDropdownIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_simple_up_red))
            dropDownPopupWindow.show()
        }
    }

    private fun onDropdownDismissed() {
        dropdownOpen = false
        serviceDropdownIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_simple_down_red))
    }

    /**
     * The same string is the service number sent in the status request and later shown by updateUi
     * and put in the confirm Bundle. Loading is shown first and hidden on both result and error.
     * On error an overlay shows the operation result, and the detail card keeps whatever it showed
     * before.
     */
    private fun requestServiceStatus(request: String) {

        showLoading()
        requestTask(ValueAddedStatusRequest(ScreenInfo(), request)) {
                }
                .setResultListener { _, result: AccountDetailsResponse ->
                    hideLoading()
                    updateUi(result, request)
                }.setErrorListener { _, result: AccountDetailsResponse ->
                    hideLoading()
                    showOperationResultOverlay(requireActivity(), null,
                            result.operationResult!!,
                            analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_VALIDATE_SERVICE_AT_SVAS_RESUME_OPERATIONRESULT_ERROR))
                }

    }

    /**
     * Builds the detail card from a status response, or hides it when the response is null.
     */
    private fun updateUi(response: AccountDetailsResponse?, serviceNumber: String?) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "SVA Resume - UI update with service number: $serviceNumber and response: $response")

        val serviceLabel = rootView.findViewById<MCareTextView>(R.id.sva_resume_service_label)
        val serviceValue = rootView.findViewById<MCareTextView>(R.id.sva_resume_service_value)
        val statusLabel = rootView.findViewById<MCareTextView>(R.id.sva_resume_status_label)
        val statusValue = rootView.findViewById<MCareTextView>(R.id.sva_resume_status_value)
        val lastChangeDateLabel = rootView.findViewById<MCareTextView>(R.id.sva_resume_lastchangedate_label)
        val lastChangeDateValue = rootView.findViewById<MCareTextView>(R.id.sva_resume_lastchangedate_value)
        val disclaimerLabel = rootView.findViewById<MCareTextView>(R.id.sva_resume_disclaimer_label)

        if (response != null) {
            cardDetails.visibility = View.VISIBLE
            operationButton.visibility = View.VISIBLE

            // The shown service number is the one that was requested, not a field of the response.
            serviceValue.text = serviceNumber
            lastChangeDateValue.setModelText(response.lastChangeDate)

            // blocked is compared with true, so both false and null take the bar branch. A blocked
            // service is offered an unbar, and any other service is offered a bar.
            if (response.blocked == true) {
                serviceLabel.setSanitizedText("texts.mva10.sva.resume.unbar.card.service.title")
                statusLabel.setSanitizedText("texts.mva10.sva.resume.unbar.card.status.title")
                statusValue.setSanitizedText("texts.mva10.sva.resume.unbar.card.status.value")
                lastChangeDateLabel.setSanitizedText("texts.mva10.sva.resume.unbar.card.lastchangedate")
                // Links inside the disclaimer HTML are routed to openUnbarDisclaimer along with
                // their url.
                disclaimerLabel.setHtmlTextWithLinks(getText("texts.mva10.sva.resume.unbar.card.disclaimer"), { view, url -> openUnbarDisclaimer(view, url) })
                operationButton.setTranslatedText("texts.mva10.sva.resume.unbar.button.confirm")
                // Each call replaces the button's listener, so a confirm always uses the service
                // number and response from the latest successful request.
                operationButton.setOnClickListener { openUnbarConfirm(serviceNumber, response, it) }
            } else {
                serviceLabel.setSanitizedText("texts.mva10.sva.resume.bar.card.service.title")
                statusLabel.setSanitizedText("texts.mva10.sva.resume.bar.card.status.title")
                statusValue.setSanitizedText("texts.mva10.sva.resume.bar.card.status.value")
                lastChangeDateLabel.setSanitizedText("texts.mva10.sva.resume.bar.card.lastchangedate")
                disclaimerLabel.setHtmlTextWithLinks(getText("texts.mva10.sva.resume.bar.card.disclaimer"), { view, url -> openBarDisclaimer(view, url) })
                operationButton.setTranslatedText("texts.mva10.sva.resume.bar.button.confirm")
                operationButton.setOnClickListener { openBarConfirm(serviceNumber, response, it) }
            }
        } else {
            cardDetails.visibility = View.GONE
            operationButton.visibility = View.GONE
        }
    }

    /**
     * This screen has no subheader.
     */
    override fun populateSubheader(inflater: LayoutInflater, subheaderPlaceholder: ViewGroup?) {
    }

    /**
     * The Bundle keys are string literals, so SvaConfirmFragment must read exactly these keys;
     * ARG_SVA_BAR set to true asks for a bar.
     */
    private fun openBarConfirm(serviceNumber: String?, response: AccountDetailsResponse, it: View?) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(
                action = AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONFIRM_BAR_AT_SVAS_RESUME), this)
        val arguments = Bundle()
        arguments.putBoolean("ARG_SVA_BAR", true)
        arguments.putString("ARG_SVA_SERVICE_NUMBER", serviceNumber)
        arguments.putString("ARG_SVA_NIF", response.nif)
        arguments.putString("ARG_ACCOUNT", response.accountNumber)

        val nextFragment = SvaConfirmFragment()
        nextFragment.arguments = arguments

        showFragment(nextFragment)
    }

    private fun openBarDisclaimer(view: View?, url: String) {
        // The click is tracked with the tapped url attached, then the url opens in the native
        // browser through Link.
        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(
                action = AnalyticsTracker2.ScreenEvent.EVENT_CLICK_LINK_AT_SVAS_RESUME,
                context = mapOf(
                        AnalyticsTracker2.TrackingKey.ACTION_URL to url)), this)
        Link.fromPageTypeAndUrl(MenuType.NATIVE_BROWSER, url).navigateFragment(this)
    }

    /**
     * Same as openBarConfirm except that ARG_SVA_BAR is false and a different click event is
     * tracked.
     */
    private fun openUnbarConfirm(serviceNumber: String?, response: AccountDetailsResponse, it: View?) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(
                action = AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONFIRM_UNBAR_AT_SVAS_RESUME), this)
        val arguments = Bundle()
        arguments.putBoolean("ARG_SVA_BAR", false)
        arguments.putString("ARG_SVA_SERVICE_NUMBER", serviceNumber)
        arguments.putString("ARG_SVA_NIF", response.nif)
        arguments.putString("ARG_ACCOUNT", response.accountNumber)

        val nextFragment = SvaConfirmFragment()
        nextFragment.arguments = arguments

        showFragment(nextFragment)
    }

    private fun openUnbarDisclaimer(view: View?, url: String) {
        // Same as openBarDisclaimer, including the tracked event.
        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(
                action = AnalyticsTracker2.ScreenEvent.EVENT_CLICK_LINK_AT_SVAS_RESUME,
                context = mapOf(
                        AnalyticsTracker2.TrackingKey.ACTION_URL to url)), this)
        Link.fromPageTypeAndUrl(MenuType.NATIVE_BROWSER, url).navigateFragment(this)
    }

    /**
     * These are the argument keys read by populateContent; for the single-service key only its
     * presence matters.
     */
    companion object Helper {
        const val ARG_SVA_IS_SINGLE_SERVICE = "ARG_SVA_IS_SINGLE_SERVICE"
        const val ARG_SVA_SERVICE_LIST = "ARG_SVA_SERVICE_LIST"
    }
}
