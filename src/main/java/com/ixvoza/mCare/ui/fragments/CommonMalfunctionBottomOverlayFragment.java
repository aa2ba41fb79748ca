/*
 * Collects a contact phone number for a common-malfunction occurrence and submits it as a service
 * request. createContentView builds the view and reads the access id and type from the fragment
 * arguments. It pre-fills the default service identifier when that is a valid mobile number, then
 * keeps the confirm button in step with the number's validity. The confirm listener sends a
 * ServiceRequestCreateRequest built from these values. One of two listeners then hides the loading
 * dialog, closes the overlay and shows a success or error sheet.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.events.EmptyEventE;
import com.ixvoza.mCare.events.EventBus;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.model.requests.ServiceRequestCreateRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.ValidatedEditText;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.ui.helpers.SuccessMessageHelper;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.ValidationUtils;

public class CommonMalfunctionBottomOverlayFragment extends BottomOverlayFragment {

    /**
     * accessType and accessId are filled from the arguments in createContentView and copied
     * unchanged into the request on confirm, so the view must be created before the button can
     * send them.
     */
    protected String accessType;
    protected String accessId;
    protected ValidatedEditText phoneNumberEditText;
    protected MCareButton confirmButton;

    /**
     * Three-way result: null while the text is not exactly 9 characters, otherwise the
     * ValidationUtils verdict. For example, "91234" gives null and the button stays disabled,
     * because only Boolean.TRUE enables it; a 9-character text gives TRUE or FALSE.
     */
    @Nullable
    private Boolean isValidPhoneNumber(@Nullable String phoneNumber) {
        if (phoneNumber != null && phoneNumber.length() == 9) {
            return ValidationUtils.isValidMobileNumber(phoneNumber);
        }
        return null;
    }

    @Override
    public String getTitle() {
        return StringUtils.getText("texts.screen.occurrences.commonmalfunction.create.overlay.contact.title");
    }

    @Override
    public @Nullable
    OverlayStatus getStatus() {
        return OverlayStatus.Simple;
    }

    @NonNull
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_bottom_overlay_common_malfunction, container, false);

        phoneNumberEditText = layout.findViewById(R.id.fragment_overlay_common_malfunction_phone_number_edit_text);
        confirmButton = layout.findViewById(R.id.fragment_overlay_common_malfunction_button);

        MCareTextView malfunctionDescription = layout.findViewById(R.id.fragment_overlay_common_malfunction_description);
        malfunctionDescription.setText(Html.fromHtml(StringUtils.getText("texts.screen.occurrences.commonmalfunction.create.overlay.contact.description")));
        confirmButton.setText(StringUtils.getText("texts.screen.occurrences.commonmalfunction.create.overlay.contact.button.confirm"));

        confirmButton.setOnClickListener(confirmClickListener);
        confirmButton.setEnabled(true); // updated below according to the phone number's validity

        phoneNumberEditText.getEditText().setHint(StringUtils.getText("texts.screen.occurrences.commonmalfunction.create.overlay.contact.placeholder"));
        phoneNumberEditText.setShowErrorTextView(false);

        Bundle bundle = getArguments();
        // The fragment is expected to carry both keys in its arguments; a missing key yields null
        // from Bundle.getString, and that null is what the confirm request receives.
        accessId = bundle.getString("COMMON_MALFUNCTION_ACCESS_ID");
        accessType = bundle.getString("COMMON_MALFUNCTION_ACCESS_TYPE");

        // Both checks are needed because the session may have no instance or no default service;
        // without a valid identifier the field is left empty.
        if (Session.getInstance() != null && Session.getInstance().getDefaultService() != null) {
            // set MSISDN only when it is a valid mobile number
            if (ValidationUtils.isValidMobileNumber(Session.getInstance().getDefaultService().getServiceIdentifier())) {
                phoneNumberEditText.setText(Session.getInstance().getDefaultService().getServiceIdentifier());
            }
        }

        // The pre-fill above happens before the TextWatcher is attached, so the initial state and
        // button must be computed here explicitly; the watcher only reacts to later edits.
        Boolean isPhoneNumberValid = isValidPhoneNumber(phoneNumberEditText.getText());
        confirmButton.setEnabled(Boolean.TRUE.equals(isPhoneNumberValid));
        phoneNumberEditText.setState(ValidatedEditText.toValidationState(isPhoneNumberValid));

        // Caps typed or pasted input at 9 characters, so the 9-character check in
        // isValidPhoneNumber passes only once the number is complete.
        phoneNumberEditText.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        phoneNumberEditText.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {

                // The Handler is bound to the current thread's looper, so the re-check runs in a
                // later message after the edit callbacks return, reading the Editable's text at
                // that time.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Boolean isPhoneNumberValid = isValidPhoneNumber(editable.toString());
                        // The state and the button follow each edit, as they were set for the first text.
                        phoneNumberEditText.setState(ValidatedEditText.toValidationState(isPhoneNumberValid));
                        confirmButton.setEnabled(Boolean.TRUE.equals(isPhoneNumberValid));
                    }
                });
            }
        });

        setOmnitureEntries(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "occurrences - common malfunction - insert contact"));

        return layout;
    }

    /**
     * Submits only when validateAndUpdateState passes. The button is disabled first so a second
     * tap cannot send a duplicate request; it is not re-enabled here because both listeners
     * dismiss the overlay.
     */
    protected View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();

            if (phoneNumberEditText.validateAndUpdateState()) {
                confirmButton.setEnabled(false);
                ServiceRequestCreateRequest request = new ServiceRequestCreateRequest(CommonMalfunctionBottomOverlayFragment.this);
                request.setAccessId(accessId);
                request.setAccessType(accessType);

                // get phoneNumber inserted by user
                String phoneNumber = phoneNumberEditText.getText();
                request.setCustomerContact(phoneNumber);

                ((ActivityBase) requireActivity()).showLoadingDialog();
                ServiceCallTask serviceCallTask = TaskExecutor.getDefault().submitRequest(request);
                serviceCallTask.setResultListener(insertContactSuccessCallback);
                serviceCallTask.setErrorListener(insertContactErrorCallback);
            }
        }
    };

    /**
     * On success it flags the session's service issues as having an open request, when issues are
     * present, and posts an EmptyEventE on the EventBus before closing the overlay and showing the
     * result sheet.
     */
    private ServiceCallTask.ServiceCallListener<BaseResponse> insertContactSuccessCallback = new ServiceCallTask.ServiceCallListener<BaseResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask task, @NonNull BaseResponse response) {
            // mark in the session that there is an open service request
            UserSession userSession = Session.getInstance();
            if (userSession.getServiceIssues() != null)
                userSession.getServiceIssues().setOpenServiceRequest(true);
            EventBus.post(new EmptyEventE());

            ((ActivityBase) requireActivity()).hideLoadingDialog();

            Bundle omnitureBundle = new Bundle();
            omnitureBundle.putString("omnitureTrackScreen", "occurrences - common malfunction - insert contact - success");

            dismissAllowingStateLoss();

            // Local texts are used when the response has no operation result or marks it as a
            // local fallback; otherwise the server's operation result supplies the sheet content.
            if (response.getOperationResult() == null || response.getOperationResult().isLocalFallbackFromRequest()) {
                // display custom dialog with the local texts
                SuccessMessageHelper.showSimpleSuccessBottomSheet((ActivityBase) requireActivity(), StringUtils.getText("texts.screen.occurrences.commonmalfunction.create.overlay.success.title"), StringUtils.getText("texts.screen.occurrences.commonmalfunction.create.overlay.success.description"), StringUtils.getText("texts.screen.occurrences.commonmalfunction.create.overlay.success.subdescription"), omnitureBundle);
            } else {
                // display message based on the operation result
                SuccessMessageHelper.showSuccessBottomSheet((ActivityBase) requireActivity(), response.getOperationResult(), omnitureBundle);
            }
        }
    };

    /**
     * Mirrors the success listener without touching the session or posting an event; the local
     * fallback passes null as the third text, so it has no sub-description.
     */
    private ServiceCallTask.ServiceCallListener<BaseResponse> insertContactErrorCallback = new ServiceCallTask.ServiceCallListener<BaseResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask task, @NonNull BaseResponse response) {
            ((ActivityBase) requireActivity()).hideLoadingDialog();

            Bundle omnitureBundle = new Bundle();
            omnitureBundle.putString("omnitureTrackScreen", "occurrences - common malfunction - insert contact - error");

            dismissAllowingStateLoss();

            if (response.getOperationResult() == null || response.getOperationResult().isLocalFallbackFromRequest()) {
                // display custom dialog with the local texts
                UiMessageHelper.showSimpleOperationEndBottomSheet((ActivityBase) requireActivity(), StringUtils.getText("texts.screen.occurrences.commonmalfunction.create.overlay.error.title"), StringUtils.getText("texts.screen.occurrences.commonmalfunction.create.overlay.error.description"), null, omnitureBundle);
            } else {
                // display message based on the operation result
                UiMessageHelper.showOperationEndBottomSheet((ActivityBase) requireActivity(), response.getOperationResult(), omnitureBundle);
            }

        }
    };
}
