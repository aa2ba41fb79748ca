/*
 * Shows one Yorn advantage, reading its title, code, keyword and conditions from the fragment
 * arguments that YornAdvantagesMenuFragment fills. With no code yet, only the ask button is wired:
 * it requests a generated code and, on success, stores it and reveals it through showExistingCode.
 * showExistingCode is the only place that wires the SMS button, so sending by SMS is possible only
 * once a code is shown. Each service call shows the loader first, and its callback hides it, then
 * records one tracking state. On failure the callback opens an error dialog; a successful SMS send
 * opens a success dialog.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.model.requests.GenerateYornPromotionCodeRequest;
import com.ixvoza.mCare.model.requests.SendYornPromotionCodeRequest;
import com.ixvoza.mCare.model.responses.PromotionCodeResponse;
import com.ixvoza.mCare.model.responses.SendPromotionCodeResponse;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.SuccessMessageHelper;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;

import java.util.ArrayList;
import java.util.List;

public class YornAdvantageDetailFragment extends AbstractMenuFragment {

    private MCareButton askForCodeButton;
    private MCareButton sendBySmsButton;

    private MCareTextView codeConditionsView;
    private LinearLayout codeContainer;
    private MCareTextView codeView;
    /**
     * Taken from the arguments and reused as the title of the error and success dialogs.
     */
    private String title;
    /**
     * Either comes from the arguments or is replaced by the generated code in askCodeCallback.
     */
    private String yornCode;
    private String conditions;
    /**
     * The same value goes out as the keyword when generating a code and as the campaign when
     * sending it by SMS.
     */
    private String keyword;

    /**
     * Registered only when the arguments carry no code. The loader is shown before the request is
     * submitted, and the callback hides it.
     */
    private View.OnClickListener askCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eventTracker.trackScreenEvent(getScreenName(), "generate code");
            showLoader();
            GenerateYornPromotionCodeRequest yornPromotionCodeRequest = new GenerateYornPromotionCodeRequest(YornAdvantageDetailFragment.this);
            yornPromotionCodeRequest.setKeyword(keyword);

            ServiceCallTask serviceCallTask = TaskExecutor.getDefault().submitRequest(yornPromotionCodeRequest);
            // The same listener takes both results and errors, so the callback decides on the
            // response's status code, not on which listener fired.
            serviceCallTask.setResultListener(askCodeCallback);
            serviceCallTask.setErrorListener(askCodeCallback);
        }
    };

    /**
     * Set on the SMS button only inside showExistingCode, so this cannot run before a code has
     * been shown.
     */
    private View.OnClickListener sendSmsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eventTracker.trackScreenEvent(getScreenName(), "send sms");
            showLoader();
            SendYornPromotionCodeRequest sendYornPromotionCodeRequest = new SendYornPromotionCodeRequest(YornAdvantageDetailFragment.this);
            sendYornPromotionCodeRequest.setCampaign(keyword);

            ServiceCallTask serviceCallTask = TaskExecutor.getDefault().submitRequest(sendYornPromotionCodeRequest);
            serviceCallTask.setResultListener(sendSmsCallback);
            serviceCallTask.setErrorListener(sendSmsCallback);
        }
    };

    private ServiceCallTask.ServiceCallListener<PromotionCodeResponse> askCodeCallback
            = new ServiceCallTask.ServiceCallListener<PromotionCodeResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<PromotionCodeResponse> task,
                                        PromotionCodeResponse response) {
            hideLoading();
            // Capacity 1, because each branch adds exactly one tracking state.
            List<Pair<OmnitureEntry.OmnitureKey, String>> trackingPairs = new ArrayList<>(1);

            if (!response.getStatusCodeEnum().isSuccess()) {
                trackingPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "yornadvantages - ask code - error"));
                // getPageName reads the state added just above, so that add must come first. The
                // cast requires the host activity to be an ActivityBase. Dismissing this dialog
                // leads to the menu.
                UiMessageHelper.showErrorDialogWithDefaultBackground((ActivityBase) getActivity(), title, response.getUiStatusMessage(Session.getInstance()), null, getText("texts.portfolio.entry.edit.error.button.action"), OperationEndMenuFragment.OperationEndAction.GO_TO_MENU, YornAdvantageDetailFragment.class, omnitureTracker.getPageName(trackingPairs));
            } else {
                trackingPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "yornadvantages - detail - existent code"));
                // The generated code overwrites yornCode before showExistingCode reads it.
                yornCode = response.getCode();
                showExistingCode();
            }
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingPairs);
        }
    };

    private ServiceCallTask.ServiceCallListener<SendPromotionCodeResponse> sendSmsCallback
            = new ServiceCallTask.ServiceCallListener<SendPromotionCodeResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<SendPromotionCodeResponse> task,
                                        SendPromotionCodeResponse response) {
            hideLoading();
            List<Pair<OmnitureEntry.OmnitureKey, String>> trackingPairs = new ArrayList<>(1);
            if (!response.getStatusCodeEnum().isSuccess()) {
                trackingPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "yornadvantages - send sms - error"));
                String successMessage = getText("text.screen.homepage.yorn.advantages.partnership.send.sms.success");

                // Failure here has no button text and closes the activity, unlike the ask-code
                // error, which returns to the menu.
                UiMessageHelper.showErrorDialogWithDefaultBackground((ActivityBase) getActivity(), title, response.getUiStatusMessage(Session.getInstance()), null, null, OperationEndMenuFragment.OperationEndAction.CLOSE_ACTIVITY, YornAdvantageDetailFragment.class, omnitureTracker.getPageName(trackingPairs));
            } else {
                trackingPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "yornadvantages - send sms - success"));
                String successMessage = getText("text.screen.homepage.yorn.advantages.partnership.send.sms.success");

                // On success, dismissing the dialog goes to the home activity. The page name comes
                // from the "send sms - success" state added just before.
                SuccessMessageHelper.showSuccessDialog((ActivityBase) getActivity(), title, successMessage, null, OperationEndMenuFragment.OperationEndAction.GO_TO_HOME_ACTIVITY, null, omnitureTracker.getPageName(trackingPairs));
            }
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingPairs);
        }
    };


    /**
     * Switches the view from the ask state to the code state: it hides the ask button, shows the
     * code container and wires the SMS button. It sets the conditions text, but the conditions
     * view's visibility is decided only in inflateFooter.
     */
    private void showExistingCode() {

        askForCodeButton.setVisibility(View.GONE);
        codeContainer.setVisibility(View.VISIBLE);
        // The code is passed through getText before display, in the same way the title is.
        codeView.setText(getText(yornCode));
        sendBySmsButton.setOnClickListener(sendSmsClickListener);
        codeConditionsView.setText(conditions);
    }

    @Override
    protected void inflateFooter(LayoutInflater inflater, RecyclerScrollView parent, @Nullable Bundle savedInstanceState) {
        RecyclerScrollView detailView = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_yorn_advantage_detail, parent, true);

        TextView titleView = (MCareTextView) detailView.findViewByRowViewId(R.id.fragment_yorn_advantage_detail_title);
        TextView descriptionView = (MCareTextView) detailView.findViewByRowViewId(R.id.fragment_yorn_advantage_detail_label);
        askForCodeButton = (MCareButton) detailView.findViewByRowViewId(R.id.fragment_yorn_advantage_detail_ask_for_code_button);

        codeContainer = (LinearLayout) detailView.findViewByRowViewId(R.id.fragment_yorn_advantage_detail_code_container);
        codeView = (MCareTextView) detailView.findViewByRowViewId(R.id.fragment_yorn_advantage_detail_code);
        sendBySmsButton = (MCareButton) detailView.findViewByRowViewId(R.id.fragment_yorn_advantage_detail_send_by_sms_button);
        codeConditionsView = (MCareTextView) detailView.findViewByRowViewId(R.id.fragment_yorn_advantage_detail_code_conditions);

        // Without arguments none of the state is read. No listener is wired and no tracking is
        // sent, so both buttons stay inert.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            title = bundle.getString("yornAdvantageTitle");
            yornCode = bundle.getString("yornAdvantageCode");
            keyword = bundle.getString("yornAdvantageKeyword");
            conditions = bundle.getString("yornAdvantageConditions");

            // Null or empty conditions hide the conditions view entirely instead of showing blank
            // text.
            if (conditions != null && !conditions.isEmpty()) {
                codeConditionsView.setVisibility(View.VISIBLE);
                codeConditionsView.setText(conditions);
            } else {
                codeConditionsView.setVisibility(View.GONE);
            }

            titleView.setText(getText(title));
            descriptionView.setText(getText(title));

            List<Pair<OmnitureEntry.OmnitureKey, String>> trackingPairs = new ArrayList<>(1);
            // A non-empty code from the arguments goes straight to the code state. A null or empty
            // code hides the code container and waits for the ask button. For example, a code of
            // "" is treated as no code.
            if (yornCode != null && !yornCode.isEmpty()) {
                trackingPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "yornadvantages - detail - existent code"));
                showExistingCode();
            } else {
                trackingPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "yornadvantages - detail - new code"));
                codeContainer.setVisibility(View.GONE);
                askForCodeButton.setOnClickListener(askCodeClickListener);
            }
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingPairs);
        }
    }
}
