/*
 * Shows one legacy NBA campaign notification, lets the user pick one of its options, and sends
 * that choice to the server, then reacts according to the provisioning type. onCreate unpacks the
 * notification from the arguments, and onCreateView builds the title, the HTML description, the
 * image, a comment field for SO and SO2, a radio group of products for SO2 and AP2, and one button
 * per option. Option clicks go to updateNotification, which tracks the choice, fills a
 * NbaSetResponseRequest, records selectedAction and submits it. The result listener reads
 * selectedAction to decide between a success dialog and navigation, and the error listener
 * finishes the activity.
 */
package com.ixvoza.mCare.ui.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.widget.NestedScrollView;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.OmnitureTracker;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.NbaLegacyCampaignOption;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.NbaNotification2;
import com.ixvoza.mCare.model.NotificationRepository;
import com.ixvoza.mCare.model.requests.NbaSetResponseRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.base.MCareEditText;
import com.ixvoza.mCare.ui.base.MCareRadioButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.base.MCareWebView;
import com.ixvoza.mCare.ui.custom.ValidatedRadioGroup;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.helpers.SuccessMessageHelper;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.utils.SerializableHolder;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;

import org.koin.java.KoinJavaComponent;

@Deprecated
public class NotificationsCenterNbaLegacyCampaignProductDetailFragment extends BaseFragment {

    private final AnalyticsTracker trackingHelper = KoinJavaComponent.get(AnalyticsTracker.class);

    /**
     * Set once in onCreate from the arguments; if the arguments hold nothing it stays null and
     * onCreateView backs out.
     */
    private NbaNotification2 campaignProduct;
    private MCareEditText commentEditText;
    private MCareWebView webView;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;
    /**
     * Holds radio buttons only for SO2 and AP2; updateNotification validates it only for those
     * types.
     */
    private ValidatedRadioGroup radioGroup;
    /**
     * Written in updateNotification just before each submit and read by serviceCallback to skip
     * the success dialog or the navigation after a decline; it stays NONE until the first submit.
     */
    private SelectedAction selectedAction = SelectedAction.NONE;

    @NonNull
    public static NotificationsCenterNbaLegacyCampaignProductDetailFragment newInstance(NbaNotification2 newcampaignProduct) {
        // The notification is wrapped in a SerializableHolder under EXTRA_CAMPAIGN_PRODUCT, the
        // key that onCreate reads back.
        NotificationsCenterNbaLegacyCampaignProductDetailFragment fragment = new NotificationsCenterNbaLegacyCampaignProductDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_CAMPAIGN_PRODUCT", new SerializableHolder<>(newcampaignProduct));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared by every option button built in onCreateView.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (campaignProduct.getProvisioningTypeEnum()) {
                case SO2:
                case AP2:
                    break;
                case SO:
                    break;
            }


