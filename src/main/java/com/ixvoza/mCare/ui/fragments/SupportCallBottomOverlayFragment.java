/*
 * Shows a bottom overlay where the user enters a nine-digit phone number and asks to be called
 * back by support. Arguments read in onCreateView supply a subtitle, the IVR number and optional
 * context fields. The call button stays disabled until validatePhoneNumber accepts the input, and
 * a text watcher re-checks it on each change. Clicking sends a RegisterIvrContactRequest with the
 * number and each non-empty context field. However the call ends, one listener shows a call
 * verification dialog with the IVR number.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.model.requests.RegisterIvrContactRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.custom.ValidatedEditText;
import com.ixvoza.mCare.utils.SupportDialogs;
import com.ixvoza.mCare.utils.ValidationUtils;

/**
 * Bottom overlay fragment that registers a support call contact.
 */
public class SupportCallBottomOverlayFragment extends BaseFragment {

    /**
     * Argument keys, each read once in onCreateView into the like-named field below.
     */
    private static final String BUNDLE_SUBTITLE = "fragmentSubtitle";
    private static final String BUNDLE_IVR_PHONE_NUMBER = "ivrPhoneNumber";
    private static final String BUNDLE_STEPS = "steps";
    private static final String BUNDLE_TECHNOLOGY = "technology";
    private static final String BUNDLE_BUNDLE = "bundle";
    private static final String BUNDLE_ISSUE = "issue";
    private static final String BUNDLE_ACD_SERVICE = "acdService";
    private static final String BUNDLE_ALARM_CODE = "alarmCode";


    /**
     * Without arguments these all stay null. A null context field is skipped when the request is
     * built, just like an empty one.
     */
    private String fragmentSubtitle;
    private String ivrPhoneNumber;
    private String steps;
    private String technology;
    private String bundle;
    private String issue;
    private String acdService;
    private String alarmCode;

    protected ValidatedEditText phoneNumberEditText;
    private MCareButton callSupportButton;

    protected View.OnClickListener callSupportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            eventTracker.trackScreenEvent(getAnalyticsPageName(), "call support ");
            if (phoneNumberEditText.validate()) {
                // When no steps were passed, they are built from the page name of every tracked
                // analytics entry, each followed by a semicolon; entries A and B give A;B;. The
                // result is kept in the field, so later clicks reuse it instead of rebuilding it.
                if (TextUtils.isEmpty(steps)) {
                    steps = "";
                    for (OmnitureEntry omnitureEntry : omnitureTracker.getTrackedEntries()) {
                        steps += omnitureEntry.getPageName() + ";";
                    }
                }

                RegisterIvrContactRequest request = new RegisterIvrContactRequest(SupportCallBottomOverlayFragment.this);

                request.setOriginContact(phoneNumberEditText.getText());

                // Each optional field is set only when non-empty, so the request leaves out
                // whatever the caller did not supply.
                if (!TextUtils.isEmpty(issue)) {
                    request.setIssue(issue);
                }

                if (!TextUtils.isEmpty(steps)) {
                    request.setSteps(steps);
                }

                if (!TextUtils.isEmpty(technology)) {
                    request.setTechnology(technology);
                }

                if (!TextUtils.isEmpty(bundle)) {
                    request.setBundle(bundle);
                }

                if (!TextUtils.isEmpty(acdService)) {
                    request.setAcdService(acdService);
                }

                if (!TextUtils.isEmpty(alarmCode)) {
                    request.setAlarmCode(alarmCode);
                }

                ServiceCallTask<BaseResponse> task = TaskExecutor.getDefault().submitRequest(request);
                task.setResultListener(serviceCallResultCallback);
                // The same listener handles both result and error, so the verification dialog
                // appears whatever the outcome.
                task.setErrorListener(serviceCallResultCallback);
            }
        }
    };


    private ServiceCallTask.ServiceCallListener<BaseResponse> serviceCallResultCallback = new ServiceCallTask.ServiceCallListener<BaseResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<BaseResponse> task, BaseResponse response) {
            SupportDialogs.showCallVerificationDialog((ActivityBase) getActivity(), ivrPhoneNumber);
        }
    };

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle fragmentBundle = getArguments();
        if (fragmentBundle != null) {
            fragmentSubtitle = fragmentBundle.getString(BUNDLE_SUBTITLE);
            // The IVR number falls back to a fixed default when the argument is absent, and the
            // other fields default to empty strings.
            ivrPhoneNumber = fragmentBundle.getString(BUNDLE_IVR_PHONE_NUMBER, "16913");

            steps = fragmentBundle.getString(BUNDLE_STEPS, "");
            technology = fragmentBundle.getString(BUNDLE_TECHNOLOGY, "");
            bundle = fragmentBundle.getString(BUNDLE_BUNDLE, "");
            issue = fragmentBundle.getString(BUNDLE_ISSUE, "");
            acdService = fragmentBundle.getString(BUNDLE_ACD_SERVICE, "");
            alarmCode = fragmentBundle.getString(BUNDLE_ALARM_CODE, "");
        }

        LinearLayout content = (LinearLayout) inflater.inflate(R.layout.fragment_bottom_overlay_support_call, container, false);

        phoneNumberEditText = (ValidatedEditText) content.findViewById(R.id.fragment_overlay_support_call_phone_number_edit_text);
        callSupportButton = (MCareButton) content.findViewById(R.id.fragment_overlay_support_call_call_support_button);
        callSupportButton.setOnClickListener(callSupportClickListener);

        phoneNumberEditText.setShowErrorTextView(false);

        // Checks the initial text so the button and field state match any prefilled value. The
        // button is enabled only on an explicit true, so a null from a wrong length also disables
        // it.
        Boolean phoneNumberValid = validatePhoneNumber(phoneNumberEditText.getText());
        callSupportButton.setEnabled(Boolean.TRUE.equals(phoneNumberValid));
        phoneNumberEditText.setState(ValidatedEditText.toValidationState(phoneNumberValid));

        // Caps input at nine characters, the only length validatePhoneNumber accepts.
        phoneNumberEditText.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});

        // add the validation watcher
        phoneNumberEditText.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change re-validates the whole text and updates the button at once. The
                // field state update is posted to run after this callback returns.
                final Boolean valid = validatePhoneNumber(s.toString());
                callSupportButton.setEnabled(Boolean.TRUE.equals(valid));

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        phoneNumberEditText.setState(ValidatedEditText.toValidationState(valid));
                    }
                });
            }
        });

        View spacerView = content.findViewById(R.id.fragment_overlay_support_call_spacer_view);
        // Returning true consumes every touch on the spacer, so no other handler receives it.
        spacerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressWarnings("unused")
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The track state holds a screen-title placeholder, and the REPLACER entry carries that
        // placeholder and the subtitle separated by a section sign. A null subtitle is appended as
        // the text null.
        setTrackingData(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "click2call - support - wifi - <screen_title>"),
                new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<screen_title>\u00a7" + fragmentSubtitle));

        omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
        return content;
    }

    /**
     * Returns one of three results: null for a null number or any length other than nine,
     * otherwise the mobile-number check's result. For example, 12345678 gives null, and a
     * nine-character string gives true or false.
     */
    private Boolean validatePhoneNumber(String number) {
        if (number == null || number.length() != 9)
            return null;

        return ValidationUtils.isValidMobileNumber(number);
    }
}
