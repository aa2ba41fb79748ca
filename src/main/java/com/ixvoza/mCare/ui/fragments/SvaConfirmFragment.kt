/*
 * Shows a confirmation card for barring or unbarring a value-added service on a line, and sends
 * the matching request when the user confirms. populateContent reads the fragment arguments and
 * picks one of two branches. Each branch sets its own text keys, analytics screen and button
 * handlers. Barring asks again through a confirmation dialog before the request goes out, while
 * unbarring sends its request straight from the main button. Both paths call showLoading before
 * the request, and the result or error listener calls hideLoading and then shows an operation
 * result overlay built from the response.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.showDialogFragment
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.ValueAddedBarRequest
import com.ixvoza.mCare.model.requests.ValueAddedUnbarRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.custom.confirmationdialog.ButtonListener
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogBuilder
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment
import com.ixvoza.mCare.utils.debug.AppLogger

class SvaConfirmFragment : BaseMenuFragment() {

    /**
     * Assigned at the start of populateContent, and every findViewById lookup below runs against
     * it. Being lateinit, it throws if read before populateContent runs.
     */
    private lateinit var rootView: ViewGroup

    override fun hasBackButton(): Boolean {
        return true
    }

    override fun configureHeaderTitle(headerTitleView: MCareTextView) {
        headerTitleView.setSanitizedText("texts.mva10.sva.confirmation.title")
    }

    override fun populateSubheader(inflater: LayoutInflater, group: ViewGroup?) {
        // No subheader content to be added
    }

    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        // With attachToRoot true, inflate returns the container itself rather than the layout's
        // own root, so the cast is of container and the lookups search the whole container.
        rootView = inflater.inflate(R.layout.mva10_fragment_menu_sva_confirm, container, true) as ViewGroup

        // Both the operation flag and the service number key must be present, while account and
        // NIF are optional. requireArguments() cannot throw here because arguments was checked for
        // null first.
        if (arguments != null && requireArguments().containsKey("ARG_SVA_BAR") && requireArguments().containsKey("ARG_SVA_SERVICE_NUMBER")) {

            // The key is known to exist, so getBoolean's false default never applies here.
            val isBar: Boolean = requireArguments().getBoolean("ARG_SVA_BAR")
            // The key being present does not make the value non-null. A null value hides the
            // service row below, and later makes both confirm paths stop before any request is
            // sent.
            val serviceNumber = requireArguments().getString("ARG_SVA_SERVICE_NUMBER") // mandatory arg
            val account = requireArguments().getString("ARG_ACCOUNT")
            val nif = requireArguments().getString("ARG_SVA_NIF")

            val serviceLabel = rootView.findViewById<MCareTextView>(R.id.sva_confirm_service_label)
            val serviceValue  = rootView.findViewById<MCareTextView>(R.id.sva_confirm_service_value)
            val statusLabel  = rootView.findViewById<MCareTextView>(R.id.sva_confirm_status_label)
            val statusValue  = rootView.findViewById<MCareTextView>(R.id.sva_confirm_status_value)
            val nifLabel  = rootView.findViewById<MCareTextView>(R.id.sva_confirm_nif_label)
            val nifValue  = rootView.findViewById<MCareTextView>(R.id.sva_confirm_nif_value)
            val accountLabel  = rootView.findViewById<MCareTextView>(R.id.sva_confirm_account_label)
            val accountValue  = rootView.findViewById<MCareTextView>(R.id.sva_confirm_account_value)
            val disclaimerLabel  = rootView.findViewById<MCareTextView>(R.id.sva_confirm_disclaimer_label)
            val warning  = rootView.findViewById<MCareTextView>(R.id.sva_confirm_warning)

            val mainButton  = rootView.findViewById<MCareButton>(R.id.sva_confirm_main_btn)
            val goBackButton  = rootView.findViewById<MCareButton>(R.id.sva_goback_btn)

            // hide fields if empty
            if (serviceNumber.isNullOrBlank()) {
                serviceLabel.visibility = View.GONE
                serviceValue.visibility = View.GONE
            }
            else{
                serviceLabel.visibility = View.VISIBLE
                serviceValue.visibility = View.VISIBLE
            }

            // isNullOrBlank covers null, empty and whitespace-only values, so an account of "  "
            // also hides its row. The status row has no such check and is always shown.
            if (account.isNullOrBlank()) {
                accountLabel.visibility = View.GONE
                accountValue.visibility = View.GONE
            }
            else{
                accountLabel.visibility = View.VISIBLE
                accountValue.visibility = View.VISIBLE
            }

            if (nif.isNullOrBlank()) {
                nifLabel.visibility = View.GONE
                nifValue.visibility = View.GONE
            }
            else{
                nifLabel.visibility = View.VISIBLE
                nifValue.visibility = View.VISIBLE
            }

            // Both branches fill the same views. They differ only in the text keys, the click
            // handlers and the page-view event, so any new view must be set in both.
            if (isBar) {
                serviceLabel.setSanitizedText("texts.mva10.sva.confirmation.bar.card.service.title")
                statusLabel.setSanitizedText("texts.mva10.sva.confirmation.bar.card.status.title")
                nifLabel.setSanitizedText("texts.mva10.sva.confirmation.bar.card.nif.title")
                accountLabel.setSanitizedText("texts.mva10.sva.confirmation.bar.card.account.title")
                disclaimerLabel.setSanitizedText("texts.mva10.sva.confirmation.bar.card.disclaimer")
                warning.setSanitizedText("texts.mva10.sva.confirmation.bar.warning")

                mainButton.setTranslatedText("texts.mva10.sva.confirmation.bar.button.confirm")
                goBackButton.setTranslatedText("texts.mva10.sva.confirmation.bar.button.goback")

                // Values are assigned even when their rows were hidden above, so a hidden row
                // still carries whatever text it was given.
                serviceValue.text=serviceNumber
                statusValue.setSanitizedText("texts.mva10.sva.confirmation.bar.card.status.value")
                nifValue.text=nif
                accountValue.text=account

                // The lambda captures serviceNumber as read at setup, and it passes the clicked
                // view along as the second argument.
                mainButton.setOnClickListener { onConfirmBarClick(serviceNumber,it) }

                goBackButton.setOnClickListener { onConfirmBarGoBackClick(it) }

                // The page view is tracked on every populateContent call, so each rebuild of the
                // content records another view.
                analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_SVAS_CONFIRM_BAR))
            }
            else {
                serviceLabel.setSanitizedText("texts.mva10.sva.confirmation.unbar.card.service.title")
                statusLabel.setSanitizedText("texts.mva10.sva.confirmation.unbar.card.status.title")
                nifLabel.setSanitizedText("texts.mva10.sva.confirmation.unbar.card.nif.title")
                accountLabel.setSanitizedText("texts.mva10.sva.confirmation.unbar.card.account.title")
                disclaimerLabel.setSanitizedText("texts.mva10.sva.confirmation.unbar.card.disclaimer")
                warning.setSanitizedText("texts.mva10.sva.confirmation.unbar.warning")

                mainButton.setTranslatedText("texts.mva10.sva.confirmation.unbar.button.confirm")
                goBackButton.setTranslatedText("texts.mva10.sva.confirmation.unbar.button.goback")

                serviceValue.text=serviceNumber
                statusValue.setSanitizedText("texts.mva10.sva.confirmation.unbar.card.status.value")
                nifValue.text=nif
                accountValue.text=account

                // Unlike the bar branch, unbarring shows no confirmation dialog and sends the
                // request on the first tap.
                mainButton.setOnClickListener {
                     onUnbarConfirmClick(serviceNumber,it)
                }
                goBackButton.setOnClickListener { onUnbarGoBackClick(it) }

                analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_SVAS_CONFIRM_UNBAR))
            }
        }
        else {
            /*
            wrong operation
             */
            AppLogger.logDebug(AppLogger.LogCategory.UI, "SVA Confirm - wrong operation arg, going back")

            // Posting to a Handler created on this thread runs goBack as a later message, after
            // populateContent has returned. The back press therefore does not happen in the middle
            // of building the content.
            Handler().post { goBack() }

        }
    }

    /**
     * Matches onUnbarGoBackClick except for the analytics event it reports.
     */
    private fun onConfirmBarGoBackClick(view: View) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_GO_BACK_AT_SVAS_CONFIRM_BAR), this)
        closeFragment()

    }

    /**
     * Only tracks the click and shows the dialog. The bar request itself is sent from the dialog's
     * primary action.
     */
    private fun onConfirmBarClick(serviceNumber: String?, view: View) {

        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONFIRM_BAR_AT_SVAS_CONFIRM_BAR), this)

        /*
        show the confirm alert
         */
        val alert = ConfirmationDialogBuilder()
                .setSubTitle("texts.mva10.sva.confirmation.alert.title")
                .setShowSecondaryButton(true) //more info
                .setCancelable(true)
                .setDescription("texts.mva10.sva.confirmation.alert.description")
                .setShowCloseButton(true) // cancel
                .setPrimaryButton("texts.mva10.sva.confirmation.alert.button.confirm")
                .setSecondaryButton("texts.mva10.sva.confirmation.alert.button.moreinfo")
                .setIcon(R.drawable.ic_warning_mid)
                .setPrimaryAction(object: ButtonListener {
                    // Runs in this order: track, null check, showLoading, request, dismiss. The
                    // dialog is dismissed as soon as the request is started, not when it finishes,
                    // and SuccessCallback or ErrorCallback handles the outcome. With a null
                    // service number the dialog closes without a loading state or request.
                    override fun onClick(dialog: ConfirmationDialogFragment) {
                        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONFIRM_BAR_AT_SVAS_ALERT_CONFIRM_BAR))
                        AppLogger.logDebug(AppLogger.LogCategory.UI, "SVA - Will do the sva bar request")
                        if (serviceNumber == null) {
                            dialog.dismiss()
                            return
                        }
                        // Called before the request so that the listeners' hideLoading has a
                        // matching loading state to clear.
                        showLoading()

                        // call the service
                        requestTask(ValueAddedBarRequest(ScreenInfo(), serviceNumber!!), ConfirmBarRequestBlock::configureRequest)
                                .setResultListenerWithRetention(SuccessCallback(this@SvaConfirmFragment), true)
                                .setErrorListener(ErrorCallback(this@SvaConfirmFragment))

                        dialog.dismiss()
                    } })
                .setSecondaryAction(object: ButtonListener {

                    // Opens the more-info page in the native browser without dismissing the
                    // dialog, so the user can return to it and still confirm.
                    override fun onClick(dialog: ConfirmationDialogFragment) {
                        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_MORE_INFO_AT_SVAS_ALERT_CONFIRM_BAR), dialog)

                        val url = "http://shortlink.example/subssva"
                        AppLogger.logDebug(AppLogger.LogCategory.UI, "SVA - Will open the url ${url}")

                        // open more info
                        Link.fromPageTypeAndUrl(MenuType.NATIVE_BROWSER, url).navigateFragment(this@SvaConfirmFragment)
                    }

                })
                .setPageView(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_SVAS_ALERT_CONFIRM_BAR))
                .build()

        // The dialog is shown through the activity under the tag "SVAConfirmAlert".
        alert.showDialogFragment(activity, "SVAConfirmAlert")

    }

    private fun onUnbarGoBackClick(view: View) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_GO_BACK_AT_SVAS_CONFIRM_UNBAR), this)
        closeFragment()
    }

    /**
     * A null service number returns right after the click is tracked, with no loading shown and no
     * feedback to the user.
     */
    private fun onUnbarConfirmClick(serviceNumber: String?, view: View) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONFIRM_UNBAR_AT_SVAS_CONFIRM_UNBAR), this)
        if (serviceNumber == null) return
        showLoading()

        /*
        call service to make it happen and give feedback
         */
        requestTask(ValueAddedUnbarRequest(ScreenInfo(), serviceNumber!!), UnbarRequestBlock::configureRequest)
                .setResultListener(object: ServiceCallTask.ServiceCallListener<BaseResponse> {
                    // The anonymous listener reaches the fragment implicitly. The success and
                    // error listeners differ only in the analytics screen event they pass to the
                    // overlay.
                    override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {
                        hideLoading()
                        showOperationResultOverlay(requireActivity(), operationResult = result.operationResult, screenContext = analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CONFIRM_UNBAR_AT_SVAS_CONFIRM_UNBAR_OPERATIONRESULT_SUCCESS))
                    }
                })
                .setErrorListener(object: ServiceCallTask.ServiceCallListener<BaseResponse> {
                    // The error path also receives a BaseResponse, and its operationResult drives
                    // the overlay just as it does on success.
                    override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {
                        hideLoading()
                        showOperationResultOverlay(requireActivity(), operationResult = result.operationResult, screenContext = analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CONFIRM_UNBAR_AT_SVAS_CONFIRM_UNBAR_OPERATIONRESULT_ERROR))
                    }
                })
    }

    /**
     * Used only when the required arguments are missing. It goes through the activity's back
     * handling rather than closeFragment.
     */
    private fun goBack() {
        requireActivity().onBackPressed()
    }

    /**
     * Holds the fragment explicitly and is given to the bar request together with
     * setResultListenerWithRetention. requireActivity needs the fragment to still be attached when
     * the result arrives.
     */
    class SuccessCallback (private val fragment: SvaConfirmFragment) : ServiceCallTask.ServiceCallListener<BaseResponse> {
        override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {
            fragment.hideLoading()
            showOperationResultOverlay(fragment.requireActivity(), operationResult = result.operationResult, screenContext = fragment.analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CONFIRM_BAR_AT_SVAS_CONFIRM_BAR_OPERATIONRESULT_SUCCESS))
        }
    }

    /**
     * Same as SuccessCallback except for the error screen event. The overlay still reads
     * operationResult from the response passed to the error listener.
     */
    class ErrorCallback (private val fragment: SvaConfirmFragment) : ServiceCallTask.ServiceCallListener<BaseResponse> {
        override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {
            fragment.hideLoading()
            showOperationResultOverlay(fragment.requireActivity(), operationResult = result.operationResult, screenContext = fragment.analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CONFIRM_BAR_AT_SVAS_CONFIRM_BAR_OPERATIONRESULT_ERROR))
        }
    }

    /**
     * Passed to requestTask as the request hook and leaves the bar request as constructed.
     */
    private object ConfirmBarRequestBlock {
        internal fun configureRequest(requestTask: ValueAddedBarRequest) {
        }
    }

    /**
     * An empty configuration hook for the unbar request, passed to requestTask the same way as the
     * bar hook.
     */
    private object UnbarRequestBlock {
        internal fun configureRequest(requestTask: ValueAddedUnbarRequest) {
        }
    }

}
