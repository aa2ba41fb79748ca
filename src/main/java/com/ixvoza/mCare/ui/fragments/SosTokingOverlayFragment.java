/*
 * Collects a destination phone number and, after the user confirms, sends an SOS request for it,
 * then swaps its view in the surrounding flipper for a success or error screen. The number comes
 * from typing, checked by a watcher once nine characters are present, or from the contact picker
 * through the activity's external request adapter. The continue listener validates, asks for
 * confirmation, shows loading and submits the request on the default task executor. The success
 * and error listeners hide loading, pick the result screen and report analytics. Every listener
 * reads the shared phoneEditText, which createContent assigns.
 */
package com.ixvoza.mCare.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.model.requests.SosRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.network.ServiceStatus;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.custom.ExpandableLinearLayout;
import com.ixvoza.mCare.ui.custom.ValidatedEditText;
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter;
import com.ixvoza.mCare.ui.helpers.SuccessMessageHelper;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * SOS Toking Fragment
 */
public class SosTokingOverlayFragment extends AbstractOverlayFragment {
    /**
     * Assigned in createContent; every listener below reads it, so they depend on the content
     * having been created.
     */
    private ValidatedEditText phoneEditText = null;

    /**
     * Logs an analytics event, then starts the number picker through the host activity's adapter,
     * which requires the activity to be an ActivityBase. The pick is delivered later to
     * contactPickerResultListener.
     */
    protected View.OnClickListener contactPickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            eventTracker.trackScreenEvent(getAnalyticsPageName(), "contact picker");
            ((ActivityBase) getActivity()).getExternalRequestAdapter().pickMobileNumber(contactPickerResultListener);
            AppLogger.info(AppLogger.LogCategory.MCARE, "ContactPickerClickListener Clicked");
        }
    };

    protected ExternalActivityRequestAdapter.PhoneNumberListener contactPickerResultListener = new ExternalActivityRequestAdapter.PhoneNumberListener() {
        @Override
        public void onPhoneNumberPicked(int resultCode, String phoneNumber) {
            AppLogger.info(AppLogger.LogCategory.MCARE, "ContactPickerClickListener Result: " + resultCode);

            // Result code 0 puts the picked number in the field, moves the cursor to its end and
            // drops focus. Code 2 opens a dialog asking the user to enable permissions manually in
            // the app details. Any other code empties the field and re-runs validation so the
            // field state reflects the empty input.
            if (resultCode == 0) {
                phoneEditText.setText(phoneNumber);
                phoneEditText.setSelection(phoneNumber.length());
                phoneEditText.clearFocus();

            } else if (resultCode == 2) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Sem permiss\u00f5es")
                        .setMessage("Por favor active as permiss\u00f5es manualmente nos detalhes da aplica\u00e7\u00e3o primeiro")
                        .setCancelable(true)
                        .setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                            @Override
                            @SuppressWarnings({"unused", "cast"})
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            } else {
                phoneEditText.setText("");
                phoneEditText.validate();
            }
        }
    };

    /**
     * An invalid number only logs, because the field shows its own error state. A valid number
     * hides the keyboard and opens a cancelable confirmation dialog, and only its positive button
     * sends the request.
     */
    protected View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            eventTracker.trackScreenEvent(getAnalyticsPageName(), "next");
            boolean phoneEditTextValid = phoneEditText.validate();

            if (!phoneEditTextValid) {
                AppLogger.info(AppLogger.LogCategory.MCARE, "Invalid Phone Number Error");

            } else {

                AppLogger.info(AppLogger.LogCategory.MCARE, "Valid Phone Number");
                ((ActivityBase) getActivity()).hideKeyboard();

                //present dialog with confirm option
                MCareDialog.MCareDialogBuilder dialogBuilder = new MCareDialog.MCareDialogBuilder(getActivity());
                dialogBuilder.setScreenName(getAnalyticsPageName());
                dialogBuilder.setTitle(getText("texts.warning.title"));
                dialogBuilder.setMessage(getText("texts.services.sostoking.confirmation"));
                dialogBuilder.setCancelable(true);
                dialogBuilder.setPositiveButton(getText("texts.inapp.confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressWarnings({"unused", "cast"})
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Loading is shown before the request is submitted, and both callbacks
                        // below start with hideLoading.
                        showLoading();

                        SosRequest request = new SosRequest(SosTokingOverlayFragment.this);
                        request.setDestination(phoneEditText.getText().toString());
                        // The task runs on the default executor. Results go to
                        // requestSuccessCallback and failures to requestErrorCallback.
                        ServiceCallTask<BaseResponse> task = TaskExecutor.getDefault().submitRequest(request);
                        task.setResultListener(requestSuccessCallback);
                        task.setErrorListener(requestErrorCallback);

                        AppLogger.info(AppLogger.LogCategory.MCARE, "Sent request");
                    }
                });
                dialogBuilder.setNegativeButton(getText("texts.inapp.cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressWarnings({"unused", "cast"})
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppLogger.info(AppLogger.LogCategory.MCARE, "Canceled request");
                    }
                });
                dialogBuilder.create().show();
            }
        }
    };

    /**
     * Hides loading, then picks the outcome by status code: only a non-null response with code 0
     * counts as success, and a null response or any other code shows the generic error text. The
     * track-state entry is built first because showResultScreen derives the result screen's page
     * name from it, and the same list is then sent to the tracker.
     */
    protected ServiceCallTask.ServiceCallListener requestSuccessCallback = new ServiceCallTask.ServiceCallListener<BaseResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<BaseResponse> task, BaseResponse response) {
            hideLoading();
            List<Pair<OmnitureEntry.OmnitureKey, String>> analyticsData = new ArrayList<>(1);
            analyticsData.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "sos services - sos toking - success"));

            AppLogger.info(AppLogger.LogCategory.MCARE,
                    "Request Success Result: " + (response != null ? response.getStatusCode() : "null") + " Status Message: " + (response != null && response.getStatusMessage() != null ? response.getStatusMessage() : "null"));

            if (response != null && response.getStatusCode() == 0) {
                showResultScreen(true, "", analyticsData);
            } else {
                showResultScreen(false, getText("texts.error.message"), analyticsData);
            }

            omnitureTracker.trackByList(getActivity(), Session.getInstance(), analyticsData);
        }
    };

    /**
     * For policy or service exceptions the message key is built from the status message, so status
     * message X looks up texts.error.exception.sostoking.X. In that text, A# becomes the session
     * MSISDN and B# the entered destination. Missing form data shows the validation-failed text,
     * and any other status shows the generic error.
     */
    protected ServiceCallTask.ServiceCallListener requestErrorCallback = new ServiceCallTask.ServiceCallListener<BaseResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<BaseResponse> task, BaseResponse response) {
            hideLoading();
            List<Pair<OmnitureEntry.OmnitureKey, String>> analyticsData = new ArrayList<>(1);
            analyticsData.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "sos services - sos toking - error"));

            AppLogger.info(AppLogger.LogCategory.MCARE,
                    "Request Failed Result: " + (response != null ? response.getStatusCode() : "null") + " Status Message: " + (response != null && response.getStatusMessage() != null ? response.getStatusMessage() : "null"));

            if (response != null) {
                if (response.getStatusCodeEnum() == ServiceStatus.SRV_POLICY_EXCEPTION || response.getStatusCodeEnum() == ServiceStatus.SRV_SERVICE_EXCEPTION) {
                    String message = getText("texts.error.exception.sostoking." + response.getStatusMessage()).replace("A#", Session.getInstance().getMsisdn()).replace("B#", phoneEditText.getText().toString());
                    showResultScreen(false, message, analyticsData);

                } else if (response.getStatusCodeEnum() == ServiceStatus.SRV_MISSING_FORM_DATA) {
                    showResultScreen(false, getText("texts.services.sostoking.validationfailed"), analyticsData);

                } else {
                    showResultScreen(false, getText("texts.error.message"), analyticsData);
                }
            }

            omnitureTracker.trackByList(getActivity(), Session.getInstance(), analyticsData);
        }
    };

    /**
     * Validates only once at least nine characters are present, so shorter partial input shows no
     * error. A valid number also hides the keyboard.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() >= 9) {
                final boolean valid = phoneEditText.validate();
                if (valid) {
                    ((ActivityBase) getActivity()).hideKeyboard();
                }
                // The state update is posted to the thread's message queue, so it runs after
                // afterTextChanged returns rather than in the middle of the text change.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        phoneEditText.setState(ValidatedEditText.toValidationState(valid));
                    }
                });
            }
        }
    };

    /**
     * Both branches cast the parent of this fragment's view to ViewFlipper, so the view must sit
     * directly in a flipper. Success shows no error detail and offers a button to the home
     * activity. Failure shows the given message and returns to the previous fragment. The
     * analytics list supplies the page name of the shown screen.
     */
    private void showResultScreen(boolean success, String errorMessage, List<Pair<OmnitureEntry.OmnitureKey, String>> analyticsData) {
        if (success) {
            SuccessMessageHelper.showSuccessInFlipper((ActivityBase) getActivity(), (ViewFlipper) getView().getParent(), getText("texts.services.sostoking"),
                    getText("texts.services.sostoking.requestok"), null, AbstractOperationEndFragment.ButtonAction.GO_TO_HOME_ACTIVITY, SosTokingOverlayFragment.class,
                    omnitureTracker.getPageName(analyticsData));
        } else {
            UiMessageHelper.showErrorInFlipper((ActivityBase) getActivity(), (ViewFlipper) getView().getParent(), getText("texts.services.sostoking"),
                    getText("texts.services.sostoking.requestfailed"), errorMessage, null, AbstractOperationEndFragment.ButtonAction.PREVIOUS_FRAGMENT,
                    SosTokingOverlayFragment.class, omnitureTracker.getPageName(analyticsData));
        }
    }

    @Override
    public String getTitle() {
        return getText("texts.services.sostoking");
    }

    @Override
    public View createContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Tracks the screen view each time the content is created, before the layout is inflated.
        setTrackingData(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "sos services - sos toking"));
        omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);

        View fragmentContentView = inflater.inflate(R.layout.fragment_overlay_sos_toking, container, false);

        ImageButton contactPickerButton = (ImageButton) fragmentContentView.findViewById(R.id.fragment_overlay_sos_toking_contact_picker_button);
        contactPickerButton.setOnClickListener(contactPickerClickListener);
        phoneEditText = (ValidatedEditText) fragmentContentView.findViewById(R.id.fragment_overlay_sos_toking_contact_edit_text);
        MCareButton continueButton = (MCareButton) fragmentContentView.findViewById(R.id.fragment_overlay_sos_toking_continue_button);
        continueButton.setOnClickListener(continueClickListener);

        ExpandableLinearLayout expandableMoreInfo = (ExpandableLinearLayout) fragmentContentView.findViewById(R.id.fragment_overlay_sos_toking_more_info);
        // The expandable section carries this screen's analytics page name under the screen-name
        // tag id.
        expandableMoreInfo.setTag(R.id.tealium_screen_name, getAnalyticsPageName());

        // Gives the field this screen's analytics name, a Done keyboard action and the
        // length-triggered watcher.
        phoneEditText.setEditTextPageName(getAnalyticsPageName());
        phoneEditText.setEditTextImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneEditText.addTextWatcher(phoneTextWatcher);
        AppLogger.info(AppLogger.LogCategory.MCARE, "SosTokingOverlayFragment Created");

        return fragmentContentView;
    }
}
