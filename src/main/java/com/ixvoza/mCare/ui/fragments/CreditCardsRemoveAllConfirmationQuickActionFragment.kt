/*
 * Shows a confirmation panel for removing all memorized credit cards, going by its text keys and
 * log messages, and sends the request when the user confirms. onCreateView inflates the layout,
 * fills the title, description and both buttons from text keys, wires the two click handlers and
 * tracks the page view. Confirming tracks the click, shows loading and sends a
 * CreditCardsSettingsRequest. The success and error listeners both go back, post an EmptyEventP on
 * the EventBus and open the operation result screen with the response's operation result.
 * Cancelling tracks the click and resets the quick action without sending anything.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.events.EmptyEventP
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.requests.CreditCardsSettingsRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

class CreditCardsRemoveAllConfirmationQuickActionFragment : NavQuickActionFragment() {

    // Layout
    private lateinit var rootView: View

    /**
     * These views are lateinit and assigned only in onCreateView, so reading them before the view
     * is created throws UninitializedPropertyAccessException.
     */
    private lateinit var titleText: MCareTextView
    private lateinit var descriptionText: MCareTextView

    private lateinit var removeButton: MCareButton
    private lateinit var cancelButton: MCareButton

    // Click handlers
    private fun onRemoveAllConfirmClick(clickView: View) {
        // The click is tracked first, so it is recorded whether the request later succeeds or
        // fails.
        getUdlService().trackClick(getUdlService().createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONFIRM_DELETE_CARDS_AT_DELETE_ALL_MEMORIZE_CARDS), this);

        hideKeyboardAndShowLoading();

        // requestTask gets an empty block, so the outcome is handled only by the result and error
        // listeners chained on the returned task.
        CreditCardsSettingsRequest(ScreenInfo()).requestTask { }.setResultListener(object : ServiceCallTask.ServiceCallListener<BaseResponse> {
            override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {
                // The success path runs goBack, then posts on the EventBus, then navigates to the
                // result screen. The error listener repeats these steps and differs only in its
                // log text and analytics event.
                goBack();

                AppLogger.logDebug(LogCategory.UI, "Credit Card list - Remove all cards request success");

                // EmptyEventP carries no data and is posted on both outcomes, so subscribers learn
                // only that the request finished, not whether it succeeded.
                EventBus.post(EmptyEventP());

                navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, Bundle().apply {
                    // This fragment's arguments are copied into the new bundle first, so the keys
                    // put after it override any key with the same name. With no arguments, nothing
                    // is copied.
                    arguments?.let(this::putAll)

                    putParcelable("OPERATION_RESULT", result.operationResult);

                    putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_DELETE_ALL_MEMORIZE_CARDS_OPERATIONRESULT_SUCCESS, result.operationResult));

                    putBoolean("nav_quick_action_back_enabled", true)
                })
            }
        }).setErrorListener(object : ServiceCallTask.ServiceCallListener<BaseResponse> {
            // The error listener also receives a BaseResponse, so result.operationResult is read
            // here too and passed on with the error page-view event.
            override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {
                goBack();

                AppLogger.logDebug(LogCategory.UI, "Credit Card list - Remove all cards request error");

                EventBus.post(EmptyEventP());

                navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, Bundle().apply {
                    arguments?.let(this::putAll)

                    putParcelable("OPERATION_RESULT", result.operationResult);

                    putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_DELETE_ALL_MEMORIZE_CARDS_OPERATIONRESULT_ERROR, result.operationResult));

                    putBoolean("nav_quick_action_back_enabled", true)
                })
            }
        });
    }

    private fun onRemoveAllCancelClick(clickView: View) {
        getUdlService().trackClick(getUdlService().createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CANCEL_DELETE_CARDS_AT_DELETE_ALL_MEMORIZE_CARDS), this);

        // Cancel sends no request; beyond the tracked click it only calls resetNavQuickAction.
        resetNavQuickAction();
    }

    // Life cycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // manager adds rootView itself.
        rootView = inflater.inflate(R.layout.mva10_nav_quick_action_cc_remove_all_fragment, container, false);

        // Find views
        titleText = rootView.findViewById(R.id.ccRemoveAllDescriptionTextView);
        descriptionText = rootView.findViewById(R.id.ccRemoveAllSubDescriptionTextView);

        removeButton = rootView.findViewById(R.id.ccRemoveAllButtonConfirm);
        cancelButton = rootView.findViewById(R.id.ccRemoveAllButtonCancel);

        // Set text
        titleText.setSanitizedText("texts.mva10.memorizecreditcard.home.removeallcards.title");
        descriptionText.setSanitizedText("texts.mva10.memorizecreditcard.home.removeallcards.description");

        // The title and description use setSanitizedText and the buttons use setTranslatedText;
        // each receives a text key rather than the text shown.
        removeButton.setTranslatedText("texts.mva10.memorizecreditcard.home.removeallcards.button.confirm");
        cancelButton.setTranslatedText("texts.mva10.memorizecreditcard.home.removeallcards.button.cancel");

        // Click handlers
        removeButton.setOnClickListener { onRemoveAllConfirmClick(it) }
        cancelButton.setOnClickListener { onRemoveAllCancelClick(it) }

        // Analytics
        getUdlService().trackScreen(getUdlService().createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_DELETE_ALL_MEMORIZE_CARDS), this);

        // The page-view tracking above and this log run on every onCreateView, so a recreated view
        // records the page again.
        AppLogger.logDebug(LogCategory.UI, "Credit Card list - Remove all cards page");

        return rootView;
    }
}
