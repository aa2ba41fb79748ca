/*
 * Shows the outcome of an address coverage (eligibility) check and lets the user ask for a
 * call-back when the address is eligible. onCreate gets the EligibilityViewModel and loads the
 * searched address from the host activity's intent extras. inflateFooter then fills the address
 * rows from that data and starts the loading indicator. onViewCreated observes the eligible,
 * not-eligible, error and action streams; each outcome fills the result card and is sent to both
 * trackers. An eligible-address action hands phone, address and key to a CallMeViewModel, whose
 * events drive the dialogs, the scheduling screen and the error screen.
 */
package com.ixvoza.mCare.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.lorrania.foundation.vo.SingleEvent;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.TrackingPairList;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.DayTimestamps;
import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.model.TextValuePair;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.helpers.CallMeContextFactory;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.ui.models.CallMeViewModel;
import com.ixvoza.mCare.ui.models.E2EViewModel;
import com.ixvoza.mCare.ui.models.EligibilityViewModel;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.koin.android.compat.ViewModelCompat;

/**
 * Relies on inherited state (resultsContainer, extraContainer, the postal code, address and phone
 * fields, title, errorContainer, scrollView, baseActivity and the trackers), which must be in
 * place before inflateFooter and the observers run.
 */
public class EligibilityCheckFragment extends EligibilityAbstractFragment {

    // fields rendered by android
    protected LinearLayout postalCodeContainer3;

    protected LinearLayout streetContainer;

    protected LinearLayout doorContainer;

    protected LinearLayout apartmentContainer;

    protected LinearLayout successContainer;

    protected MCareTextView postalCodeText;

    protected MCareTextView streetText;

    protected MCareTextView apartmentText;

    protected MCareTextView doorText;

    protected MCareTextView successTitle;

    protected MCareTextView successText;

    protected ImageView successImage;

    protected ImageButton postalCodeButton;

    protected ImageButton streetButton;

    protected ImageButton apartmentButton;

    protected ImageButton doorButton;

    protected MCareLinearLayout actionContainer;

    protected MCareButton primaryButton;

    protected MCareButton secondaryButton;

    /**
     * Assigned in onCreate through Koin's ViewModelCompat, so inflateFooter, which reads the
     * searched parameters from it, depends on onCreate having run first.
     */
    private EligibilityViewModel eligibilityViewModel;

    /**
     * Null until the first eligible-address action reaches startCallMe, which is why the MSISDN
     * dialog callback checks it before use.
     */
    private CallMeViewModel callMeViewModel;

    /**
     * Holds the view lifecycle owner that the call-me observers were last registered with;
     * startCallMe compares it by identity, so a recreated view, which gets a new owner, registers
     * a fresh set.
     */
    private LifecycleOwner callMeObserversOwner;

    /**
     * Combined postal code built in inflateFooter, for example "1000-123" or just "1000". All
     * three result observers read it when they build their analytics maps.
     */
    private String postalCode;

