/*
 * Implements the door-selection step of an eligibility (coverage) check. inflateFooter shows the
 * postal code and street chosen earlier as read-only underlined text, hides manual entry, and
 * hooks a listener into ELIGIBILITY_GROUP so that the door-list request's result reaches
 * eligibilityCallback. A successful response becomes one clickable row per address that has a
 * door. A row click resolves the door's apartments and UA ids from the stored response and opens
 * the floor search with everything collected so far. The listener is removed in onDestroyView, and
 * the edit buttons finish the host activity.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.model.Address2;
import com.ixvoza.mCare.model.EligibilityApartmentLegacy;
import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.model.requests.DoorListByStreetRequest;
import com.ixvoza.mCare.model.responses.BuildingsResponse;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.ui.base.MCareEditText;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.EligibilityDoorListItem;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.helpers.AddressHelper;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EligibilityDoorFragment extends EligibilityAbstractFragment
{
    protected LinearLayout postalCodeContainer4;
    protected LinearLayout streetContainer;
    protected LinearLayout manualEntryContainer;
    protected MCareTextView postalCodeText;
    protected MCareTextView streetText;
    protected ImageButton postalCodeButton;
    protected ImageButton streetButton;
    protected Button checkButton;
    /**
     * Read from the host activity's intent in inflateFooter and forwarded unchanged to the floor
     * search. That intent must carry extras, otherwise getExtras() returns null and the lookup
     * throws.
     */
    private String city = "";
    /**
     * Replaced on each successful door click with the list AddressHelper returns. The cast to
     * ArrayList when bundling relies on that list type.
     */
    private List<EligibilityApartmentLegacy> apartments;
    private List<String> uaIds;
    private EligibilityDoorListItem doorAdapter;

    /**
     * Starts as an empty response and is replaced only on a successful result. Door rows exist
     * only after such a result, so door clicks always read the response that built them.
     */
    private BuildingsResponse eligibilityResponse;

    @Override
    protected void inflateFooter(LayoutInflater inflater, RecyclerScrollView contentContainer,
                                 @Nullable Bundle savedInstanceState)
    {
        super.inflateFooter(inflater, contentContainer, savedInstanceState);
        Session session = Session.getInstance();
        city = getActivity().getIntent().getExtras().getString("city");

        // With attachToRoot true, inflate returns resultsContainer itself. Door rows added later
        // are therefore appended after this layout in the same parent.
        resultsContainer = (LinearLayout) inflater.inflate(R.layout.fragment_eligibility_door, resultsContainer,
                true);

        extraContainer = (LinearLayout) resultsContainer
                                                .findViewById(R.id.fragment_eligibility_door_your_address_container);
        postalCodeContainer4 = (LinearLayout) extraContainer
                                                      .findViewById(R.id.fragment_eligibility_door_your_address_postal_code_container);
        streetContainer = (LinearLayout) extraContainer
                                                 .findViewById(R.id.fragment_eligibility_door_your_address_street_container);
        manualEntryContainer = (LinearLayout) resultsContainer
                                                      .findViewById(R.id.fragment_eligibility_door_manual_apartment_and_door_container);
        postalCodeText = (MCareTextView) postalCodeContainer4
                                                 .findViewById(R.id.fragment_eligibility_door_your_address_postal_code_text);
        streetText = (MCareTextView) streetContainer
                                             .findViewById(R.id.fragment_eligibility_door_your_address_street_text);
        MCareEditText doorEdit = (MCareEditText) manualEntryContainer
                                                         .findViewById(R.id.fragment_eligibility_door_check_eligibility_door_edit);
        MCareEditText apartmentEdit = (MCareEditText) manualEntryContainer
                                                              .findViewById(R.id.fragment_eligibility_door_check_eligibility_apartment_edit);

        postalCodeButton = (ImageButton) postalCodeContainer4
                                                 .findViewById(R.id.fragment_eligibility_door_your_address_postal_code_button);
        streetButton = (ImageButton) streetContainer
                                             .findViewById(R.id.fragment_eligibility_door_your_address_street_button);
        checkButton = (Button) manualEntryContainer
                                       .findViewById(R.id.fragment_eligibility_door_check_eligibility_button);

        // The field is reset to an empty string so that no earlier text remains when there is no
        // phone number.
        if (!StringUtils.isEmpty(phoneNumber))
        {
            phoneNumberField.setText(phoneNumber);
        } else
        {
            phoneNumberField.setText("");
        }

        String postalCode;

        // The displayed code joins the two parts with a dash, for example "1000" and "205" give
        // "1000-205". When postalCode3 is empty, only "1000" is shown and postalCode3Field is left
        // untouched.
        postalCode = postalCode4;
        postalCode4Field.setText(postalCode4);

        if (!StringUtils.isEmpty(postalCode3))
        {
            postalCode += "-" + postalCode3;
            postalCode3Field.setText(postalCode3);
        }

        SpannableString spanPostalCode = new SpannableString(postalCode);
        // Underlines the whole string, from index 0 to its length, with no span flags.
        spanPostalCode.setSpan(new UnderlineSpan(), 0, spanPostalCode.length(), 0);
        postalCodeText.setText(spanPostalCode);

        // Without an address the whole street row is hidden, and addressField is cleared rather
        // than left holding old text.
        if (!StringUtils.isEmpty(address))
        {
            SpannableString spannableStreet = new SpannableString(address);
            spannableStreet.setSpan(new UnderlineSpan(), 0, spannableStreet.length(), 0);
            streetText.setText(spannableStreet);
            streetContainer.setVisibility(View.VISIBLE);
            addressField.setText(address);
        } else
        {
            streetContainer.setVisibility(View.GONE);
            addressField.setText("");
        }

        // Doors are chosen only from the returned list here, so manual apartment and door entry
        // stays hidden.
        checkButton.setVisibility(View.GONE);
        manualEntryContainer.setVisibility(View.GONE);

        // One adapter is created per view and builds every door row.
        doorAdapter = new EligibilityDoorListItem(getContext(), inflater, getScreenName());
        apartments = new ArrayList<>();

        uaIds = new ArrayList<>();

        eligibilityResponse = new BuildingsResponse();

        // The host is notified through onPrimaryClick now and onSecondaryClick when the door-list
        // result arrives. The two calls bracket the request.
        if (baseActivity instanceof ClickDelegate)
        {
            ((ClickDelegate) baseActivity).onPrimaryClick();
        }

        postalCodeButton.setOnClickListener(doorEditClickListener);

        streetButton.setOnClickListener(doorEditClickListener);

        // The interceptor attaches eligibilityCallback to the door-list requests of the
        // eligibility group, those already added (the street screen submits it) and later ones.
        TaskGroup.ELIGIBILITY_GROUP.setOnTaskAddedListener(requestInterceptor);

        // The title is changed only when a menu entry with the door-search label exists.
        Menu menuItem = session.findMenuByTitle(LinkDestination.ELIGIBILITY_DOOR_SEARCH.getLabel());

        if (menuItem != null)
        {
            title.setText(getText(menuItem.getTitleKey()));
        }

        // Keeps the soft keyboard hidden, since this screen has no active text input.
        baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        analyticsTracker.trackScreenOnly(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CHECK_COVERAGE_ELIGIBILITY_DOOR));
    }

    @Override
    public void onDestroyView()
    {
        // Unhooking the listener stops later door-list tasks from calling back into a fragment
        // whose views are gone.
        TaskGroup.ELIGIBILITY_GROUP.setOnTaskAddedListener(null);
        super.onDestroyView();
    }

    private TaskGroup.OnTaskAddedListener requestInterceptor = new TaskGroup.OnTaskAddedListener()
    {
        @Override
        public void onTaskAdded(TaskGroup taskGroup, TaskFuture task)
        {
            // Only tasks tagged with the DoorListByStreetRequest class object get the callback,
            // and other tasks in the group are left alone. The instanceof test alone already
            // rejects a null tag.
            if (task.getTag() != null
                    && task.getTag() instanceof Class
                    && ((Class) task.getTag()).equals(DoorListByStreetRequest.class))
            {
                task.setOnCompletedListener(eligibilityCallback);
            }
        }
    };
    private TaskFuture.OnCompletedListener<BuildingsResponse> eligibilityCallback = new TaskFuture
                                                                                           .OnCompletedListener<BuildingsResponse>()
    {
        @Override
        public void onTaskCompleted(TaskFuture<BuildingsResponse> task, BuildingsResponse result)
        {
            // The host is notified on every completion, successful or not, before the result is
            // checked.
            if (baseActivity instanceof ClickDelegate)
            {
                ((ClickDelegate) baseActivity).onSecondaryClick();
            }
            // A null result, a non-success status, no buildings, or buildings that yield no
            // addresses all show the same error text and add no rows.
            if (result == null
                    || !result.getStatusCodeEnum().isSuccess()
                    || ListUtils.isEmpty(result.getBuildings())
                    || ListUtils.isEmpty(AddressHelper.getAllAddresses(result.getBuildings())))
            {
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(getText("texts.error.getlistdoorbystreet.default"));
            } else
            {
                List<Address2> addresses = AddressHelper.getAllAddresses(result.getBuildings());
                // Kept so that doorSelectListener can look up apartments and UA ids for the door
                // clicked later.
                eligibilityResponse = result;

                setTrackingData(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE,
                        "offers and extras - tv net voz - eligibility - door"));

                trackPageState();

                for (Address2 address : addresses)
                {
                    // Addresses with no door id or door description get no row. The rest are
                    // appended in the order getAllAddresses returns them.
                    if (address == null || address.getDoorID() == null || address.getDoorDescription() == null)
                    {
                        continue;
                    }

                    View doorView = doorAdapter.createView(resultsContainer, address, doorSelectListener);
                    resultsContainer.addView(doorView);
                }
            }
        }
    };

    private EligibilityDoorListItem.OnDoorClickListener doorSelectListener = new
                                                                                     EligibilityDoorListItem
                                                                                             .OnDoorClickListener()
    {
        @Override
        public void onDoorClick(final Address2 address)
        {
            // The extra map is filled in an anonymous HashMap subclass initializer with the single
            // "door" component.
            analyticsTracker.trackClickOnly(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_SELECT_AT_CHECK_COVERAGE_ELIGIBILITY,
                    new HashMap<Object, String>(1)
                    {
                        {
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_ADDRESS_COMPONENT,"door");
                        }
                    }));

            // Apartments are matched by door description, not by door id. An empty match shows the
            // error and stays on this screen.
            apartments = AddressHelper.getUasByDoor(eligibilityResponse.getBuildings(), address.getDoorDescription());
            if (ListUtils.isEmpty(apartments))
            {
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(getText("texts.error.getlistdoorbystreet.default"));
            } else
            {
                uaIds = AddressHelper.getUaidsByDoor(eligibilityResponse.getBuildings(), address
                        .getDoorDescription());

                //open the floor search for the selected door
                Bundle bundle = new Bundle();
                // The phone number is taken from the field's current text.
                // EligibilityDoorFragment.this.address is the street string, because the parameter
                // named address shadows that field.
                bundle.putString("phoneNumber", phoneNumberField.getText().toString());
                bundle.putString("address", EligibilityDoorFragment.this.address);
                bundle.putString("postalCode4", postalCode4);
                bundle.putString("postalCode3", postalCode3);
                bundle.putString("city", city);
                bundle.putString("door", address.getDoorDescription());
                bundle.putString("doorId", address.getDoorID());
                bundle.putString("buildingId", address.getBuildingID());
                bundle.putString("addressId", address.getAddressID());
                // AddressHelper builds both lists as ArrayList instances, as the raw casts require.
                bundle.putParcelableArrayList("apartmentsList", (ArrayList) apartments);
                bundle.putStringArrayList("uaidsList", (ArrayList) uaIds);

                // The floor search receives the door, building and address ids, plus the apartment
                // and UA id lists for that door.
                Link link = Link.fromLinkDescriptor(LinkDestination.ELIGIBILITY_FLOOR_SEARCH);
                link.navigateFragmentWithBundle(EligibilityDoorFragment.this, bundle);
            }
        }
    };
    private View.OnClickListener doorEditClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The edit is recorded by both eventTracker and analyticsTracker before leaving.
            eventTracker.trackScreenEvent(getScreenName(), "edit");

            analyticsTracker.trackClickOnly(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_EDIT_AT_CHECK_COVERAGE_ELIGIBILITY,
                    new HashMap<Object, String>(1)
                    {
                        {
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_ADDRESS_COMPONENT, "door");
                        }
                    }));

            // Editing is done by finishing the host activity. This fragment does not change the
            // postal code or street itself.
            baseActivity.finish();
        }
    };
}
