/*
 * Builds the shared coverage-eligibility search form that subclasses reuse. inflateFooter reads
 * earlier phone, postal code and address values from the activity intent extras, inflates the
 * layout into the scroll view, looks up every view through its parent container and wires the
 * buttons and text watchers. The watchers move focus from phone to four-digit code to three-digit
 * extension to address once each field reaches its fixed length. The search listener validates the
 * fields, submits a street list request to the eligibility task group and opens the street search
 * page with the same values. baseActivity is only set at the end of inflateFooter, so every
 * listener relies on that method having run first.
 */
package com.ixvoza.mCare.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.requests.StreetListByPostalCodeRequest;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareEditText;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.StringUtils;

public abstract class EligibilityAbstractFragment extends AbstractMenuFragment {

    protected Context context;
    protected ActivityBase baseActivity;
    protected RecyclerScrollView scrollView;

    protected MCareTextView title;
    protected MCareTextView subtitle;
    protected MCareTextView policyDescription;
    protected MCareTextView errorText;
    protected MCareTextView searchError;

    protected LinearLayout searchFieldsContainer;
    protected LinearLayout shadowContainer;
    protected LinearLayout dataPolicyContainer;
    protected LinearLayout resultsContainer;
    protected LinearLayout phoneNumberContainer;
    protected LinearLayout postalCodeContainer;
    protected LinearLayout addressContainer;
    protected LinearLayout errorContainer;
    protected LinearLayout extraContainer;
    protected ImageButton searchButton;

    protected MCareEditText phoneNumberField;
    protected MCareEditText postalCode4Field;
    protected MCareEditText postalCode3Field;
    protected MCareEditText addressField;
    protected ImageButton editPhoneNumberButton;
    protected ImageButton actualPostalCodeButton;

    /**
     * Search values start empty; inflateFooter refills them from the extras and the search click
     * overwrites them with the field contents.
     */
    protected String phoneNumber = "";
    protected String postalCode4 = "";
    protected String postalCode3 = "";
    protected String address = "";