    /**
     * Shared by all four address edit buttons. Tapping any of them finishes the host activity
     * instead of opening an editor inside this screen.
     */
    private View.OnClickListener finishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            baseActivity.finish();
        }
    };

    /**
     * Sends one TRACK_STATE entry. success true gives "... - call me - success" and false gives
     * "... - call me - error"; both the dates and the result observers pass false.
     */
    private void trackCallMeResult(boolean success) {
        final List<Pair<OmnitureEntry.OmnitureKey, String>> omnitureEntries = new TrackingPairList();
        omnitureEntries.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE,
                "offers and extras - tv net voz - eligibility - eligible - call me" + (success ? " - success" : " - error")));

        omnitureTracker.trackByList(getActivity(), Session.getInstance(), omnitureEntries);
    }

    /**
     * Must run before callMeViewModel is used, because it assigns the field and registers the
     * observers that react to the request. ViewModelProviders.of(this) returns the same instance
     * for this fragment on later calls, so observers are added only once per view lifecycle. It
     * needs a created view, since getViewLifecycleOwner throws when there is none.
     */
    private void startCallMe(final String phone, final String address, final String key) {
        // configure runs on every call, before the early return, so each new eligible-address
        // action replaces the phone, address and key even when the observers already exist.
        callMeViewModel = ViewModelProviders.of(this).get(CallMeViewModel.class);
        callMeViewModel.configure(CallMeContextFactory.createFixedService(getScreenName(), address, key), null, phone);
        // Returning here keeps each event from being handled twice. Without it every action would
        // stack another observer on the same LiveData.
        if (callMeObserversOwner == getViewLifecycleOwner()) {
            return;
        }
        callMeObserversOwner = getViewLifecycleOwner();
        // Reacts to a phone number the view model rejects: it opens a dialog prefilled with the
        // current number and passes the user's entry back through submitPhoneNumber.
        callMeViewModel.getInvalidNumberEvent().observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Going to launch overlay for user to fill msisdn for CallMe");
                CallMeMsisdnDialogFragment dialog = new CallMeMsisdnDialogFragment(callMeViewModel.getPhoneNumber(),
                        new StringCallback() {
                            @Override
                            public void onResult(String msisdn) {
                                if (callMeViewModel != null) {
                                    callMeViewModel.submitPhoneNumber(EligibilityCheckFragment.this, msisdn);
                                }
                            }
                        }
                );

                // The tracking screen name goes into the arguments before show, so the dialog has
                // it when it is created.
                Bundle args = new Bundle();
                args.putString("omnitureTrackScreen", "offers and extras - tv net voz - eligibility - eligible - call me");
                dialog.setArguments(args);

                dialog.show(getChildFragmentManager(), "callme_msisdn_dialog_fragment");
            }
        });
        // Asks the user to confirm an immediate call. The button set with setNegativeButton
        // carries the confirm text and resumes the request. The one set with setPositiveButton
        // carries the cancel text and only dismisses the dialog.
        callMeViewModel.getCallMeNowEvent().observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                HashMap<Object, String> dynamicDataMap = new HashMap<>(1);
                dynamicDataMap.put(AnalyticsTracker2.TrackingKey.PAGE_NAME, "TV Net Voz Check Coverage");
                analyticsTracker.trackScreen(
                        analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CALL_ME, dynamicDataMap), EligibilityCheckFragment.this);
                MCareDialog.MCareDialogBuilder dialogBuilder = new MCareDialog.MCareDialogBuilder(getActivity())
                        .setScreenName(getScreenName())
                        .setTitle(getText("texts.callme.confirmation.dialog.title"))
                        .setMessage(getText("texts.callme.confirmation.dialog.message"))
                        .setCancelable(true);
                dialogBuilder.setNegativeButton(getText("texts.inapp.confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        HashMap<Object, String> clickEventDynamicData = new HashMap<>(1);
                        clickEventDynamicData.put(AnalyticsTracker2.TrackingKey.EVENT_CATEGORY, "TV Net Voz Check Coverage");
                        analyticsTracker.trackClick(
                                analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME_CONFIRM, clickEventDynamicData), EligibilityCheckFragment.this);

                        dialog.dismiss();
                        // The request continues only from this confirm path; cancelling leaves the
                        // call-me request paused in the view model.
                        callMeViewModel.resumeRequest(EligibilityCheckFragment.this);
                    }
                })
                        .setPositiveButton(getText("texts.inapp.cancel"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<Object, String> clickEventDynamicData = new HashMap<>(1);
                                clickEventDynamicData.put(AnalyticsTracker2.TrackingKey.EVENT_CATEGORY, "TV Net Voz Check Coverage");
                                analyticsTracker.trackClick(
                                        analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME_CANCEL, clickEventDynamicData), EligibilityCheckFragment.this);

                                dialog.dismiss();
                            }
                        });

                dialogBuilder.create().show();
            }
        });

        // Shows progress while the request runs; the selection, dates and result observers each
        // call hideLoading when an outcome arrives.
        callMeViewModel.getRequestingEvent().observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                // show progress indicator
                showLoading();
            }
        });

        // Success path. It tracks success, navigates to the eligibility final destination, and
        // then pops back through CallMeSchedulingMenuFragment with the inclusive flag, so a
        // scheduling screen opened earlier is removed as well.
        callMeViewModel.getSelectionEvent().observe(getViewLifecycleOwner(), new Observer<Pair<DayTimestamps, TextValuePair>>() {
            @Override
            public void onChanged(@Nullable Pair<DayTimestamps, TextValuePair> dayTimestampsTextValuePair) {
                hideLoading();
                // tracking
                trackCallMeResult(true);
                HashMap<Object, String> screenDynamicData = new HashMap<>(1);
                screenDynamicData.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, "TV Net Voz Check Coverage");
                analyticsTracker.trackScreen(
                        analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CALL_ME_CONFIRMATION_SUCCESS, screenDynamicData), EligibilityCheckFragment.this);

                // reset to eligibility
                Link.fromLinkDescriptor(LinkDestination.ELIGIBILITY_FINAL).navigateFragment(EligibilityCheckFragment.this);
                // actual ui to interact with the user
                popTo(CallMeSchedulingMenuFragment.class, true);
            }
        });
        // A call is not possible right now, so this is tracked as an error and a scheduling screen
        // is opened with the offered days (first of the pair). The pair's second, string value is
        // not used.
        callMeViewModel.getDatesEvent().observe(getViewLifecycleOwner(), new Observer<Pair<ArrayList<DayTimestamps>, String>>() {
            @Override
            public void onChanged(@Nullable Pair<ArrayList<DayTimestamps>, String> arrayListStringPair) {
                hideLoading();
                trackCallMeResult(false);

                // A null pair only hides loading and tracks; no scheduling screen is shown.
                if (arrayListStringPair != null) {
                    // message ignored for now
                    AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Now is not a possible call time! Going to launch a CallMe Scheduling Fragment");
                    CallMeSchedulingMenuFragment fragment = CallMeSchedulingMenuFragment.newInstance(callMeViewModel.getProductHelper(), callMeViewModel.getPhoneNumber(), arrayListStringPair.first);
                    // The tracking screen name is added to the new fragment's arguments after
                    // newInstance and before showFragment.
                    fragment.getArguments().putString("omnitureTrackScreen", "offers and extras - tv net voz - eligibility - eligible - call me - scheduling");

                    showFragment(fragment);
                }
            }
        });

        // Failure path. A non-null result opens the shared error screen, titled with this screen's
        // current title, showing the result message, with a button that goes back to the
        // eligibility home.
        callMeViewModel.getResultEvent().observe(getViewLifecycleOwner(), new Observer<CallMeViewModel.CallMeResult>() {
            @Override
            public void onChanged(@Nullable CallMeViewModel.CallMeResult result) {
                hideLoading();
                trackCallMeResult(false);

                if (result != null) {
                    UiMessageHelper.showErrorDialogActivityWithDefaultBg(baseActivity,
                            title.getText().toString(),
                            AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CALL_ME_CONFIRMATION_ERROR.getValue(),
                            result.getMessage(), null,
                            getText("texts.inapp.status.returnto.eligibility"),
                            AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME_CONFIRMATION_ERROR_GO_BACK.getValue(),
                            OperationEndMenuFragment.OperationEndAction.GO_TO_ELIGIBILITY_HOME,
                            EligibilityCheckFragment.class,
                            null,
                            "TV Net Voz Check Coverage"
                    );
                }
            }
        });

    }


    /**
     * Builds the address summary and result area. It fills the inherited form fields from the view
     * model's searched parameters, hides the result panels and starts the loading indicator that
     * the result observers later hide.
     */
    @Override
    protected void inflateFooter(LayoutInflater layoutInflater, RecyclerScrollView recyclerScrollView, @Nullable
            Bundle savedInstanceState) {
        // The superclass runs first; the inflation below adds this screen's layout to
        // resultsContainer and reads the inherited fields.
        super.inflateFooter(layoutInflater, recyclerScrollView, savedInstanceState);

        // -- start init fields
        resultsContainer = (LinearLayout) layoutInflater.inflate(R.layout.fragment_eligibility_check, resultsContainer, true);

        // The door text and door button are looked up from extraContainer rather than
        // doorContainer. findViewById searches all descendants, so they are still found as long as
        // the ids stay unique in that subtree.
        extraContainer = (LinearLayout) resultsContainer.findViewById(R.id.fragment_eligibility_check_your_address_container);
        postalCodeContainer3 = (LinearLayout) extraContainer.findViewById(R.id.fragment_eligibility_check_your_address_postal_code_container);
        streetContainer = (LinearLayout) extraContainer.findViewById(R.id.fragment_eligibility_check_your_address_street_container);
        doorContainer = (LinearLayout) extraContainer.findViewById(R.id.fragment_eligibility_check_your_address_door_container);
        apartmentContainer = (LinearLayout) extraContainer.findViewById(R.id.fragment_eligibility_check_your_address_apartment_container);
        successContainer = (LinearLayout) resultsContainer.findViewById(R.id.fragment_eligibility_check_success_container);

        postalCodeText = (MCareTextView) postalCodeContainer3.findViewById(R.id.fragment_eligibility_check_your_address_postal_code_text);
        streetText = (MCareTextView) streetContainer.findViewById(R.id.fragment_eligibility_check_your_address_street_text);
        doorText = (MCareTextView) extraContainer.findViewById(R.id.fragment_eligibility_check_your_address_door_text);
        apartmentText = (MCareTextView) apartmentContainer.findViewById(R.id.fragment_eligibility_check_your_address_apartment_text);

        successTitle = (MCareTextView) successContainer.findViewById(R.id.fragment_eligibility_check_success_title);
        successText = (MCareTextView) successContainer.findViewById(R.id.fragment_eligibility_check_success_text);
        successImage = (ImageView) successContainer.findViewById(R.id.fragment_eligibility_check_success_image);

        postalCodeButton = (ImageButton) postalCodeContainer3.findViewById(R.id.fragment_eligibility_check_your_address_postal_code_button);
        streetButton = (ImageButton) streetContainer.findViewById(R.id.fragment_eligibility_check_your_address_street_button);
        doorButton = (ImageButton) extraContainer.findViewById(R.id.fragment_eligibility_check_your_address_door_button);
        apartmentButton = (ImageButton) apartmentContainer.findViewById(R.id.fragment_eligibility_check_your_address_apartment_button);

        actionContainer = (MCareLinearLayout) resultsContainer.findViewById(R.id.fragment_eligibility_check_action_container);
        primaryButton = (MCareButton) resultsContainer.findViewById(R.id.fragment_eligibility_check_button);
        secondaryButton = (MCareButton) resultsContainer.findViewById(R.id.fragment_eligibility_check_secondary_button);

        // Null postal code parts become empty strings so that the concatenation and
        // SpannableString below never receive null.
        postalCode4 = eligibilityViewModel.getSearchedParameters().getPostalCode4();
        postalCode4 = postalCode4 == null ? "" : postalCode4;
        postalCode3 = eligibilityViewModel.getSearchedParameters().getPostalCode3();
        postalCode3 = postalCode3 == null ? "" : postalCode3;
        address = eligibilityViewModel.getSearchedParameters().getAddress();
        String door = eligibilityViewModel.getSearchedParameters().getDoor();
        String apartment = eligibilityViewModel.getSearchedParameters().getApartment();

        // The inherited phone field is cleared when no phone number is present, so no stale text
        // remains.
        if (!StringUtils.isEmpty(phoneNumber)) {
            phoneNumberField.setText(phoneNumber);
        } else {
            phoneNumberField.setText("");
        }

        // Worked example: postalCode4 "1000" and postalCode3 "123" give "1000-123". With an empty
        // postalCode3 the value stays "1000" and postalCode3Field is left as it was. This combined
        // value is also what the analytics maps report.
        postalCode = postalCode4;
        postalCode4Field.setText(postalCode);
        if (!StringUtils.isEmpty(postalCode3)) {
            postalCode += "-" + postalCode3;
            postalCode3Field.setText(postalCode3);
        }
        // The underline spans the whole string: "1000-123" gets a span from 0 to 8. The address,
        // door and apartment rows use the same pattern.
        SpannableString content = new SpannableString(postalCode);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        postalCodeText.setText(content);

        // Each optional row (street, door, apartment) is shown only when its value is non-empty
        // and hidden with GONE otherwise. Only the street also writes the inherited addressField.
        if (!StringUtils.isEmpty(address)) {
            content = new SpannableString(address);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            streetText.setText(content);
            streetContainer.setVisibility(View.VISIBLE);
            addressField.setText(address);
        } else {
            streetContainer.setVisibility(View.GONE);
            addressField.setText("");
        }

        if (!StringUtils.isEmpty(door)) {
            content = new SpannableString(door);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            doorText.setText(content);
            doorContainer.setVisibility(View.VISIBLE);
        } else {
            doorContainer.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(apartment)) {
            content = new SpannableString(apartment);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            apartmentText.setText(content);
            apartmentContainer.setVisibility(View.VISIBLE);
        } else {
            apartmentContainer.setVisibility(View.GONE);
        }

        // Both panels stay hidden until an eligible or not-eligible event arrives.
        successContainer.setVisibility(View.GONE);
        actionContainer.setVisibility(View.GONE);

        // we want to display the loading with fake ON click
        if (baseActivity instanceof ClickDelegate) {
            ((ClickDelegate) baseActivity).onPrimaryClick();
        }
        // --- stop init fields

        // setup basic click listeners
        postalCodeButton.setOnClickListener(finishClickListener);
        // Street, door and apartment use the same finish listener as the postal code button above.
        streetButton.setOnClickListener(finishClickListener);
        doorButton.setOnClickListener(finishClickListener);
        apartmentButton.setOnClickListener(finishClickListener);

        // The header title comes from the session menu entry whose title matches the
        // eligibility-check label; if none matches, the title is left unchanged.
        Menu menu = Session.getInstance().findMenuByTitle(LinkDestination.ELIGIBILITY_CHECK_ELIGIBILITY.getLabel());
        if (menu != null) {
            title.setText(getText(menu.getTitleKey()));
        }

        // Keeps the soft keyboard hidden, because this screen only displays the already searched
        // values.
        baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Loads the searched parameters from the host activity's intent extras, which inflateFooter
     * reads afterwards.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eligibilityViewModel = ViewModelCompat.getViewModel(this, EligibilityViewModel.class);
        eligibilityViewModel.loadSearchedParameters(getActivity().getIntent().getExtras());
    }

    /**
     * All four observers are bound to the view lifecycle owner, so they are removed when the view
     * is destroyed.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Eligible outcome. onSecondaryClick ends the loading that onPrimaryClick started in
        // inflateFooter. A null result from consume leaves the card unchanged, but tracking still
        // runs with a null eligibility level.
        eligibilityViewModel.getEligibleInfoLiveData().observe(getViewLifecycleOwner(), new Observer<SingleEvent<EligibilityViewModel.EligibleInfo>>() {
            @Override
            public void onChanged(SingleEvent<EligibilityViewModel.EligibleInfo> eligibleInfoSingleEvent) {
                // hide loading
                if (baseActivity instanceof ClickDelegate) {
                    ((ClickDelegate) baseActivity).onSecondaryClick();
                }

                EligibilityViewModel.EligibleInfo info = eligibleInfoSingleEvent.consume();

                if (info != null) {
                    successImage.setImageResource(R.drawable.ic_smiley_face_white);
                    successTitle.setText(info.getTitle());
                    successText.setText(info.getMessage());
                    successContainer.setVisibility(View.VISIBLE);
                    primaryButton.setTranslatedText(info.getActionTextKey());
                    actionContainer.setVisibility(View.VISIBLE);
                    // The secondary button appears only when the session customer type equals
                    // "Business" and the user is the owner. Otherwise it is hidden.
                    if (Objects.equals(Session.getInstance().getCustomerType(), "Business") && Session.getInstance().isOwner()) {
                        secondaryButton.setVisibility(View.VISIBLE);
                    } else {
                        secondaryButton.setVisibility(View.GONE);
                    }

                    // Tapping the primary button calls postPendingResult; the resulting action
                    // arrives through the getResult observer at the end of onViewCreated.
                    primaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (eligibilityViewModel != null) {
                                eligibilityViewModel.postPendingResult();
                            }
                        }
                    });

                    // Opens the mobile site at the URL of the view model's E2E subscription action
                    // and passes that action's extras along with it.
                    secondaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            analyticsTracker.trackClickOnly(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_ENTERPRISE_OFFICE_OFFERS));
                            Bundle extras = eligibilityViewModel.getE2ESubscriptionAction().getExtras();
                            String url = eligibilityViewModel.getE2ESubscriptionAction().getUrl();
                            Link.fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE, url).navigateFragmentWithBundle(EligibilityCheckFragment.this, extras);
                        }
                    });
                }

                // omniture tracking
                setTrackingData(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE,
                        "offers and extras - tv net voz - eligibility - eligible"));
                // Tracking runs after setTrackingData, so the page state sent is the eligible
                // state set just above.
                trackPageState();

                // scroll the container to the latest view
                scrollView.scrollToPosition(scrollView.getChildCount() - 1);
                // analytics tracking
                analyticsTracker.trackScreenOnly(analyticsTracker.createScreenContextWithData(
                        AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CHECK_COVERAGE_ELIGIBILITY_SUCCESS, new HashMap<Object, String>(2) {{
                            // The eligibility code is read from info, which is final within
                            // onChanged, so the anonymous map initializer can capture it.
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_ELIGIBILITY_LEVEL, info != null ? info.getEligibilityCode() : null);
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_POSTAL_CODE, postalCode);
                        }}
                ));
            }
        });

        // Not-eligible outcome: same flow as the eligible case, but with the exclamation icon and
        // the action buttons hidden. The analytics screen event is the same eligibility-success
        // value.
        eligibilityViewModel.getNotEligibleInfoLiveData().observe(getViewLifecycleOwner(), new Observer<SingleEvent<EligibilityViewModel.NotEligibleInfo>>() {
            @Override
            public void onChanged(SingleEvent<EligibilityViewModel.NotEligibleInfo> infoSingleEvent) {
                // hide loading
                if (baseActivity instanceof ClickDelegate) {
                    ((ClickDelegate) baseActivity).onSecondaryClick();
                }

                // As above, a null consume result skips the card update but not the tracking.
                EligibilityViewModel.NotEligibleInfo info = infoSingleEvent.consume();

                if (info != null) {
                    successImage.setImageResource(R.drawable.ic_exclamation_mark_circular_white);
                    successTitle.setText(info.getTitle());
                    successText.setText(info.getMessage());
                    successContainer.setVisibility(View.VISIBLE);
                    actionContainer.setVisibility(View.GONE);
                }

                // omniture tracking
                setTrackingData(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE,
                        "offers and extras - tv net voz - eligibility - not eligible"));
                trackPageState();

                // scroll the container to the latest view
                scrollView.scrollToPosition(scrollView.getChildCount() - 1);
                // analytics tracking
                analyticsTracker.trackScreenOnly(analyticsTracker.createScreenContextWithData(
                        AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CHECK_COVERAGE_ELIGIBILITY_SUCCESS, new HashMap<Object, String>(2) {{
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_ELIGIBILITY_LEVEL, info != null ? info.getEligibilityCode() : null);
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_POSTAL_CODE, postalCode);
                        }}
                ));
            }
        });

        // Error outcome. It hides loading, shows the inherited error container with the message
        // and tracks the error state. Unlike the other two outcomes, it does not scroll.
        eligibilityViewModel.getEligibilityErrorLiveData().observe(getViewLifecycleOwner(), new Observer<SingleEvent<EligibilityViewModel.EligibilityError>>() {
            @Override
            public void onChanged(SingleEvent<EligibilityViewModel.EligibilityError> errorSingleEvent) {
                // hide loading
                if (baseActivity instanceof ClickDelegate) {
                    ((ClickDelegate) baseActivity).onSecondaryClick();
                }

                EligibilityViewModel.EligibilityError error = errorSingleEvent.consume();

                if (error != null) {
                    errorContainer.setVisibility(View.VISIBLE);
                    errorText.setText(error.getMessage());
                }

                // omniture tracking
                setTrackingData(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE,
                        "offers and extras - tv net voz - eligibility - error"));
                trackPageState();
                // analytics tracking
                analyticsTracker.trackScreenOnly(analyticsTracker.createScreenContextWithData(
                        AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CHECK_COVERAGE_ELIGIBILITY_ERROR, new HashMap<Object, String>(1) {{
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_POSTAL_CODE, postalCode);
                        }}
                ));
            }
        });

        // Dispatches the action produced by postPendingResult. Any other type, or a null result,
        // matches neither branch and does nothing.
        eligibilityViewModel.getResult().observe(getViewLifecycleOwner(), new Observer<SingleEvent<E2EViewModel.E2EResult>>() {
            @Override
            public void onChanged(SingleEvent<E2EViewModel.E2EResult> resultSingleEvent) {
                E2EViewModel.E2EResult result = resultSingleEvent.consume();
                if (result instanceof EligibilityViewModel.EligibleAddressAction) {
                    // startCallMe must run before callMeNow below, because it assigns
                    // callMeViewModel and registers the observers that handle the request's
                    // events.
                    EligibilityViewModel.EligibleAddressAction action = (EligibilityViewModel.EligibleAddressAction) result;
                    // start call-me
                    startCallMe(action.getPhone(), action.getEligibleAddress(), action.getKey());
                    // basic tracking
                    eventTracker.trackScreenEvent(getScreenName(), "call me");
                    analyticsTracker.trackClick(
                            analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME, new HashMap<Object, String>(1) {{
                                put(AnalyticsTracker2.DynamicKey.EVENT_CATEGORY, "TV Net Voz Check Coverage");
                            }}), EligibilityCheckFragment.this);
                    // actually requesting
                    callMeViewModel.callMeNow(EligibilityCheckFragment.this);
                } else if (result instanceof E2EViewModel.E2ESubscriptionAction) {
                    // Sends the user to the mobile site with the action's URL and extras after
                    // tracking the redirect click.
                    E2EViewModel.E2ESubscriptionAction action = (E2EViewModel.E2ESubscriptionAction) result;
                    analyticsTracker.trackClickOnly(
                            analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_TV_NET_VOZ_REDIRECT_DETAILS, new HashMap<Object, String>(1) {{
                                        put(AnalyticsTracker2.DynamicKey.EVENT_CATEGORY, "TV Net Voz Check Coverage");
                                    }}
                            ));
                    Link.fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE, action.getUrl()).navigateFragmentWithBundle(EligibilityCheckFragment.this, action.getExtras());
                }
            }
        });
    }

}
