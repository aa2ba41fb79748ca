/*
 * Builds and runs an overlay that reports the result of an operation: a title with a success or
 * warning icon, up to three text lines and up to two buttons. The static factories pack everything
 * into argument keys, and createContent reads those keys back, hides the empty views and stores
 * each button's action as its view tag. The tag is either a ButtonAction constant or a raw string.
 * On a click, the primary button first checks for a NEW_MSISDN argument and, if one is present,
 * switches service and opens the primary action as a deep link once the switch succeeds. Otherwise
 * executeButtonAction sends a string tag to Link navigation, and handleButtonAction maps enum tags
 * to close, back, home or web-view return.
 */
package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.callables.LoginCallable;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.ActionButton;
import com.ixvoza.mCare.model.ScreenContent;
import com.ixvoza.mCare.model.requests.ServiceSwitcherRequest;
import com.ixvoza.mCare.model.responses.UserAccountResponse;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.utils.DeepLinkManager;
import com.ixvoza.mCare.utils.DeepLinkUtils;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.ParamUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Overlay fragment that shows the result of an operation.
 * It contains a title, a message and up to two buttons.
 */
public class OperationResultFragment2 extends AbstractOverlayFragment {
    /**
     * These values are compared against the result type: 0 shows the green checkmark and any other
     * stored value shows the orange exclamation icon. They are public static but not final, so
     * reassigning them changes both checks.
     */
    public static int resultTypeSuccess=0;
    public static int resultTypeFailure=1;
    /**
     * Used both by the factories, when defaultCloseMode is null, and by createContent, when
     * ARG_CLOSE_METHOD is missing.
     */
    private static final CloseMode defaultCloseMethod = CloseMode.POP;
    /**
     * Filled from TITLE_ARG in createContent; until then getTitle returns null, and afterwards it
     * is "" when no title was given.
     */
    private String title;
    private HashMap<String, String> extraParameters;