            // Only the option buttons built in onCreateView carry a NbaLegacyCampaignOption tag.
            // Clicks on any other view send nothing.
            if (view.getTag() instanceof NbaLegacyCampaignOption) {

                // The option's response value is compared in updateNotification, ignoring case,
                // against the ACCEPTED, REJECTED and DECLINED decision names.
                updateNotification(((NbaLegacyCampaignOption) view.getTag()).getResponseValue());
            }
        }
    };

    /**
     * Result listener attached by submitRequest. It first hides the loading indicator. On a
     * success status it deletes the notification from the repository and continues by provisioning
     * type; on any other status it shows a failure dialog that closes the activity.
     */
    private ServiceCallTask.ServiceCallListener serviceCallback = new ServiceCallTask.ServiceCallListener<BaseResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<BaseResponse> task, BaseResponse response) {
            hideLoading();

            if (response.getStatusCodeEnum().isSuccess()) {
                // Request was submitted correctly
                KoinJavaComponent.<NotificationRepository>get(NotificationRepository.class).deleteNotification(campaignProduct);

                // For SO2, AP2, SO and AP the same success dialog closes the activity unless the
                // user declined, in which case no dialog is shown here.
                switch (campaignProduct.getProvisioningTypeEnum()) {
                    case SO2:
                    case AP2:
                        if (selectedAction != SelectedAction.REJECT) {
                            SuccessMessageHelper.showSuccessDialog((ActivityBase) getActivity(), StringUtils.getText("texts.status.nbadetails.success.title"),
                                    StringUtils.getText("texts.status.nbadetails.success.message"), null, OperationEndMenuFragment.OperationEndAction.CLOSE_ACTIVITY, null, null);
                        }

                        break;
                    case SO:
                    case AP:
                        if (selectedAction != SelectedAction.REJECT) {
                            SuccessMessageHelper.showSuccessDialog((ActivityBase) getActivity(), StringUtils.getText("texts.status.nbadetails.success.title"),
                                    StringUtils.getText("texts.status.nbadetails.success.message"), null, OperationEndMenuFragment.OperationEndAction.CLOSE_ACTIVITY, null, null);
                        }

                        break;
                    case M:
                    case COM:
                        // If not rejected and redirection type is MENU
                        if (selectedAction != SelectedAction.REJECT
                                && campaignProduct.getRedirect().equalsIgnoreCase(NbaNotification2.ActionType.MENU.name())) {

                            // A known menu entry for the redirect path is preferred; when none
                            // matches, the path is opened as a sub menu instead.
                            MenuEntry menuEntry = Session.getInstance().findMenuEntryByUrl(campaignProduct.getRedirectPath());
                            if (menuEntry != null) {
                                Link.fromPageModel(menuEntry).navigateFragment(NotificationsCenterNbaLegacyCampaignProductDetailFragment.this);
                            } else {
                                Link.fromPageTypeAndUrl(MenuType.SUB_MENU, campaignProduct.getRedirectPath()).navigateFragment(NotificationsCenterNbaLegacyCampaignProductDetailFragment.this);
                            }
                        }
                        break;
                }
            } else {
                // The server's status message is shown along with the failure texts, and the back
                // button closes the activity.
                UiMessageHelper.showErrorDialogWithDefaultBg((ActivityBase) getActivity(),
                        StringUtils.getText("texts.status.nbadetails.failed.title"),
                        StringUtils.getText("texts.status.nbadetails.failed.message"),
                        response.getUiStatusMessage(Session.getInstance()),
                        StringUtils.getText("texts.spbcampaign.campaign.notavailable.back"),
                        OperationEndMenuFragment.OperationEndAction.CLOSE_ACTIVITY, null);
            }
        }
    };

    /**
     * Error listener attached by submitRequest. For each provisioning type listed it shows the
     * server's status message, except when the redirect is URL, and then finishes the hosting
     * activity.
     */
    private ServiceCallTask.ServiceCallListener secondServiceCallback = new ServiceCallTask.ServiceCallListener<BaseResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<BaseResponse> task, BaseResponse response) {
            hideLoading();

            switch (campaignProduct.getProvisioningTypeEnum()) {
                case SO:
                case AP:
                case SO2:
                case AP2:
                case M:
                case COM:
                    if (!campaignProduct.getRedirect().equalsIgnoreCase(NbaNotification2.ActionType.URL.name())) {
                        UiMessageHelper.showErrorDialogWithDefaultBg((ActivityBase) getActivity(),
                                StringUtils.getText("texts.notifications.slider.title"),
                                null,
                                response.getUiStatusMessage(Session.getInstance()),
                                StringUtils.getText("texts.status.nbadetails.returnto"),
                                OperationEndMenuFragment.OperationEndAction.CLOSE_ACTIVITY, null);
                    }

                    // The activity is finished whether or not the dialog was shown; this is
                    // skipped only when the fragment has no activity.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }

                    break;
            }
        }
    };

    /**
     * Submits through the default executor and attaches both listeners to the returned task.
     * Loading is shown only when asked; the WTAI and URL paths pass false because they navigate
     * away first.
     */
    private void submitRequest(final NbaSetResponseRequest request, boolean showLoading) {
        ServiceCallTask task = TaskExecutor.getDefault().submitRequest(request);
        task.setResultListener(serviceCallback);
        task.setErrorListener(secondServiceCallback);
        if (showLoading) {
            showLoading();
        }
    }

    /**
     * Turns a chosen option value into a NbaSetResponseRequest. It tracks an accept or a reject,
     * adds the comment for SO and SO2, and adds the checked product for SO2 and AP2, stopping if
     * the radio group fails validation. It then sets selectedAction and submits according to type
     * and redirect. When campaignProduct is null it only logs.
     */
    private void updateNotification(String selectedOption) {
        AppLogger.logInfo(AppLogger.LogCategory.NOTIFS, "Update notification, option: " + selectedOption);
        if (campaignProduct != null) {
            OmnitureTracker tracker = KoinJavaComponent.get(OmnitureTracker.class);
            final NbaSetResponseRequest request = new NbaSetResponseRequest(this);
            request.setCampaignId(campaignProduct.getId());
            request.setOptionId(selectedOption);

            // Options other than ACCEPTED, REJECTED or DECLINED are still sent, just without
            // tracking.
            if (selectedOption.equalsIgnoreCase(NbaLegacyCampaignOption.Decision.ACCEPTED.name())) {
                trackingHelper.trackScreenEvent(getScreenName(), "accept notification");
                tracker.trackByList(getActivity(), Session.getInstance(),
                        new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {
                            {
                                add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "voice of vodafone - accepted"));
                                add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<notification title>§" + campaignProduct.getName()));
                            }
                        });
            } else if (selectedOption.equalsIgnoreCase(NbaLegacyCampaignOption.Decision.REJECTED.name())
                    || selectedOption.equalsIgnoreCase(NbaLegacyCampaignOption.Decision.DECLINED.name())) {
                trackingHelper.trackScreenEvent(getScreenName(), "reject notification");
                tracker.trackByList(getActivity(), Session.getInstance(),
                        new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {
                            {
                                add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "voice of vodafone - rejected"));
                                add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<notification title>§" + campaignProduct.getName()));
                            }
                        });
            }

            // Only SO and SO2 show the comment field, so only they read it; an empty comment
            // leaves the request without comments.
            String queryParams = null;
            switch (campaignProduct.getProvisioningTypeEnum()) {
                case SO:
                case SO2:
                    queryParams = commentEditText.getText().toString();
                    break;
            }

            if (!StringUtils.isNullOrEmpty(queryParams)) {
                request.setComments(queryParams);
            }

            // For SO2 and AP2 a decline skips the product choice. Otherwise a failed validation
            // returns before anything is submitted, with selectedAction unchanged and no loading
            // shown, although the tracking above has already run.
            switch (campaignProduct.getProvisioningTypeEnum()) {
                case SO2:
                case AP2:
                    if (selectedOption.equalsIgnoreCase(NbaLegacyCampaignOption.Decision.DECLINED.name())) {
                        break;
                    }
                    if (radioGroup.validate()) {
                        // The checked id is looked up inside the group; if it matches no button,
                        // no product is set on the request.
                        RadioButton checkedRadioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        if (checkedRadioButton != null) {
                            request.setOptionSelected(checkedRadioButton.getText().toString());
                        }
                    } else {
                        return;
                    }
                    break;
            }

            switch (campaignProduct.getProvisioningTypeEnum()) {
                case SO:
                case SO2:
                case AP:
                case AP2:
                    // Only DECLINED sets REJECT here; any other value, REJECTED included, sets
                    // ACCEPT, so the success dialog follows.
                    if (selectedOption.equalsIgnoreCase(NbaLegacyCampaignOption.Decision.DECLINED.name())) {
                        selectedAction = SelectedAction.REJECT;
                        submitRequest(request, true);
                    } else {
                        selectedAction = SelectedAction.ACCEPT;
                        submitRequest(request, true);
                    }
                    break;
                case M:
                case COM:
                    if (selectedOption.equalsIgnoreCase(NbaLegacyCampaignOption.Decision.DECLINED.name())) {
                        selectedAction = SelectedAction.REJECT;
                        submitRequest(request, true);
                    } else {
                        // A WTAI redirect asks for confirmation first; the call and the request
                        // happen only when the user confirms, and cancelling sends nothing.
                        if (campaignProduct.getRedirect().equalsIgnoreCase(NbaNotification2.ActionType.WTAI.name())) {
                            AppLogger.logInfo(AppLogger.LogCategory.UI, "WTAI Call: " + campaignProduct.getRedirectPath());
                            new MCareDialog.MCareDialogBuilder(getContext())
                                    .setTitle(StringUtils.getText("texts.warning.title"))
                                    .setMessage(StringUtils.getText("texts.call.verification").replace("%@", campaignProduct.getRedirectPath()))
                                    .setNegativeButton(StringUtils.getText("texts.yes"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Redirect to Initiate Call
                                            Link.fromPageTypeAndUrl(MenuType.WTAI, campaignProduct.getRedirectPath())
                                                    .navigateFragment(NotificationsCenterNbaLegacyCampaignProductDetailFragment.this);
                                            selectedAction = SelectedAction.ACCEPT;
                                            // The request is sent without loading, because the
                                            // call screen has already been opened.
                                            submitRequest(request, false);
                                        }
                                    }).setPositiveButton(StringUtils.getText("texts.no"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else if (campaignProduct.getRedirect().equalsIgnoreCase(NbaNotification2.ActionType.URL.name())) {
                            // The URL page is opened before the request is sent, and no loading is
                            // shown for it.
                            Link.fromPageTypeAndUrl(MenuType.URL, campaignProduct.getRedirectPath()).navigateFragment(this);
                            selectedAction = SelectedAction.ACCEPT;
                            submitRequest(request, false);
                        } else {
                            // Other redirects, MENU among them, are sent with loading; MENU
                            // navigation happens in serviceCallback after a success.
                            selectedAction = SelectedAction.ACCEPT;
                            submitRequest(request, true);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * When NBA fragment shown from Notification Details, DO NOT show full loading, Only inner loading in progress bar
     */
    @Override
    public void showLoading() {
        // Forwards only when the parent is a NotificationDetailFragment; under any other host no
        // loading indicator appears at all.
        if (getParentFragment() instanceof NotificationDetailFragment) {
            ((NotificationDetailFragment) getParentFragment()).showLoading();
        }
    }

    @Override
    public void hideLoading() {
        // Mirrors showLoading, so hiding is likewise a no-op outside a NotificationDetailFragment.
        if (getParentFragment() instanceof NotificationDetailFragment) {
            ((NotificationDetailFragment) getParentFragment()).hideLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, i.e. when created other than through newInstance, campaignProduct
        // stays null.
        if (getArguments() != null) {

            SerializableHolder object = (SerializableHolder) getArguments().getSerializable("EXTRA_CAMPAIGN_PRODUCT");
            if (object != null) {
                campaignProduct = (NbaNotification2) object.getValue();
            }
        }
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no notification the fragment triggers the activity's back handling and returns no
        // view.
        if (campaignProduct == null) {
            AppLogger.logDebug(AppLogger.LogCategory.NOTIFS, "No data to retrieve NBA Campaign");
            getActivity().onBackPressed();
            return null;
        }

        scrollView = (NestedScrollView) inflater.inflate(R.layout.fragment_notificationscenter_nba_detail,
                container, false);
        MCareTextView title = (MCareTextView) scrollView.findViewById(R.id.fragment_notificationscenter_nba_detail_title);
        title.setText(campaignProduct.getName());

        MCareTextView shortdescription = (MCareTextView) scrollView.findViewById(R.id.fragment_notificationscenter_nba_detail_shortdescription);
        shortdescription.setText(campaignProduct.getShortDescription());

        progressBar = (ProgressBar) scrollView.findViewById(R.id.fragment_notificationscenter_nba_detail_longdescription_progressBar);
        webView = (MCareWebView) scrollView.findViewById(R.id.fragment_notificationscenter_nba_detail_longdescription);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The long description is wrapped into HTML by StringUtils and loaded with an empty base
        // URL; the progress bar stays visible until the listener below reports that the page has
        // finished.
        webView.loadDataWithBaseURL("", StringUtils.getVodafoneHtml(campaignProduct.getLongDescription()), "text/html", "UTF-8", null);
        webView.setOnPageLoadingFinishedListener(new MCareWebView.OnPageLoadingFinishedListener() {
            @Override
            public void onPageLoadingFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        ImageView image = (ImageView) scrollView.findViewById(R.id.fragment_notificationscenter_nba_detail_image);
        // An empty or null image URL hides the image view instead of loading anything.
        if (!StringUtils.isNullOrEmpty(campaignProduct.getImage())) {
            image.setVisibility(View.VISIBLE);
            ImageLoader.with(getContext(), Session.getInstance()).loadDeprecated(campaignProduct.getImage()).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        LinearLayout buttonsLayout = (LinearLayout) scrollView.findViewById(R.id.fragment_notificationscenter_nba_detail_buttons);

        MCareTextView commentTitle = (MCareTextView) scrollView.findViewById(R.id.fragment_notificationscenter_nba_detail_title_comment);
        commentEditText = (MCareEditText) scrollView.findViewById(R.id.fragment_notificationscenter_nba_detail_comment);

        // The comment title and field are visible only for SO and SO2, the same types whose
        // comment updateNotification reads.
        switch (campaignProduct.getProvisioningTypeEnum()) {
            case SO:
            case SO2:
                commentTitle.setVisibility(View.VISIBLE);
                commentEditText.setVisibility(View.VISIBLE);
                commentEditText.setText("");
                commentEditText.clearFocus();
                break;
            default:
                commentTitle.setVisibility(View.GONE);
                commentEditText.setVisibility(View.GONE);
                break;
        }

        radioGroup = (ValidatedRadioGroup) scrollView.findViewById(R.id.fragment_notificationscenter_nba_detail_radiobuttons);

        switch (campaignProduct.getProvisioningTypeEnum()) {
            case SO2:
            case AP2:
                radioGroup.setVisibility(View.VISIBLE);
                RadioButton radioButton;
                // One radio button per provisioning product string; the checked button's text is
                // what updateNotification sends as the selected option.
                for (String option : campaignProduct.getProvisioningProduct()) {
                    radioButton = (MCareRadioButton) inflater.inflate(R.layout.view_radio_button_grey, container, false);
                    radioButton.setText(option);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The bottom margin of 15 is in pixels, as setMargins takes raw pixels.
                    params.setMargins(0, 0, 0, 15);
                    radioButton.setLayoutParams(params);

                    radioGroup.addView(radioButton);
                }
                break;
            default:
                radioGroup.setVisibility(View.GONE);
                break;
        }

        switch (campaignProduct.getProvisioningTypeEnum()) {
            case SO:
            case SO2:
                break;
            case M:
                break;
            case COM:
                break;
            case AP:
                break;
            case AP2:
                break;
        }

        // A null option list leaves the buttons area empty, so nothing can be submitted.
        if (campaignProduct != null && campaignProduct.getOptions() != null) {
            for (NbaLegacyCampaignOption option : campaignProduct.getOptions()) {
                // The button is inflated without a parent, so its layout params are set
                // explicitly; each one gets a 20 pixel bottom margin.
                MCareButton button = (MCareButton) inflater.inflate(R.layout.view_solidgrey_whitetext_button, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 20);
                button.setLayoutParams(params);
                // The label is the session string for the option key, with the default key used as
                // the fallback.
                button.setText(Session.getInstance().getStringOrFallback(option.getKey(), option.getDefaultKey()));
                // The tag carries the option, which optionClickListener requires before it sends
                // anything.
                button.setTag(option);
                button.setOnClickListener(optionClickListener);
                buttonsLayout.addView(button);
            }
        }

        return scrollView;
    }

    /**
     * The user's last submitted choice, kept so that the result listener can react after the call
     * returns.
     */
    private enum SelectedAction {
        NONE,
        ACCEPT,
        REJECT
    }
}
