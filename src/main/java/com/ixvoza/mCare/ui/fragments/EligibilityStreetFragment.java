/*
 * Runs the street step of an eligibility search: it lists the streets matching the entered postal
 * code and address, and moves to the door search when one is picked. inflateFooter fills the
 * inherited fields from the inherited search state and builds the views. It also registers a
 * listener on the shared TaskGroup.ELIGIBILITY_GROUP so that added StreetListByPostalCodeRequest
 * tasks report to addressSearchCallback; onDestroyView removes that listener. A search click
 * copies the fields into the inherited state and submits a new request. The callback then rebuilds
 * the street rows or shows an error. Picking a street submits a DoorListByStreetRequest to the
 * same group and navigates with a bundle describing that street.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.model.StreetAddress;
import com.ixvoza.mCare.model.requests.DoorListByStreetRequest;
import com.ixvoza.mCare.model.requests.StreetListByPostalCodeRequest;
import com.ixvoza.mCare.model.responses.AddressesResponse2;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.EligibilityStreetListItem;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the result of a street search: a label with the searched address, a button to edit it
 * and the list of matching streets.
 * <p/>
 * {@link #errorContainer} is only displayed when the search fails or finds no street.
 */
public class EligibilityStreetFragment extends EligibilityAbstractFragment {

    /**
     * One-shot flag shared by all instances: when true, the next inflateFooter applies the
     * slide-from-left transition and resets it to false, so the animation plays once per setting.
     */
    public static boolean slideAnimationPending = false;

    protected LinearLayout eligibilityYourAddressContainer;
    protected LinearLayout streetContainer;
    protected LinearLayout responseContainer;

    protected MCareTextView postalCodeText;
    protected ImageButton postalCodeButton;

    /**
     * Builds one row view per address and wires each row's selection to addressSelectedListener.
     */
    protected EligibilityStreetListItem addressAdapter;

    /**
     * Starts empty in inflateFooter and is replaced by the list from each successful search.
     */
    protected List<StreetAddress> addresses;

    /**
     * First calls onSecondaryClick on a ClickDelegate host, closing the state that onPrimaryClick
     * opened on search or resume. There are three outcomes: rows for a successful non-empty
     * result, a geocode message for an empty list, or a default error.
     */
    private TaskFuture.OnCompletedListener<AddressesResponse2> addressSearchCallback = new TaskFuture.OnCompletedListener<AddressesResponse2>() {
        @Override
        public void onTaskCompleted(TaskFuture<AddressesResponse2> task, AddressesResponse2 result) {
            if (baseActivity instanceof ClickDelegate)
                ((ClickDelegate) baseActivity).onSecondaryClick();

            if (result != null && result.getStatusCodeEnum().isSuccess() && !ListUtils.isEmpty(result.getAddresses())) {
                String postalCodeTextView = postalCodeText.getText().toString();
                // The label is rewritten only if it lacks either postal code part; for example,
                // the label "1000-001" with postalCode4 "1000" and postalCode3 "001" contains both
                // parts and is kept.
                if (!postalCodeTextView.contains(postalCode4) || !postalCodeTextView.contains(postalCode3)) {
                    updateAddressText();
                }
                addresses = result.getAddresses();

                // Rows from the previous search are removed before rebuilding; null entries are
                // skipped, so there can be fewer rows than addresses.
                responseContainer.removeAllViews();
                View view;
                for (StreetAddress address : addresses) {
                    if (address != null) {
                        view = addressAdapter.buildView(responseContainer, address, addressSelectedListener);
                        responseContainer.addView(view);
                    }
                }
            } else if (result != null && ListUtils.isEmpty(result.getAddresses())) {
                // Reached for any non-null result whose address list is empty, whatever its status
                // code; a null result, or a failing status with addresses, falls through to the
                // default error below.
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(getText("eligibility.advanced.search.map.geocode.failed"));
            } else {
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(getText("texts.error.getliststreetbypostalcode.default"));
            }
        }
    };

    /**
     * Matches added tasks by a tag equal to the StreetListByPostalCodeRequest class, so a street
     * search added to the group from other code still reports to addressSearchCallback; the
     * unchecked cast relies on that tag.
     */
    private TaskGroup.OnTaskAddedListener serviceResultListener = new TaskGroup.OnTaskAddedListener() {
        @Override
        public void onTaskAdded(TaskGroup group, TaskFuture task) {
            if (task.getTag() != null && task.getTag() instanceof Class && ((Class) task.getTag()).equals(StreetListByPostalCodeRequest.class)) {
                ((TaskFuture<AddressesResponse2>) task).setOnCompletedListener(addressSearchCallback);
            }
        }
    };