    @Override
    protected void inflateFooter(LayoutInflater inflater, RecyclerScrollView scrollView, @Nullable Bundle savedInstanceState) {

        Bundle b = getActivity().getIntent().getExtras();
        phoneNumber = b.getString("phoneNumber", "");
        postalCode4 = b.getString("postalCode4", "");
        postalCode3 = b.getString("postalCode3", "");
        // Unlike the three values above, address has no default, so it is null when the extra is
        // absent.
        address = b.getString("address");

        // With attachToRoot true, inflate returns the root it was given, so this field ends up
        // holding the same scroll view that was passed in.
        this.scrollView = (RecyclerScrollView) inflater.inflate(R.layout.fragment_eligibility_abstract, scrollView, true);

        this.scrollView.setDefaultRowBackgroundColor(ContextCompat.getColor(getContext(), R.color.PALETTE_Vodafone_Neutral_EB));

        // Each lookup searches inside the container found just before it, so the views must stay
        // nested this way in the layout or the casts and later calls fail.
        this.searchFieldsContainer = (LinearLayout) this.scrollView.findViewByRowViewId(R.id.fragment_eligibility_search_fields_container);
        this.phoneNumberContainer = (LinearLayout) this.searchFieldsContainer.findViewById(R.id.fragment_eligibility_phone_number_container);
        this.postalCodeContainer = (LinearLayout) this.searchFieldsContainer.findViewById(R.id.fragment_eligibility_postal_code_container);
        this.addressContainer = (LinearLayout) this.searchFieldsContainer.findViewById(R.id.fragment_eligibility_address_container);
        this.shadowContainer = (LinearLayout) this.scrollView.findViewByRowViewId(R.id.fragment_eligibility_shadow_container);
        this.dataPolicyContainer = (LinearLayout) this.shadowContainer.findViewById(R.id.fragment_eligibility_data_policy);
        this.policyDescription = (MCareTextView) this.dataPolicyContainer.findViewById(R.id.fragment_eligibility_data_policy_description);
        this.resultsContainer = (LinearLayout) this.shadowContainer.findViewById(R.id.fragment_eligibility_results_container);
        this.errorContainer = (LinearLayout) this.resultsContainer.findViewById(R.id.fragment_eligibility_error_container);

        this.title = (MCareTextView) this.scrollView.findViewByRowViewId(R.id.fragment_eligibility_title);
        MCareTextView subtitleView = (MCareTextView) this.searchFieldsContainer.findViewById(R.id.fragment_eligibility_subtitle);
        this.errorText = (MCareTextView) this.errorContainer.findViewById(R.id.fragment_eligibility_error_text);
        this.searchError = (MCareTextView) this.searchFieldsContainer.findViewById(R.id.fragment_eligibility_search_error);
        this.phoneNumberField = (MCareEditText) this.phoneNumberContainer.findViewById(R.id.fragment_eligibility_phone_number);
        this.postalCode4Field = (MCareEditText) this.postalCodeContainer.findViewById(R.id.fragment_eligibility_postal_code_4);
        this.postalCode3Field = (MCareEditText) this.postalCodeContainer.findViewById(R.id.fragment_eligibility_postal_code_3);
        this.addressField = (MCareEditText) this.addressContainer.findViewById(R.id.fragment_eligibility_address);
        this.editPhoneNumberButton = (ImageButton) this.phoneNumberContainer.findViewById(R.id.fragment_eligibility_edit_phone_number);
        this.actualPostalCodeButton = (ImageButton) this.postalCodeContainer.findViewById(R.id.fragment_eligibility_actual_postal_code);
        this.searchButton = (ImageButton) this.addressContainer.findViewById(R.id.fragment_eligibility_search);

        this.policyDescription.setTextAsHtml("texts.screen.eligibility.policy.description");
        this.editPhoneNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor and keyboard changes happen only if the phone field accepts focus.
                // The cursor goes to the end of the text, and the soft input mode keeps the
                // keyboard shown.
                if( phoneNumberField.requestFocus() )
                {
                    phoneNumberField.setSelection(phoneNumberField.getText().length());
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(phoneNumberField, InputMethodManager.SHOW_IMPLICIT);
                    baseActivity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        this.actualPostalCodeButton.setOnClickListener(locateMeListener);
        this.searchButton.setOnClickListener(searchClickListener);
        this.phoneNumberField.addTextChangedListener(this.phoneNumberWatcher);
        this.postalCode4Field.addTextChangedListener(this.postalCode4Watcher);
        this.postalCode3Field.addTextChangedListener(this.postalCode3Watcher);

        // The description becomes a link only when this config value exists; otherwise it stays
        // plain text. The value is final so the anonymous listener can capture it.
        final String policyUrl = Session.getInstance().getConfigValue("ELIGIBILITY_POLICY_URL");
        if (policyUrl != null)
            this.policyDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Link.fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE, policyUrl).navigateFragment(EligibilityAbstractFragment.this);
                }
            });

        // These are assigned after the listeners are attached, which works because the listeners
        // read baseActivity only when a click or text change fires.
        this.baseActivity = (ActivityBase) getActivity();
        this.context = getContext();
    }

    /**
     * Also used as the screen name for the event tracking calls in both click listeners.
     */
    @Override
    public String getScreenName() {
        return "eligibility search";
    }

    /**
     * Created when the fragment is constructed, so it already exists when inflateFooter attaches
     * it.
     */
    PhoneNumberWatcher phoneNumberWatcher = new PhoneNumberWatcher() ;

    public class PhoneNumberWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Only a length of exactly 9 hides the error and moves on. For example, eight typed
            // digits show the missing-number message, and the ninth hides it and jumps to the
            // postal code field. An empty field or a tenth digit shows the message again.
            if (editable.length() == 9)
            {
                searchError.setVisibility(View.GONE);
                phoneNumberField.clearFocus();
                if( postalCode4Field.requestFocus() )
                {
                    baseActivity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
            else
            {
                searchError.setText(getText("texts.screen.eligibility.search.feedback.no.phone.number"));
                searchError.setVisibility(View.VISIBLE);
            }
        }
    };


    PostalCode4Watcher postalCode4Watcher = new PostalCode4Watcher() ;

    public class PostalCode4Watcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // At exactly 4 characters, focus jumps to the extension field. Other lengths do
            // nothing and show no error, since this code is validated on search.
            if( editable.length() == 4 )
            {
                postalCode4Field.clearFocus();
                if( postalCode3Field.requestFocus() )
                {
                    baseActivity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        }
    };

    PostalCode3Watcher postalCode3Watcher = new PostalCode3Watcher() ;

    public class PostalCode3Watcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // At exactly 3 characters, focus moves on to the address field. Shorter input is left
            // for the search check to reject.
            if( editable.length() == 3 )
            {
                postalCode3Field.clearFocus();
                if( addressField.requestFocus() )
                {
                    baseActivity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        }
    };

    protected View.OnClickListener locateMeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            eventTracker.trackScreenEvent(getScreenName(), "update location");
            analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_LOCATE_ME_AT_CHECK_COVERAGE_ELIGIBILITY), EligibilityAbstractFragment.this);
            final Intent intent = new Intent(baseActivity, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP finishes any activities above an existing HomeActivity and
            // delivers this intent to that instance instead of creating a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("menu_entry", new MenuEntry(MenuType.PAGE.toString(), LinkDestination.ELIGIBILITY_HOME.getLabel()));
            // The static flag is set before the activity starts so the home fragment can see that
            // a transition was requested.
            EligibilityHomeFragment.transitionPending = true;
            baseActivity.startActivity(intent);
        }
    };

    protected View.OnClickListener searchClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            eventTracker.trackScreenEvent(getScreenName(), "search details");
            analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_SEARCH_AT_CHECK_COVERAGE_ELIGIBILITY), EligibilityAbstractFragment.this);

            baseActivity.hideKeyboard();
            errorContainer.setVisibility(View.GONE);

            // Values are read again at click time, replacing those taken from the intent. Only the
            // address is trimmed, so spaces alone count as no address.
            phoneNumber = phoneNumberField.getText().toString();
            postalCode4 = postalCode4Field.getText().toString();
            postalCode3 = postalCode3Field.getText().toString();
            address = addressField.getText().toString().trim();

            // Traced cases: an extension of "123" is valid with any address. An empty extension
            // with the address "Main" is valid. An extension of "12" fails even with an address,
            // and an empty extension with no address fails too.
            boolean postalCode4Valid = postalCode4.length() == 4;
            boolean addressValid = true;

            // Either a full 3-digit extension or, without any extension, an address is required
            if (postalCode3.length() != 3 && !(address.length() >= 1 && postalCode3.isEmpty()))
            {
                addressValid = false;
            }

            // The four-digit code is checked first, so only one message shows at a time, and the
            // extension/address message appears only after the code is complete.
            if (!postalCode4Valid)
            {
                searchError.setText(getText("texts.screen.eligibility.search.feedback.no.cp4"));
                searchError.setVisibility(View.VISIBLE);
            }
            else if (!addressValid)
            {
                searchError.setText(getText("texts.screen.eligibility.search.feedback.no.cp3.or.address"));
                searchError.setVisibility(View.VISIBLE);
            }
            else
            {
                searchError.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putString("phoneNumber", phoneNumberField.getText().toString());
                bundle.putString("address", address);
                bundle.putString("postalCode4", postalCode4);
                // These keys match the extras that inflateFooter reads, so the next page can
                // rebuild the form from this bundle.
                bundle.putString("postalCode3", postalCode3);

                // Request streets and navigate to the street search page
				final StreetListByPostalCodeRequest streetListByPostalCodeRequest = new StreetListByPostalCodeRequest(EligibilityAbstractFragment.this);
				streetListByPostalCodeRequest.setPostalCode(postalCode4);

				// The extension and the address are each added only when non-empty. A search with
				// a three-digit extension and an address sends both.
				if (!StringUtils.isEmpty(postalCode3))
				{
					streetListByPostalCodeRequest.setPostalCodeExtension(postalCode3);
				}

				if (!StringUtils.isEmpty(address))
				{
					streetListByPostalCodeRequest.setAddressDesc(address);
				}
				// The request goes into the eligibility task group before navigation starts.
				TaskExecutor.getDefault().submitRequestInGroup(streetListByPostalCodeRequest, TaskGroup.ELIGIBILITY_GROUP);

                // The static flag is set before navigating: no slide animation when the search
                // starts from the home fragment, and a slide from any other subclass.
                if (EligibilityAbstractFragment.this instanceof EligibilityHomeFragment)
                    EligibilityStreetFragment.slideAnimationPending = false;
                else
                    EligibilityStreetFragment.slideAnimationPending = true;
                Link.fromLinkDescriptor(LinkDestination.ELIGIBILITY_STREET_SEARCH).navigateFragmentWithBundle(EligibilityAbstractFragment.this, bundle);
            }
        }
    };
}