    private View.OnClickListener primaryButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // None of this class's factories put NEW_MSISDN, so the service-switch path only runs
            // when a caller adds that key to the arguments itself; an absent or empty value falls
            // through to the normal button action.
            String switchServiceMsisdn = getArguments().getString("NEW_MSISDN", "");
            if (!StringUtils.isEmpty(switchServiceMsisdn)) {
                switchService(switchServiceMsisdn);
            } else {
                executeButtonAction(v);
            }
        }
    };

    private View.OnClickListener secondaryButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            executeButtonAction(v);
        }
    };

    /**
     * Runs after a successful service switch. It takes the primary button's raw action string from
     * the arguments and opens it as a deep link; if that action is empty, nothing else happens.
     */
    private ServiceCallTask.ServiceCallListener<UserAccountResponse> serviceSwitchCallback = new ServiceCallTask.ServiceCallListener<UserAccountResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<UserAccountResponse> task, UserAccountResponse response) {

            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Service Switch Successful");
            Bundle args = getArguments();
            if (args != null) {
                String primaryAction = args.getString("ARG_BUTTON_PRIMARY_ACTION", "");
                if(!StringUtils.isEmpty(primaryAction)){
                    openDeeplink(primaryAction);
                }
            } else {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Empty Arguments to open deeplink");
            }

        }
    };

    private ServiceCallTask.ServiceCallListener<UserAccountResponse> serviceErrorCallback = new ServiceCallTask.ServiceCallListener<UserAccountResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<UserAccountResponse> task, UserAccountResponse response) {
            hideLoading();
            // The cast assumes the fragment's view sits directly inside a ViewFlipper, where the
            // error status is shown.
            UiMessageHelper.showStatusErrorInFlipper((ActivityBase) getActivity(), (ViewFlipper) getView().getParent(), Session.getInstance(), response);
        }
    };

    /**
     * Only an enum tag is honoured here; a null view, a missing tag or a string tag all end in
     * DEFAULT.
     */
    private void handleButtonAction(View viewButton){
        ButtonAction buttonAction = ButtonAction.DEFAULT;
        if(viewButton != null && viewButton.getTag()!= null && viewButton.getTag() instanceof ButtonAction){
             buttonAction = (ButtonAction) viewButton.getTag();
        }


        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Executing ButtonAction: [" + buttonAction.name() + "]");
        switch (buttonAction){
            case GO_BACK:
                eventTracker.trackScreenEvent(getScreenName(), "go back");
                closeFragment();
                break;
            case GO_BACK_WEBVIEW:
                goBackToWebview();
                break;
            case GO_TO_HOMEPAGE:
                eventTracker.trackScreenEvent(getScreenName(), "homepage");
                navigateToHome();
                break;
            case CLOSE:
                eventTracker.trackScreenEvent(getScreenName(), "close");
                closeWithDefault();
                break;
            case DEFAULT:
                // DEFAULT depends on which button was pressed. The secondary button without an
                // enum tag goes to the home page; the primary button, or a null view, closes with
                // the default close mode. For example, a secondary button whose caption was set
                // but whose action was empty is tracked as "homepage".
                if(viewButton != null && viewButton.getId() != R.id.fragment_operation_end_button_primary){
                    eventTracker.trackScreenEvent(getScreenName(), "homepage");
                    navigateToHome();
                }else{
                    eventTracker.trackScreenEvent(getScreenName(), "close");
                    closeWithDefault();
                }
                break;
        }

    }

    private  void openDeeplink(String deeplink){

        // The link is handed over twice: it is stored as the pending link in DeepLinkManager and
        // also sent as the "deeplink" extra, and HomeActivity is brought forward with CLEAR_TOP
        // and SINGLE_TOP. The cast requires the fragment's context to be an Activity.
        DeepLinkManager.setPendingLink(Uri.parse(deeplink));

        Activity activity = (Activity) getContext();

        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("deeplink", deeplink);

        activity.startActivity(intent);

    }

    //----------
    // CONSTRUCTORS
    //----------

    /**
     * Default constructor
     * Instances are created by the static factory methods below
     */
    @SuppressWarnings("unused")
    @Deprecated
    public OperationResultFragment2() {
    }

    /**
     * Alternative pseudo-constructor to pass the message bundled arguments
     *
     * @param title             title
     * @param pageName          pageName
     * @param message           message
     * @param resultType        resultType
     * @param defaultCloseMode default close mode
     * @return the new fragment
     */
    public static OperationResultFragment2 createFragment(@Nullable String title, @Nullable String pageName, @NonNull ScreenContent message, int resultType, AbstractOverlayFragment.CloseMode defaultCloseMode) {
        // Same as createFragmentWithExtras with no extra parameters; ARG_EXTRA_PARAMETERS is still
        // stored, holding null.
        return createFragmentWithExtras(title, pageName, message, resultType, defaultCloseMode, null);
    }

    /**
     * Alternative pseudo-constructor to pass the message bundled arguments and extra parameters map
     *
     * @param title             title
     * @param pageName          pageName
     * @param message           message
     * @param resultType        resultType
     * @param defaultCloseMode default close mode
     * @param extraParameters   extra parameters, if needed, can be null
     * @return the new fragment
     */
    public static OperationResultFragment2 createFragmentWithExtras(@Nullable String title, @Nullable String pageName, @NonNull ScreenContent message, int resultType, AbstractOverlayFragment.CloseMode defaultCloseMode, @Nullable HashMap<String, String> extraParameters) {
        // Wrap the ScreenContent messages in a bundle
        Bundle args = new Bundle();

        //add title if present
        if (!StringUtils.isEmpty(title)) {
            // Every key is written only when its source value is present, so createContent falls
            // back to its own defaults for each missing key.
            args.putString("TITLE_ARG", title);
        }

        //add message title if present
        if (message.getTitle() != null) {
            args.putString("MESSAGE_ARG", message.getTitle().toString());
        }
        if (message.getDescription() != null) {
            args.putString("DESCRIPTION_ARG", message.getDescription().toString());
        }

        if (message.getSubDescription() != null) {
            args.putString("SUBDESCRIPTION_ARG", message.getSubDescription().toString());
        }

        // A result type other than the two constants is not stored; createContent then reads the
        // default 0 and shows the success icon. For example, passing 5 here yields a checkmark.
        if (resultType == resultTypeSuccess || resultType == resultTypeFailure) {
            args.putInt("ARG_RESULT_TYPE", resultType);
        }

        // Only the first two ScreenContent buttons are used, and caption and action are checked
        // separately. A button with a label but an empty action gets a caption and no tag, and so
        // reaches the DEFAULT branch when clicked.
        if (message.getButtons().size() > 0) {
            if (message.getButtons().get(0) != null && message.getButtons().get(0).getLabel() != null) {
                args.putString("ARG_BUTTON_PRIMARY_CAPTION", message.getButtons().get(0).getLabel().toString());
            }
            if (message.getButtons().get(0) != null && !TextUtils.isEmpty(message.getButtons().get(0).getAction())) {
                args.putString("ARG_BUTTON_PRIMARY_ACTION", message.getButtons().get(0).getAction());
            }
        }

        if (message.getButtons().size() > 1) {
            if (message.getButtons().get(1) != null && message.getButtons().get(1).getLabel() != null) {
                args.putString("ARG_BUTTON_SECONDARY_CAPTION", message.getButtons().get(1).getLabel().toString());
            }
            if (message.getButtons().get(1) != null && !TextUtils.isEmpty(message.getButtons().get(1).getAction())) {
                args.putString("ARG_BUTTON_SECONDARY_ACTION", message.getButtons().get(1).getAction());
            }
        }

        //add pageName if present
        if (!StringUtils.isEmpty(pageName)) {
            args.putString("pageName", pageName);
        }


        // The close mode is stored as its ordinal and turned back with CloseMode.values() in
        // createContent, so this round trip depends on the declaration order of CloseMode.
        args.putInt("ARG_CLOSE_METHOD",
                defaultCloseMode == null ? OperationResultFragment2.defaultCloseMethod.ordinal() :
                        defaultCloseMode.ordinal());

        args.putSerializable("ARG_EXTRA_PARAMETERS", extraParameters);

        // Instance the element and assign the arguments
        OperationResultFragment2 fragment = new OperationResultFragment2();
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * A static constructor to create the fragment from details.
     *
     * @param setCaption          a caption for the set button in result page
     * @param setActionFlags      the type of the ButtonAction
     * @param defaultCloseMode   the close modality for the result fragment
     * @param extraParameters    object that contains auxiliary data
     * @param tealiumView        the Tealium view to track
     * @return a fragment instance
     */
    public static OperationResultFragment2 createFragmentFromDetails(String title,
                                                                     String mainMessage,
                                                                     String descriptMessage,
                                                                     String subDescriptMessage,
                                                                     int resultType,
                                                                     String setCaption,
                                                                     ButtonAction setActionFlags,
                                                                     AbstractOverlayFragment.CloseMode defaultCloseMode,
                                                                     HashMap<String, String> extraParameters,
                                                                     String tealiumView) {
        // Wrap the message in a bundle
        Bundle args = new Bundle();
        // Unlike createFragmentWithExtras, this factory writes every key, even null ones.
        // Bundle.getString with a default returns the default for an explicit null, so a null
        // title or message still reads back as "". Any result type is stored as given, so for
        // example 5 shows the exclamation icon.
        args.putString("TITLE_ARG", title);
        args.putString("MESSAGE_ARG", mainMessage);
        args.putString("DESCRIPTION_ARG", descriptMessage);
        args.putString("SUBDESCRIPTION_ARG", subDescriptMessage);
        args.putInt("ARG_RESULT_TYPE", resultType);
        args.putString("ARG_BUTTON_PRIMARY_CAPTION", setCaption);
        if(setActionFlags != null){
            // The enum is stored by name so that ButtonAction.valueOf in createContent restores it
            // as the primary button's tag. This factory never sets a secondary button.
            args.putString("ARG_BUTTON_PRIMARY_ACTION", setActionFlags.name());
        }
        args.putInt("ARG_CLOSE_METHOD",
                defaultCloseMode == null ? OperationResultFragment2.defaultCloseMethod.ordinal() :
                        defaultCloseMode.ordinal());
        args.putSerializable("ARG_EXTRA_PARAMETERS", extraParameters);
        // Written even when tealiumView is null. createContent checks containsKey, so it still
        // calls trackScreen in that case, passing a null view name.
        args.putString("TealiumUDL.extra.view", tealiumView);

        // Instance the element and assign the arguments
        OperationResultFragment2 fragment = new OperationResultFragment2();
        fragment.setArguments(args);
        return fragment;

    }

    //----------
    // METHODS: ButtonAction
    //----------
    private void executeButtonAction(View actionButton) {
        // Tags are checked in order. A string equal to ActionButton.ACTION_GO_BACK or ACTION_CLOSE
        // is replaced on the button by the matching enum, so later clicks skip the string
        // comparison. Any other string is treated as a deep link, and enum tags go on to
        // handleButtonAction.
        try {
            if(actionButton != null && actionButton.getTag() != null){
                if(actionButton.getTag().toString().equals(ActionButton.ACTION_GO_BACK)) {
                    actionButton.setTag(ButtonAction.GO_BACK);
                }
                if( actionButton.getTag().toString().equals(ActionButton.ACTION_CLOSE)) {
                    actionButton.setTag(ButtonAction.CLOSE);
                }

                //It is a DeepLink
                if(actionButton.getTag() instanceof  String){
                    String deeplink = actionButton.getTag().toString();
                    AppLogger.logDebug(AppLogger.LogCategory.UI,
                            "Gonna execute internal deeplink button action [" + deeplink + "]");
                    eventTracker.trackScreenEventWithReplace(getScreenName(), "deeplink <deeplink>", "<deeplink>", deeplink);
                    Link.fromUrl(deeplink).navigate((ActivityBase) getActivity());
                    // The return makes sure a deep-link click does not also run
                    // handleButtonAction.
                    return;
                }


            }

        }catch(Exception e){
                // After an exception the code does not return, so handleButtonAction still runs. A
                // string tag whose navigation failed is not an enum and ends in the DEFAULT
                // branch.
                AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI,"Error Processing Operation Result Button Action", e);
        }


        handleButtonAction(actionButton);
    }

    /**
     * Return the title of the screen
     *
     * @return title
     */
    @Override
    public String getTitle() {
        return title;
    }

    //----------
    // AbstractOverlayFragment METHODS
    //----------

    @NonNull
    @Override
    public View createContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_overlay_operation_result, container, false);

        Bundle args = getArguments();

        //add all parameters in hashmap
        extraParameters = ParamUtils.getHashMapExtra(args, "ARG_EXTRA_PARAMETERS", new HashMap<String, String>());


        //RETRIEVE THEM ALL
        title = args.getString("TITLE_ARG", "");
        String titleText = args.getString("MESSAGE_ARG", "");
        String subtitleText = args.getString("DESCRIPTION_ARG", "");
        String descriptionText = args.getString("SUBDESCRIPTION_ARG", "");
        // DESCRIPTION_EXPLAINED_ARG and BUTTONS_AREA_TITLE_ARG are not written by the factories in
        // this class, so those two views stay hidden unless the arguments are filled elsewhere.
        // Note that DESCRIPTION_ARG feeds the subtitle view and SUBDESCRIPTION_ARG feeds the
        // description view.
        String descriptionTextExplained = args.getString("DESCRIPTION_EXPLAINED_ARG", "");
        String buttonsText = args.getString("BUTTONS_AREA_TITLE_ARG", "");
        String firstButtonText = args.getString("ARG_BUTTON_PRIMARY_CAPTION", "");
        String secondButtonText = args.getString("ARG_BUTTON_SECONDARY_CAPTION", "");
        int resultType = args.getInt("ARG_RESULT_TYPE", resultTypeSuccess);
        String firstButtonAction = args.getString("ARG_BUTTON_PRIMARY_ACTION");
        String secondButtonAction = args.getString("ARG_BUTTON_SECONDARY_ACTION");

        //Check if backToLink Flow
        if(this.extraParameters.get("BACK_TO_LINK") != null){
            // Only one button receives GO_BACK_WEBVIEW: the primary button if it has no action,
            // otherwise the secondary one. If both already have actions, neither is changed.
            if(firstButtonAction == null){
                firstButtonAction = ButtonAction.GO_BACK_WEBVIEW.name();
            }else if(secondButtonAction == null){
                secondButtonAction = ButtonAction.GO_BACK_WEBVIEW.name();
            }
        }


        // Save the default close mode on the base class
        int defaultCloseMode = args.getInt("ARG_CLOSE_METHOD", OperationResultFragment2.defaultCloseMethod.ordinal());
        // An ordinal outside CloseMode's range would make this array index throw.
        setCloseMode(CloseMode.values()[defaultCloseMode]);


        // These keys are not put by this class's factories. Without them mOmnitureTrackingScreen is null and
        // page tracking is skipped.
        mOmnitureTrackingScreen = args.getString("omnitureTrackScreen");
        mOmnitureTrackingReplacers = args.getParcelableArrayList("omnitureTrackReplacers");

        MCareTextView titleTextView = (MCareTextView) root.findViewById(R.id.fragment_operation_end_title);

        TextView subtitleTV = (MCareTextView) root.findViewById(R.id.fragment_operation_end_subtitle);
        TextView descriptionTV = (MCareTextView) root.findViewById(R.id.fragment_operation_end_description);
        TextView descriptionTextExplainedTV = (MCareTextView) root.findViewById(R.id.fragment_operation_end_description_explained);
        TextView buttonsTitle =  (MCareTextView) root.findViewById(R.id.fragment_operation_end_buttons_title);
        Button firstButton = (MCareButton) root.findViewById(R.id.fragment_operation_end_button_primary);
        Button secondButton = (MCareButton) root.findViewById(R.id.fragment_operation_end_button_secundary);

        firstButton.setText(firstButtonText);

        if(!TextUtils.isEmpty(firstButtonAction)){
            try{
                // A string that names a ButtonAction constant becomes the enum tag. Anything else,
                // such as a deep link or an ActionButton constant, stays a string tag for
                // executeButtonAction to interpret.
                firstButton.setTag(ButtonAction.valueOf(firstButtonAction));
            }catch (IllegalArgumentException ex){
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "No ButtonAction found for primary button! Setting val [" + firstButtonAction + "]");
                firstButton.setTag(firstButtonAction);
            }
        }

        firstButton.setOnClickListener(primaryButtonListener);

        // A button is hidden only when its caption is empty, whatever its action. A
        // GO_BACK_WEBVIEW action given to a secondary button without a caption is therefore never
        // reachable.
        if (firstButtonText.isEmpty()) {
            firstButton.setVisibility(View.GONE);
        }

        secondButton.setText(secondButtonText);

        if(!TextUtils.isEmpty(secondButtonAction)){
            try{
                secondButton.setTag(ButtonAction.valueOf(secondButtonAction));
            }catch(IllegalArgumentException ex){
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "No ButtonAction found for secondary button! Setting val [" + secondButtonAction + "]");
                secondButton.setTag(secondButtonAction);
            }
        }
        secondButton.setOnClickListener(secondaryButtonListener);

        if (secondButtonText.isEmpty()) {
            secondButton.setVisibility(View.GONE);
        }


        //----------------------------------------------------
        // EVALUATE TEXTS
        //----------------------------------------------------
        titleTextView.setText(StringUtils.sanitize(titleText));

        // Each optional line is shown only when its text is non-empty. The title line is always
        // filled, even with "". The buttons-area title is the only text that is not passed through
        // StringUtils.sanitize.
        if (!TextUtils.isEmpty(subtitleText)) {
            subtitleTV.setText(StringUtils.sanitize(subtitleText));
            subtitleTV.setVisibility(View.VISIBLE);
        } else {
            subtitleTV.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(descriptionText)) {
            descriptionTV.setText(StringUtils.sanitize(descriptionText));
            descriptionTV.setVisibility(View.VISIBLE);
        } else {
            descriptionTV.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(descriptionTextExplained)) {
            descriptionTextExplainedTV.setText(StringUtils.sanitize(descriptionTextExplained));
            descriptionTextExplainedTV.setVisibility(View.VISIBLE);
        } else {
            descriptionTextExplainedTV.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(buttonsText)){
            buttonsTitle.setText(buttonsText);
            buttonsTitle.setVisibility(View.VISIBLE);
        }
        else{
            buttonsTitle.setVisibility(View.GONE);
        }


        // setCompoundDrawablesWithIntrinsicBounds sizes the drawable to its intrinsic dimensions.
        if (resultType == resultTypeSuccess) {
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_checkmark_green_inverted),
                    null,
                    null,
                    null);
        } else {
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_exclamation_orange),
                    null,
                    null,
                    null);
        }



        //----------------------------------------------------
        // TRACK PAGE
        //----------------------------------------------------
        if (mOmnitureTrackingScreen != null) {
            // The list starts with the TRACK_STATE entry and then appends any replacer pairs. It
            // is kept in trackingData and sent straight away to the Omniture tracker.
            List<Pair<OmnitureEntry.OmnitureKey, String>> tmpPairs = new ArrayList();
            tmpPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, mOmnitureTrackingScreen));
            if (!ListUtils.isEmpty(mOmnitureTrackingReplacers)) {
                tmpPairs.addAll(mOmnitureTrackingReplacers);
            }
            trackingData = tmpPairs;
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
        }

        //----------------------------------------------------
        // TRACK ANALYTICS USING the new format.
        //----------------------------------------------------
        if(args.containsKey("TealiumUDL.extra.view")){
            // The screen is tracked under the view name stored by createFragmentFromDetails; the
            // other factories never write this key, so their fragments skip this call.
            this.analyticsTracker.trackScreen(this.analyticsTracker.createScreenContext(args.getString("TealiumUDL.extra.view"),null),this);
        }

        return root;
    }

    /**
     * This method allows the user to switch
     * their service.
     *
     * @param serviceMsisdn the new MSISDN of the switch service
     */
    public void switchService(String serviceMsisdn) {

        if (!StringUtils.isEmpty(serviceMsisdn)) {

            // Builds a service-switch request for the given MSISDN, wraps it in a LoginCallable
            // and submits it to the home-activity task group, with success and error listeners
            // attached after submission. The overlay is hidden straight away, without waiting for
            // the result.
            ServiceSwitcherRequest request = new ServiceSwitcherRequest(this);
            request.setSelectService(serviceMsisdn);
            LoginCallable loginCallable = new LoginCallable(this,
                    request,
                    true,
                    false);
            ServiceCallTask<UserAccountResponse> serviceCallTask = TaskExecutor.getDefault().submitRequestInGroup(loginCallable, TaskGroup.ACTIVITY_HOME_GROUP);
            serviceCallTask.setResultListener(serviceSwitchCallback);
            serviceCallTask.setErrorListener(serviceErrorCallback);

            hideOverlay();
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Empty MSISDN");
        }

    }


    public void goBackToWebview() {
        // With null extra parameters nothing happens at all. With a missing, empty or undecodable
        // BACK_TO_LINK value, only the home page is shown.
        if (this.extraParameters != null) {

            String backToLink = this.extraParameters.get("BACK_TO_LINK");

            if (!StringUtils.isEmpty(backToLink)) {
                String decodedUrl = DeepLinkUtils.decodeUrl(backToLink);
                if (!StringUtils.isEmpty(decodedUrl)) {
                    // Home is opened first so that the mobile-site page for the decoded URL is
                    // navigated to on top of it.
                    navigateToHome();
                    Link.fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE, decodedUrl).navigate((ActivityBase) getActivity());
                    return;
                }
            }

            //Go to default Home Page if we do not have a valid url
            navigateToHome();
        }
    }

    /**
     * Constant names are written as strings by createFragmentFromDetails and the BACK_TO_LINK
     * step, and parsed back with valueOf in createContent. Renaming a constant changes which
     * stored strings still map to an enum tag.
     */
    public enum ButtonAction{
        DEFAULT,
        CLOSE,
        GO_BACK,
        GO_BACK_WEBVIEW,
        GO_TO_HOMEPAGE
    }
}
