/*
 * Shows the floor step of an eligibility check. It reads the chosen address from the host
 * activity's intent extras, shows the postal code, street and door, and lists the matching
 * apartments as selectable rows. If the extras carry no apartments, it listens on the shared
 * ELIGIBILITY_GROUP so that a later FixedBuildingAddressRequest result is filtered by door and
 * turned into rows. Picking a row submits a ServiceEligibilityRequest in the same group and opens
 * the eligibility check screen with the collected address. The group listener is set in
 * inflateFooter and cleared in onDestroyView, in both places only when no apartments were passed.
 */
package com.ixvoza.mCare.ui.fragments;

import android.content.Intent;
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
import com.ixvoza.mCare.model.EligibilityApartmentLegacy;
import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.model.requests.FixedBuildingAddressRequest;
import com.ixvoza.mCare.model.requests.ServiceEligibilityRequest;
import com.ixvoza.mCare.model.responses.AddressesUasResponse;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.EligibilityFloorListItem;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EligibilityFloorFragment extends EligibilityAbstractFragment
{

  // Views

  protected LinearLayout postalCodeContainer2;

  protected LinearLayout streetContainer;

  protected LinearLayout doorContainer;


  protected MCareTextView postalCodeText;

  protected MCareTextView streetText;

  protected MCareTextView doorText;


  protected ImageButton postalCodeButton;

  protected ImageButton streetButton;

  protected ImageButton doorButton;

  /**
   * Builds one row view per apartment. It is created in inflateFooter before the group listener is
   * registered, so the completion callback can rely on it.
   */
  private EligibilityFloorListItem floorAdapter;

  /**
   * Holds either the list from the extras or the door-filtered list built by the completion
   * callback, and is kept index-aligned with uaids.
   */
  private List<EligibilityApartmentLegacy> apartments;

  private List<EligibilityApartmentLegacy> addressList;

  private List<String> uaids;


  /**
   * This and the next four values are overwritten from the intent extras and copied into the
   * bundle for the next screen. Bundle.getString gives null for a missing key.
   */
  private String city = "";

  private String door = "";

  private String doorId = "";

  private String buildingId = "";

  private String addressId = "";

  /**
   * Fixed once in inflateFooter and not updated when the callback fills the list. It decides the
   * listener registration, the primary-click call and the listener cleanup.
   */
  private boolean apartmentsEmpty = false;

  private EligibilityFloorListItem.OnFloorSelectListener addressListener = new EligibilityFloorListItem.OnFloorSelectListener()
  {

    @Override
    public void onSelected(EligibilityApartmentLegacy addressItem)
    {
      analyticsTracker.trackClickOnly(analyticsTracker.createClickContextWithData(
        AnalyticsTracker2.ScreenEvent.EVENT_CLICK_SELECT_AT_CHECK_COVERAGE_ELIGIBILITY, new HashMap<Object, String>(1)
        {{
          put(AnalyticsTracker2.TrackingKey.CONTEXT_ADDRESS_COMPONENT, "floor");
        }}
      ));
      final String info = addressItem.getDisplayName();
      final String uaid = addressItem.getUAID();
      // Goes on when the row has a display name or a UAID. Only when both are empty does the error
      // show, and the screen stays.
      if (!StringUtils.isEmpty(info) || !StringUtils.isEmpty(uaid)) {
        Bundle bundle = new Bundle();
        // The phone number is read from the field at the moment of selection, so any edit the user
        // made is what gets sent.
        final String msisdn = phoneNumberField.getText().toString();
        bundle.putString("phoneNumber", msisdn);
        bundle.putString("address", address);
        bundle.putString("postalCode4", postalCode4);
        bundle.putString("postalCode3", postalCode3);
        bundle.putString("city", city);
        bundle.putString("door", door);
        bundle.putString("doorId", doorId);
        bundle.putString("buildingId", buildingId);
        bundle.putString("addressId", addressId);
        bundle.putString("apartment", info);
        bundle.putString("uaid", uaid);

        ServiceEligibilityRequest request = new ServiceEligibilityRequest(EligibilityFloorFragment.this);
        // With an empty UAID the request is left without one and carries just the phone number set
        // below.
        if (!StringUtils.isEmpty(uaid)) {
          request.setUaid(uaid);
        }
        request.setPhoneNumber(msisdn);
        // The request goes into ELIGIBILITY_GROUP before navigation, and its result is not handled
        // in this fragment.
        TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.ELIGIBILITY_GROUP);
        Link.fromLinkDescriptor(LinkDestination.ELIGIBILITY_CHECK_ELIGIBILITY).navigateFragmentWithBundle(EligibilityFloorFragment.this, bundle);
      } else {
        errorContainer.setVisibility(View.VISIBLE);
        errorText.setText(getText("texts.error.getgeoaddresses.default"));
      }
    }

  };

  private TaskGroup.OnTaskAddedListener eligibilityListener = new TaskGroup.OnTaskAddedListener()
  {

    @Override
    public void onTaskAdded(TaskGroup taskGroup, TaskFuture taskFuture)
    {
      /**
       * Add the callback to the fixed building address request to get the UAS list
       */
      if (taskFuture.getTag() != null && taskFuture.getTag() instanceof Class && ((Class<FixedBuildingAddressRequest>) taskFuture.getTag()).equals(FixedBuildingAddressRequest.class))
      {
        taskFuture.setOnCompletedListener(eligibilityCallback);
      }

    }

  };

  private TaskFuture.OnCompletedListener<AddressesUasResponse> eligibilityCallback = new TaskFuture.OnCompletedListener<AddressesUasResponse>()
  {

    @Override
    public void onTaskCompleted(TaskFuture<AddressesUasResponse> taskFuture, final AddressesUasResponse nullableResponse)
    {
      // Runs on every completion, successful or not, before the response is checked.
      if (baseActivity instanceof ClickDelegate)
      {
        ((ClickDelegate) baseActivity).onSecondaryClick();
      }
      // A null response or a non-success status shows the fixed-building error instead of rows.
      if (nullableResponse != null && nullableResponse.getStatusCodeEnum().isSuccess())
      {
        addressList = (nullableResponse.getUas());
        List<EligibilityApartmentLegacy> listApartments = new ArrayList<>();
        List<String> uaids = new ArrayList<>();
        /***
         * We need to compare the address list with the ID/DoorNumber
         */
        for (EligibilityApartmentLegacy apartment : addressList)
        {
          // The door id is checked first, and the door number is the fallback. For example, with
          // doorId empty and door "2A", an apartment whose door is "2a" matches because the
          // comparison ignores case.
          if (!StringUtils.isEmpty(doorId) && doorId.equalsIgnoreCase(apartment.getDoorId()))
          {
            listApartments.add(apartment);
            uaids.add(apartment.getUAID());
          }
          else if (!StringUtils.isEmpty(door) && door.equalsIgnoreCase(apartment.getDoor()))
          {
            listApartments.add(apartment);
            uaids.add(apartment.getUAID());
          }
        }
        // Both fields are replaced with copies. The local uaids shadows the field, which is why
        // the field is qualified with the outer instance.
        apartments = new ArrayList<>(listApartments);
        EligibilityFloorFragment.this.uaids = new ArrayList<>(uaids);
        // Each match adds one entry to both lists, so the sizes are equal here.
        if (apartments.size() == EligibilityFloorFragment.this.uaids.size())
        {
          for (int i = 0; i < apartments.size(); i++)
          {
            EligibilityApartmentLegacy apartment = apartments.get(i);
            // Null entries are skipped, so the row count can be smaller than the list size.
            if (apartment != null)
            {
              View view = (floorAdapter).buildView(resultsContainer, apartment, addressListener);
              resultsContainer.addView(view);
            }
          }
        }
      }
      else
      {
        errorContainer.setVisibility(View.VISIBLE);
        errorText.setText(getText("texts.error.getfixedbuildingaddress.default"));
      }
    }
  };


  /**
   * Tracks the edit click and closes the screen so the address can be edited
   */
  private View.OnClickListener editClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // The same listener serves all three edit buttons and is tracked as the "floor" address
      // component.
      analyticsTracker.trackClickOnly(
        analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_EDIT_AT_CHECK_COVERAGE_ELIGIBILITY, new HashMap<Object, String>(1)
        {{
          put(AnalyticsTracker2.TrackingKey.CONTEXT_ADDRESS_COMPONENT, "floor");
        }})
      );
      baseActivity.finish();
    }
  };


  @Override
  protected void inflateFooter(final LayoutInflater inflater, RecyclerScrollView scroller, @Nullable Bundle savedInstanceState)
  {
    // The inherited resultsContainer, used below as the inflate root, must be set before this
    // point.
    super.inflateFooter(inflater, scroller, savedInstanceState);
    this.setTrackingData(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - tv net voz - eligibility - floor"));
    trackPageState();
    Session session = Session.getInstance();

    // Address values come from the activity's intent extras, not from fragment arguments.
    final Intent intent = getActivity().getIntent();
    Bundle bundle = intent.getExtras();
    city = bundle.getString("city");
    door = bundle.getString("door");
    doorId = bundle.getString("doorId");
    buildingId = bundle.getString("buildingId");
    addressId = bundle.getString("addressId");
    apartments = bundle.getParcelableArrayList("apartmentsList");
    uaids = bundle.getStringArrayList("uaidsList");
    // An empty or missing apartment list selects the wait-for-request path below.
    apartmentsEmpty = ListUtils.isEmpty(apartments);
    // With attachToRoot true, inflate returns the root itself, so resultsContainer still refers to
    // the same view, now holding the floor layout.
    resultsContainer = ((LinearLayout) inflater.inflate(R.layout.fragment_eligibility_floor, resultsContainer, true));
    extraContainer = (LinearLayout) resultsContainer.findViewById(R.id.fragment_eligibility_floor_your_address_container);
    postalCodeContainer2 = (LinearLayout) extraContainer.findViewById(R.id.fragment_eligibility_floor_your_address_postal_code_container);
    streetContainer = (LinearLayout) extraContainer.findViewById(R.id.fragment_eligibility_floor_your_address_street_container);
    doorContainer = (LinearLayout) extraContainer.findViewById(R.id.fragment_eligibility_floor_your_address_door_container);

    postalCodeText = (MCareTextView) postalCodeContainer2.findViewById(R.id.fragment_eligibility_floor_your_address_postal_code_text);
    streetText = (MCareTextView) streetContainer.findViewById(R.id.fragment_eligibility_floor_your_address_street_text);
    doorText = (MCareTextView) extraContainer.findViewById(R.id.fragment_eligibility_floor_your_address_door_text);

    postalCodeButton = (ImageButton) postalCodeContainer2.findViewById(R.id.fragment_eligibility_floor_your_address_postal_code_button);
    streetButton = (ImageButton) streetContainer.findViewById(R.id.fragment_eligibility_floor_your_address_street_button);
    doorButton = (ImageButton) extraContainer.findViewById(R.id.fragment_eligibility_floor_your_address_door_button);


    if (!StringUtils.isEmpty(phoneNumber))
    {
      phoneNumberField.setText(phoneNumber);
    }
    else
    {
      phoneNumberField.setText("");
    }

    // The postal code shows as the 4-digit part plus "-" and the 3-digit part when the latter is
    // present. For example, "1000" and "001" give "1000-001", and "1000" with an empty second part
    // stays "1000".
    String postalCode = this.postalCode4;
    postalCode4Field.setText(postalCode);

    if (!StringUtils.isEmpty(postalCode3))
    {
      postalCode = postalCode + "-" + postalCode3;
      postalCode3Field.setText(postalCode3);
    }

    SpannableString content = new SpannableString(postalCode);
    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    postalCodeText.setText(content);

    // When the address is empty, the street row is hidden and the address field is cleared.
    if (!StringUtils.isEmpty(address))
    {
      content = new SpannableString(address);
      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
      streetText.setText(content);
      streetContainer.setVisibility(View.VISIBLE);
      addressField.setText(address);
    }
    else
    {
      streetContainer.setVisibility(View.GONE);
      addressField.setText("");
    }


    // The door row appears only when a door number was passed.
    if (!StringUtils.isEmpty(door))
    {
      content = new SpannableString(door);
      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
      doorText.setText(content);
      doorContainer.setVisibility(View.VISIBLE);
    }
    else
    {
      doorContainer.setVisibility(View.GONE);
    }

    floorAdapter = new EligibilityFloorListItem(getContext(), inflater, this.getScreenName());

    if (apartmentsEmpty)
    { // Means that it made the first request but didn't add the results, so we add the callback.
      TaskGroup.ELIGIBILITY_GROUP.setOnTaskAddedListener(eligibilityListener);
    }
    else
    {
      // Rows are built only when the two extra lists have the same size. A mismatch shows no rows
      // and no error.
      if (apartments.size() == uaids.size())
      {
        for (int i = 0; i < apartments.size(); i++)
        {
          EligibilityApartmentLegacy apartment = apartments.get(i);
          if (apartment != null)
          {
            View view = (floorAdapter).buildView(resultsContainer, apartment, addressListener);
            resultsContainer.addView(view);
          }
        }
      }
    }

    // Called on the delegate only when no apartments were passed, the same case in which the group
    // listener was set.
    if (apartmentsEmpty)
    {
      if (baseActivity instanceof ClickDelegate)
      {
        ((ClickDelegate) baseActivity).onPrimaryClick();
      }
    }

    postalCodeButton.setOnClickListener(editClickListener);
    streetButton.setOnClickListener(editClickListener);
    doorButton.setOnClickListener(editClickListener);

    // The title is set only if a menu matches the floor-search label. Otherwise it is left as it
    // was.
    Menu m = session.findMenuByTitle(LinkDestination.ELIGIBILITY_FLOOR_SEARCH.getLabel());
    if (m != null)
    {
      title.setText(getText(m.getTitleKey()));
    }

    // The keyboard stays hidden because the screen is chosen by tapping rows, not by typing.
    baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    analyticsTracker.trackScreenOnly(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CHECK_COVERAGE_ELIGIBILITY_FLOOR));
  }

  @Override
  public void onDestroyView()
  {
    // The group is shared and static, so a listener left on it would keep calling into this
    // fragment after its views are gone. It is cleared under the same condition that registered
    // it.
    if (apartmentsEmpty)
    {
      TaskGroup.ELIGIBILITY_GROUP.setOnTaskAddedListener(null);
    }
    super.onDestroyView();
  }


}