    // Click on address in responseContainer
    // Grab postalCode4, postalCode3, address to Bundle parameters to giver next type of search
    private EligibilityStreetListItem.OnStreetSelectListener addressSelectedListener
            = new EligibilityStreetListItem.OnStreetSelectListener() {
        @Override
        public void onSelected(StreetAddress address) {
            analyticsTracker.trackClickOnly(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_SELECT_AT_CHECK_COVERAGE_ELIGIBILITY, new HashMap<Object, String>(1) {{
                put(AnalyticsTracker2.TrackingKey.CONTEXT_ADDRESS_COMPONENT, "street");
            }}));

            // The next screen receives the street and postal codes from the selected address, not
            // from the fields; "address" is the street type and description joined with no
            // separator.
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumberField.getText().toString());
            bundle.putString("address", address.getStreetType() + address.getStreetDesc());
            bundle.putString("postalCode4", address.getPostalCode());
            bundle.putString("postalCode3", address.getPostalCodeExtension());
            bundle.putString("city", address.getMunicipality());
            bundle.putString("streetId", address.getStreetId());


            // Request the doors of the selected street
            DoorListByStreetRequest request = new DoorListByStreetRequest(EligibilityStreetFragment.this);
            // Submitted to the shared group before navigating, so the door request is already in
            // ELIGIBILITY_GROUP when the door search screen opens.
            request.setStreetID(address.getStreetId());
            TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.ELIGIBILITY_GROUP);

            // Navigate to "door" search
            Link.fromLinkDescriptor(LinkDestination.ELIGIBILITY_DOOR_SEARCH).navigateFragmentWithBundle(EligibilityStreetFragment.this, bundle);
        }
    };

    /**
     * Joins the inherited postal code parts, fills both code fields and shows the result
     * underlined: "1000" and "001" give "1000-001", while "1000" with an empty extension gives
     * "1000".
     */
    private void updateAddressText() {
        String text = postalCode4;
        postalCode4Field.setText(text);
        if (!StringUtils.isNullOrEmpty(postalCode3)) {
            text += "-" + postalCode3;
            postalCode3Field.setText(postalCode3);
        }
        // A null or empty combined text clears the label instead of underlining nothing.
        if (!StringUtils.isNullOrEmpty(text)) {
            SpannableString spanString = new SpannableString(text);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            postalCodeText.setText(spanString);
        } else {
            postalCodeText.setText("");
        }
    }

    @Override
    protected void inflateFooter(LayoutInflater inflater, RecyclerScrollView widget, @Nullable Bundle savedInstanceState) {
        super.inflateFooter(inflater, widget, savedInstanceState);

        setTrackingData(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - tv net voz - eligibility - street"));

        trackPageState();

        Session session = Session.getInstance();

        // With attachToRoot true, inflate returns the root it was given, so resultsContainer still
        // refers to the same container, which now also holds the street layout.
        resultsContainer = (LinearLayout) inflater.inflate(R.layout.fragment_eligibility_street, resultsContainer, true);

        extraContainer = (LinearLayout) resultsContainer.findViewById(R.id.fragment_eligibility_street_your_address_container);
        eligibilityYourAddressContainer = (LinearLayout) extraContainer.findViewById(R.id.fragment_eligibility_street_your_address_postal_code_container);
        streetContainer = (LinearLayout) extraContainer.findViewById(R.id.fragment_eligibility_street_your_address_street_container);
        responseContainer = (LinearLayout) resultsContainer.findViewById(R.id.fragment_eligibility_street_response_container);

        postalCodeText = (MCareTextView) eligibilityYourAddressContainer.findViewById(R.id.fragment_eligibility_street_your_address_postal_code_text);
        MCareTextView streetText = (MCareTextView) streetContainer.findViewById(R.id.fragment_eligibility_street_your_address_street_text);

        postalCodeButton = (ImageButton) eligibilityYourAddressContainer.findViewById(R.id.fragment_eligibility_street_your_address_postal_code_button);
        ImageButton streetButton = (ImageButton) streetContainer.findViewById(R.id.fragment_eligibility_street_your_address_street_button);

        // Inherited state is copied into the fields, with null or empty values shown as an empty
        // field.
        if (!StringUtils.isNullOrEmpty(phoneNumber)) {
            phoneNumberField.setText(phoneNumber);
        } else {
            phoneNumberField.setText("");
        }
        updateAddressText();
        if (!StringUtils.isNullOrEmpty(address)) {
            addressField.setText(address);
        } else {
            addressField.setText("");
        }

        searchButton.setOnClickListener(searchClickListener2);

        addressAdapter = new EligibilityStreetListItem(getContext(), inflater, TaskGroup.ELIGIBILITY_GROUP, getScreenName());
        addresses = new ArrayList<>();

        // The transition is applied at most once per setting of the flag, because the flag is
        // cleared right after use.
        if (slideAnimationPending) {
            baseActivity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            slideAnimationPending = false;
        }

        postalCodeButton.setOnClickListener(editAddressClickListener);

        // onDestroyView sets this back to null, so the group stops calling into this fragment once
        // its views are gone.
        TaskGroup.ELIGIBILITY_GROUP.setOnTaskAddedListener(serviceResultListener);

        // The title is overridden only when a menu entry matches the street-search label;
        // otherwise it keeps its current text.
        Menu menu = session.findMenuByTitle(LinkDestination.ELIGIBILITY_STREET_SEARCH.getLabel());
        if (menu != null) {
            title.setText(getText(menu.getTitleKey()));
        }

        // Keeps the soft keyboard hidden when this screen's window gets focus.
        baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CHECK_COVERAGE_ELIGIBILITY_STREET), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a street search binding is still in the group, the host gets the same onPrimaryClick
        // that a search click sends, and the completion callback later answers it with
        // onSecondaryClick.
        if (TaskGroup.ELIGIBILITY_GROUP.getFirstBinding(StreetListByPostalCodeRequest.class) != null && baseActivity instanceof ClickDelegate) {
            ((ClickDelegate) baseActivity).onPrimaryClick();
        }
    }

    @Override
    public void onDestroyView() {
        // The group listener is cleared before the superclass tears down the view, so no task can
        // reach addressSearchCallback with views that are gone.
        TaskGroup.ELIGIBILITY_GROUP.setOnTaskAddedListener(null);
        super.onDestroyView();
    }


    /**
     * After clicking on {@link #searchButton} read the input fields and request the list of streets
     * with a {@link StreetListByPostalCodeRequest} sent inside {@link TaskGroup#ELIGIBILITY_GROUP}.
     */
    private View.OnClickListener searchClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addressField.clearFocus();
            baseActivity.hideKeyboard();

            // Hides any error from the previous search while the new one runs; the callback shows
            // it again if this search fails.
            errorContainer.setVisibility(View.GONE);

            if (baseActivity instanceof ClickDelegate)
                ((ClickDelegate) baseActivity).onPrimaryClick();

            // The fields are copied into the inherited state so that updateAddressText and the
            // label check in the callback compare against this search.
            phoneNumber = phoneNumberField.getText().toString();
            postalCode4 = postalCode4Field.getText().toString();
            postalCode3 = postalCode3Field.getText().toString();
            address = addressField.getText().toString();

            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("address", address);
            bundle.putString("postalCode4", postalCode4);
            bundle.putString("postalCode3", postalCode3);

            StreetListByPostalCodeRequest request = new StreetListByPostalCodeRequest(EligibilityStreetFragment.this);
            request.setPostalCode(postalCode4);
            // The extension and the address description are sent only when non-empty; the postal
            // code is always set.
            if (!StringUtils.isNullOrEmpty(postalCode3)) {
                request.setPostalCodeExtension(postalCode3);
            }
            if (!StringUtils.isNullOrEmpty(address)) {
                request.setAddressDesc(address);
            }

            TaskFuture<AddressesResponse2> task = TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.ELIGIBILITY_GROUP);
            // The callback is attached directly to the returned task, not only through the group
            // listener.
            task.setOnCompletedListener(addressSearchCallback);
        }
    };

    /**
     * Tracks the edit click and then closes the host activity instead of navigating within it.
     */
    private View.OnClickListener editAddressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            analyticsTracker.trackClickOnly(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_EDIT_AT_CHECK_COVERAGE_ELIGIBILITY, new HashMap<Object, String>(1) {{
                put(AnalyticsTracker2.TrackingKey.CONTEXT_ADDRESS_COMPONENT, "street");
            }}));
            baseActivity.finish();
        }
    };
}
