/*
 * Confirms making a portfolio entry a favourite by asking for an SMS code. inflateFooter reads
 * entryNumber, serviceId and serviceIdentifier from the arguments and looks the entry up in the
 * Session. It fills the header with the entry's image, name and number, and sets up a numeric code
 * field of at most six characters. Submit validates the field, covers the screen with the loading
 * indicator and sends an EditRegistryRequest with favorite set to true. Success shows a success
 * dialog, clears the back stack and finishes the activity; failure shows an error dialog. Both
 * paths remove the loading indicator and track their state.
 */
package com.ixvoza.mCare.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.model.Account;
import com.ixvoza.mCare.model.PortfolioItem;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.model.requests.EditRegistryRequest;
import com.ixvoza.mCare.model.responses.PortfolioEditResponse;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareEditText;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.CircularImageView;
import com.ixvoza.mCare.ui.custom.ValidatedEditText;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.helpers.SuccessMessageHelper;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class PortfolioFavouriteSmsValidationFragment extends AbstractMenuFragment
{
    /**
     * Stored in onAttach; inflateFooter uses it for the row colour and image loading, so the
     * footer must be built after attach.
     */
    protected Context context;

    protected CircularImageView headerImage;
    protected MCareEditText codeEditText;

    protected ValidatedEditText validationCodeField;

    protected String serviceId;
    protected String entryNumber;
    protected String serviceIdentifier;

    protected PortfolioItem portfolioEntry;

    protected Bundle arguments;


    /**
     * False also when no entry was found for entryNumber.
     */
    private boolean isDefaultPortfolioEntry()
    {
        return portfolioEntry != null && portfolioEntry.getDefault();
    }


    @Override
    protected void inflateFooter(LayoutInflater inflater, RecyclerScrollView rootContainer, @Nullable Bundle savedInstanceState)
    {
        RecyclerScrollView footerContainerView = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_portfolio_add_sms_code, rootContainer, true);
        footerContainerView.setDefaultRowBackgroundColor(ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_EB));

        //header container
        LinearLayout headerContainer = (LinearLayout) footerContainerView.findViewByRowViewId(R.id.fragment_menu_portfolio_add_sms_code_header_container);
        headerImage = (CircularImageView) headerContainer.findViewById(R.id.fragment_menu_portfolio_add_sms_code_header_image);
        MCareTextView headerTopText = (MCareTextView) headerContainer.findViewById(R.id.fragment_menu_portfolio_add_sms_code_header_top_text);
        MCareTextView headerBottomText = (MCareTextView) headerContainer.findViewById(R.id.fragment_menu_portfolio_add_sms_code_header_bottom_text);

        //body container
        LinearLayout bodyContainer = (LinearLayout) footerContainerView.findViewByRowViewId(R.id.fragment_menu_portfolio_add_sms_code_body_container);
        validationCodeField = (ValidatedEditText) bodyContainer.findViewById(R.id.fragment_menu_portfolio_add_sms_code_name);
        MCareButton submitButton = (MCareButton) bodyContainer.findViewById(R.id.fragment_menu_portfolio_add_sms_code_button_submit);

        codeEditText = validationCodeField.getEditText();
        codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Numeric input with a LengthFilter of 6 means at most six characters reach the validation
        // field.
        codeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        arguments = getArguments();

        if (arguments != null)
        {
            entryNumber = arguments.getString("entryNumber");
            serviceId = arguments.getString("serviceId");
            serviceIdentifier = arguments.getString("serviceIdentifier");

            // With no arguments, or when the lookup finds nothing, portfolioEntry stays null and
            // the header keeps its layout defaults.
            portfolioEntry = Session.getInstance().findServiceOrAccount(entryNumber);
        }

        if (portfolioEntry != null)
        {
            // setup portfolioEntry image
            headerImage.setImageResource(portfolioEntry.getPortfolioImagePlaceholderResId(false));

            // The placeholder set above stays for non-default entries; for the default entry an 80
            // by 80 photo is loaded over it.
            if (isDefaultPortfolioEntry())
            {
                ImageLoader.with(context, Session.getInstance())
                        .load("PortfolioPhoto.get")
                        .resize(80.0F, 80.0F)
                        .into(headerImage);
            }

            // setup portfolioEntry description text
            if (portfolioEntry instanceof ServiceDetails)
            {
                ServiceDetails serviceDetails = (ServiceDetails) portfolioEntry;
                String serviceName = serviceDetails.getServiceName();
                if (!TextUtils.isEmpty(serviceName))
                {
                    headerTopText.setText(serviceName);
                } else
                {
                    // The fallback text key is the prefix followed by the service type enum's
                    // toString, so each type needs its own text entry.
                    headerTopText.setText(
                            getText("texts.inapp.portfolio.service." + serviceDetails.getServiceTypeEnum().toString()));
                }
            } else if (portfolioEntry instanceof Account)
            {
                Account account = (Account) portfolioEntry;
                String accountName = account.getAccountName();

                if (!TextUtils.isEmpty(accountName))
                {
                    headerTopText.setText(accountName);
                } else
                {
                    headerTopText.setText(getText("texts.inapp.portfolio.account"));
                }
            } else
            {
                // For any other entry type the top text stays unchanged.
                AppLogger.logError(AppLogger.LogCategory.MCARE, "Unknown entry type");
            }

            // The number is shown as passed in the arguments, not read from the entry.
            if (!TextUtils.isEmpty(entryNumber))
            {
                headerBottomText.setText(entryNumber);
            }
        }

        //trackers
        trackingData.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "edit portfolio - favourite - sms validation"));
        // Adds this page's state to the inherited trackingData list and sends the whole list.
        omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);

        submitButton.setOnClickListener(submitClickListener);
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }


    private View.OnClickListener submitClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The request is sent only when the field validates; otherwise the tap only updates
            // the field's shown state.
            if (validationCodeField.validateAndUpdateState())
            {
                try
                {
                    // The loading indicator goes up before the request; the success and failure
                    // listeners both take it down.
                    hideOverlay();

                    EditRegistryRequest request = new EditRegistryRequest(PortfolioFavouriteSmsValidationFragment.this);
                    request.setServiceId(serviceId);
                    request.setValidationCode(validationCodeField.getText());
                    // The validation code is sent with favorite set to true and the serviceId
                    // taken from the arguments.
                    request.setFavorite(true);
                    ServiceCallTask<PortfolioEditResponse> task = TaskExecutor.getDefault().submitRequest(request);
                    task.setResultListener(successCallback);
                    task.setErrorListener(failureCallback);
                } catch(NumberFormatException e)
                {
                    AppLogger.logError(AppLogger.LogCategory.MCARE, "Number in wrong format");
                }
            }
        }
    };

    private ServiceCallTask.ServiceCallListener<PortfolioEditResponse> successCallback = new ServiceCallTask.ServiceCallListener<PortfolioEditResponse>()
    {
        @Override
        public void onServiceCallResult(ServiceCallTask<PortfolioEditResponse> task, PortfolioEditResponse result)
        {
            showOverlay();

            List<Pair<OmnitureEntry.OmnitureKey, String>> listOfPairs = new ArrayList<>(1);
            listOfPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "edit portfolio - favourite - sms validation - success"));

            String mTitle = getText( "texts.portfolio.entry.edit.title");
            String mDescription = getText("texts.portfolio.entry.edit.success.message");
            String mButtonLabel = getText("texts.portfolio.entry.edit.success.button.action");

            // The success dialog leads to the home activity and carries serviceIdentifier and the
            // tracked page name.
            SuccessMessageHelper.showSuccessDialogActivity(
                    (ActivityBase) getActivity(),
                    mTitle,
                    mDescription,
                    mButtonLabel,
                    OperationEndMenuFragment.OperationEndAction.GO_TO_HOME_ACTIVITY,
                    null,
                    omnitureTracker.getPageName(listOfPairs),
                    serviceIdentifier);

            omnitureTracker.trackByList(getActivity(), Session.getInstance(), listOfPairs);
            // Clearing the back stack and then finishing the activity closes the whole flow once
            // the dialog has been started.
            clearBackStack();
            getActivity().finish();
        }
    };

    private ServiceCallTask.ServiceCallListener<PortfolioEditResponse> failureCallback = new ServiceCallTask.ServiceCallListener<PortfolioEditResponse>()
    {
        @Override
        public void onServiceCallResult(ServiceCallTask<PortfolioEditResponse> task, PortfolioEditResponse result)
        {
            List<Pair<OmnitureEntry.OmnitureKey, String>> listOfPairs = new ArrayList<>(1);
            listOfPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "edit portfolio - favourite - sms validation - failed"));

            // The operation result's description is preferred; without one, the message falls back
            // to the response's UI status text for the current session.
            String message = (result.getOperationResult() != null && result.getOperationResult().getDescription() != null) ? result.getOperationResult().getDescription().toString() : result.getUiStatusMessage(Session.getInstance());

            showOverlay();

            String errorTitle = getText("texts.error.title");
            // The error dialog uses the default back action, and nothing here closes the screen,
            // so the user stays on the code form.
            UiMessageHelper.showErrorDialogWithDefaultBg(
                    (ActivityBase) getActivity(),
                    errorTitle,
                    message,
                    null,
                    getText("texts.portfolio.entry.edit.error.button.action"),
                    OperationEndMenuFragment.defaultBackAction,
                    omnitureTracker.getPageName(listOfPairs));

            omnitureTracker.trackByList(getActivity(), Session.getInstance(), listOfPairs);
        }
    };
}
