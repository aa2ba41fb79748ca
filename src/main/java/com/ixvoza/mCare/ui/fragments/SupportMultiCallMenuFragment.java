/*
 * Shows a support screen with up to two cards, each set up only from the fragment arguments.
 * inflateFooter fills the title and card texts and wires each card button to one of three actions:
 * navigating to a link destination, switching service (card 2 only), or storing a call number in
 * the arguments and running callClickListener. callClickListener tracks the event, may fill the
 * issue from the last tracked page name, and then opens a chat whose action is read from a JSON
 * config, adding a troubleshooting header chosen by bundle name. Switching service submits a login
 * request and shows the loader until the result or error callback hides it.
 */
package com.ixvoza.mCare.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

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
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.FixedMapWrapper;
import com.ixvoza.mCare.model.HttpHeader;
import com.ixvoza.mCare.model.TwentyFourSevenMapWrapper;
import com.ixvoza.mCare.model.requests.ServiceSwitcherRequest;
import com.ixvoza.mCare.model.responses.UserAccountResponse;
import com.ixvoza.mCare.model.types.BundleType;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.DeepLinkManager;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.json.JsonMapper;

import java.util.ArrayList;

public class SupportMultiCallMenuFragment extends AbstractMenuFragment {

    /**
     * Set in inflateFooter; because inflate is called with attachToRoot true it is the parentView
     * passed in, and all card lookups search its rows.
     */
    protected RecyclerScrollView rootScrollView;
    /**
     * The fragment's own argument Bundle; click handlers write "ivrPhoneNumber" and "issue" into
     * it, so later reads see those values.
     */
    private Bundle fragmentArguments;
    private String bundleName;
    private String subtitle;
    /**
     * Starts as the "issue" argument and is filled on a call click only while it is still empty.
     */
    private String issue;

    /**
     * Success ends the switch request with only hiding the loader.
     */
    private ServiceCallTask.ServiceCallListener<UserAccountResponse> refreshCallback =
            new ServiceCallTask.ServiceCallListener<UserAccountResponse>() {
                @Override
                public void onServiceCallResult(ServiceCallTask<UserAccountResponse> serviceCallTask, UserAccountResponse o) {
                    hideLoading();
                }
            };

    private ServiceCallTask.ServiceCallListener<UserAccountResponse> errorCallback =
            new ServiceCallTask.ServiceCallListener<UserAccountResponse>() {
                @Override
                public void onServiceCallResult(ServiceCallTask<UserAccountResponse> serviceCallTask, UserAccountResponse o) {
                    hideLoading();
                    // Casts the parent of this fragment's view to ViewFlipper, so this needs the
                    // fragment to be hosted directly in a ViewFlipper.
                    UiMessageHelper.showStatusErrorInFlipper(
                            (ActivityBase) getActivity(),
                            (ViewFlipper) getView().getParent(),
                            Session.getInstance(),
                            o);
                }
            };

    View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            eventTracker.trackScreenEvent(getScreenName(), "call support ");

            //get the related omniture page name to set it as value for call support Key if available
            String contextualInfo = (!TextUtils.isEmpty(subtitle)) ? subtitle.toLowerCase() : "";

            //check if omniture could provide pageName
            OmnitureEntry omnitureInfo = omnitureTracker.findLastEntryExcluding(new String[]{"click2call - support - 3g - " + contextualInfo, "click2call - support - wifi - " + contextualInfo});
            // The issue is filled only when it is still empty, the bundle is not TV
            // (case-insensitive), and an earlier tracked entry has a page name.
            if (TextUtils.isEmpty(issue) && !BundleType.TV.toString().equalsIgnoreCase(bundleName) &&
                    omnitureInfo != null && !StringUtils.isNullOrEmpty(omnitureInfo.getPageName())) {
                issue = omnitureInfo.getPageName();
                // Stored on both the field and the arguments; since the field is now non-empty,
                // later clicks keep this value.
                fragmentArguments.putString("issue", issue);
            }

            openChatSession();

        }
    };

    /**
     * Reads the chat action from the second tab (index 1) of a JSON config. The fixed-help config
     * is used in a fixed service context, the 24/7 help config otherwise. The chosen tab list must
     * hold at least two entries, or no chat is opened.
     */
    private void openChatSession() {
        // Both configs are parsed whatever the service context; a parse failure is only logged and
        // leaves the initial wrapper in place.
        TwentyFourSevenMapWrapper twentyFourSevenMapResponse = new TwentyFourSevenMapWrapper();
        FixedMapWrapper fixedHelpResponse = new FixedMapWrapper();
        ArrayList<HttpHeader> headersList = new ArrayList<>();

        String twentyFourSevenFixedHelp = Session.getInstance().getConfigValue("TWENTY_FOUR_SEVEN_FIXED_HELP");


        try {
            fixedHelpResponse = JsonMapper.getInstance().fromJson(twentyFourSevenFixedHelp, FixedMapWrapper.class);
            AppLogger.info(AppLogger.LogCategory.UI, "URL Call: " + twentyFourSevenFixedHelp);
        } catch (Exception e) {
            AppLogger.debug(AppLogger.LogCategory.MCARE, "Could not parse TWENTY_FOUR_SEVEN_CALLBACK", e);
        }

        String twentyFourSevenHelp = Session.getInstance().getConfigValue("TWENTY_FOUR_SEVEN_HELP");


        try {
            twentyFourSevenMapResponse = JsonMapper.getInstance().fromJson(twentyFourSevenHelp, TwentyFourSevenMapWrapper.class);
            AppLogger.info(AppLogger.LogCategory.UI, "URL Call: " + twentyFourSevenHelp);
        } catch (Exception e) {
            AppLogger.debug(AppLogger.LogCategory.MCARE, "Could not parse TWENTY_FOUR_SEVEN_CALLBACK", e);
        }

        String url = "";
        String type = "";
        String value = "";

        // Any failure in the chain, such as a missing map, fewer than two tabs or a missing
        // action, is caught here and ends the method without opening a chat.
        try {
            if (Session.getInstance().isFixedServiceContext()) {
                // url and value both come from the action's getValue; url is used only for
                // logging.
                url = fixedHelpResponse.getMap().getTabs().get(1).getAction().getValue();
                type = fixedHelpResponse.getMap().getTabs().get(1).getAction().getType();
                value = fixedHelpResponse.getMap().getTabs().get(1).getAction().getValue();
            } else {
                url = twentyFourSevenMapResponse.getMap().getTabs().get(1).getAction().getValue();
                type = twentyFourSevenMapResponse.getMap().getTabs().get(1).getAction().getType();
                value = twentyFourSevenMapResponse.getMap().getTabs().get(1).getAction().getValue();
            }
        } catch (Exception e) {
            AppLogger.debug(AppLogger.LogCategory.MCARE, "Could not read chat action", e);
            return;
        }

        AppLogger.info(AppLogger.LogCategory.UI, "URL Chat: " + url);

        // Only an action type equal to "chat_session" in any case opens the chat; any other type
        // does nothing.
        if ("chat_session".equalsIgnoreCase(type)) {

            AppLogger.info(AppLogger.LogCategory.UI, "Chat type: Chat_session (open in new window)");
            Bundle bundle = new Bundle();
            bundle.putBoolean(BrowserActivity.invokeTerminateServiceKey, true);
            bundle.putInt(BrowserActivity.navigationIconKey, R.drawable.ic_browser_back);
            // The "App_Headers" entry is added only when a troubleshooting header was parsed.
            HttpHeader headers = loadTroubleshootingHeader();
            if (headers != null) {
                headersList.add(headers);
                bundle.putParcelableArrayList("App_Headers", headersList);
            }
            // The action value is opened as a mobile site page from this fragment, with the bundle
            // flags set above.
            Link.fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE, value).navigateFragmentWithBundle(SupportMultiCallMenuFragment.this, bundle);
        }
    }

    /**
     * Chooses the header config by an exact, case-sensitive match of bundleName against TV, NET or
     * VOICE; for any other name the JSON input stays null. If parsing throws, or yields null so
     * that the log line throws, the catch logs it and null is returned.
     */
    private HttpHeader loadTroubleshootingHeader() {
        String twentyFourSevenHeader = null;
        HttpHeader headersResponse = null;

        if (bundleName != null && !bundleName.isEmpty()) {
            if (bundleName.equals(BundleType.TV.toString())) {
                twentyFourSevenHeader = Session.getInstance().getConfigValue("TROUBLESHOOTING_HEADERS_TV");
            }
            if (bundleName.equals(BundleType.NET.toString())) {
                twentyFourSevenHeader = Session.getInstance().getConfigValue("TROUBLESHOOTING_HEADERS_NET");
            }
            if (bundleName.equals(BundleType.VOICE.toString())) {
                twentyFourSevenHeader = Session.getInstance().getConfigValue("TROUBLESHOOTING_HEADERS_VOICE");
            }
        }

        try {
            headersResponse = JsonMapper.getInstance().fromJson(twentyFourSevenHeader, HttpHeader.class);

            AppLogger.info(AppLogger.LogCategory.MCARE, "TROUBLESHOOTING_HEADER: key: " + headersResponse.getKey() + ", value: " + headersResponse.getValue());
        } catch (Exception e) {
            AppLogger.debug(AppLogger.LogCategory.MCARE, "Could not parse TROUBLESHOOTING_HEADER", e);
        }

        return headersResponse;
    }

    /**
     * Builds a service switch request for the given number and submits it as a login call in the
     * home activity task group.
     */
    private void selectService(String msisdn) {
        ServiceSwitcherRequest request = new ServiceSwitcherRequest(this);
        request.setSelectService(msisdn);
        LoginCallable callable = new LoginCallable(this, request, true, false);

        // When card 2 has a link target, it is stored as a pending PAGE deep link before the
        // request is submitted.
        if (getArguments() != null && getArguments().getString("actionButtonLinkTarget2") != null)
            DeepLinkManager.setPendingLink(Uri.parse(DeepLinkManager.buildDeepLink(MenuType.PAGE, getArguments().getString("actionButtonLinkTarget2"))));

        ServiceCallTask<UserAccountResponse> serviceCallTask = TaskExecutor.getDefault().submitRequestInGroup(callable, TaskGroup.ACTIVITY_HOME_GROUP);
        // Both listeners are set after submission; each hides the loader that showLoader below
        // displays.
        serviceCallTask.setResultListener(refreshCallback);
        serviceCallTask.setErrorListener(errorCallback);

        showLoader();
    }

    @Override
    protected void inflateFooter(LayoutInflater inflater, RecyclerScrollView parentView, @Nullable Bundle savedInstanceState) {
        // With attachToRoot true this returns parentView itself, so the cast holds because
        // parentView is a RecyclerScrollView.
        rootScrollView = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_double_support_call, parentView, true);
        MCareTextView supportCallFragmentTitle = (MCareTextView) rootScrollView.findViewByRowViewId(R.id.fragment_menu_support_call_fragment_title);
        LinearLayout supportCard1 = (LinearLayout) rootScrollView.findViewByRowViewId(R.id.fragment_menu_support_card_1);
        MCareTextView card1MessageTitle = (MCareTextView) rootScrollView.findViewByRowViewId(R.id.fragment_menu_support_card_1_message_title);
        MCareTextView card1MessageDescription = (MCareTextView) rootScrollView.findViewByRowViewId(R.id.fragment_menu_support_card_1_message_description);
        MCareButton card1ActionButton1 = (MCareButton) rootScrollView.findViewByRowViewId(R.id.fragment_menu_support_card_1_button_1);
        LinearLayout supportCard2 = (LinearLayout) rootScrollView.findViewByRowViewId(R.id.fragment_menu_support_card_2);
        MCareTextView card2MessageTitle = (MCareTextView) rootScrollView.findViewByRowViewId(R.id.fragment_menu_support_card_2_message_title);
        MCareTextView card2MessageDescription = (MCareTextView) rootScrollView.findViewByRowViewId(R.id.fragment_menu_support_card_2_message_description);
        MCareButton card2ActionButton1 = (MCareButton) rootScrollView.findViewByRowViewId(R.id.fragment_menu_support_card_2_button_1);
        fragmentArguments = getArguments();

        // With no arguments nothing is configured, subtitle stays null and the tracking below uses
        // an empty contextual string.
        if (fragmentArguments != null) {
            final String fragmentTitle = fragmentArguments.getString("fragmentTitle");
            subtitle = fragmentArguments.getString("fragmentSubtitle", "");
            issue = fragmentArguments.getString("issue", "");
            subtitle = fragmentArguments.getString("fragmentSubtitle", "");
            String ivrPhoneNumber = fragmentArguments.getString("ivrPhoneNumber", "16913");
            bundleName = fragmentArguments.getString("bundle", "");
            issue = fragmentArguments.getString("issue", "");
            String acdServiceName = fragmentArguments.getString("acdService", "");

            if (!TextUtils.isEmpty(fragmentTitle)) {
                supportCallFragmentTitle.setText(fragmentTitle);
            }

            // getBoolean defaults to false, so a missing "showCard1" hides the card.
            if (fragmentArguments.getBoolean("showCard1")) {
                supportCard1.setVisibility(View.VISIBLE);
                String messageTitle1 = fragmentArguments.getString("messageTitle1");
                String messageDescription1 = fragmentArguments.getString("messageDescription1");
                final String linkTarget1 = fragmentArguments.getString("actionButtonLinkTarget1");
                final String actionButtonText1 = fragmentArguments.getString("actionButtonText1");

                // Empty or missing texts leave the layout's own text in place.
                if (!TextUtils.isEmpty(messageTitle1))
                    card1MessageTitle.setText(messageTitle1);

                if (!TextUtils.isEmpty(messageDescription1))
                    card1MessageDescription.setText(messageDescription1);

                if (!TextUtils.isEmpty(actionButtonText1))
                    card1ActionButton1.setText(actionButtonText1);

                // The button calls a number only when the link target is empty and
                // "actionButtonCallNumber1" is set, for example target "" with number "123";
                // otherwise it navigates.
                if (!TextUtils.isEmpty(linkTarget1) || TextUtils.isEmpty(fragmentArguments.getString("actionButtonCallNumber1"))) {
                    card1ActionButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With the switch flag and a switch target, the target is passed as
                            // ARG_SWITCH_TARGET; otherwise the link opens without extra arguments.
                            if (fragmentArguments.getBoolean("actionButtonServiceSwitch1") && fragmentArguments.getString("actionButtonLinkTargetSwitch1") != null) {
                                Bundle linkArguments = new Bundle();
                                linkArguments.putString("ARG_SWITCH_TARGET", fragmentArguments.getString("actionButtonLinkTargetSwitch1"));

                                Link.fromLinkDescriptor(LinkDestination.fromName(linkTarget1)).navigateWithBundle((ActivityBase) getActivity(), linkArguments);
                            } else {
                                Link.fromLinkDescriptor(LinkDestination.fromName(linkTarget1)).navigate((ActivityBase) getActivity());
                            }
                        }
                    });
                } else {
                    card1ActionButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Overwrites "ivrPhoneNumber" with this card's number before the
                            // shared call flow runs.
                            fragmentArguments.putString("ivrPhoneNumber", fragmentArguments.getString("actionButtonCallNumber1"));
                            callClickListener.onClick(v);
                        }
                    });
                }
            } else {
                supportCard1.setVisibility(View.GONE);
            }

            // Set up like card 1, except that its link button can also switch service.
            if (fragmentArguments.getBoolean("showCard2")) {
                supportCard2.setVisibility(View.VISIBLE);
                String messageTitle2 = fragmentArguments.getString("messageTitle2");
                String messageDescription2 = fragmentArguments.getString("messageDescription2");
                final String linkTarget2 = fragmentArguments.getString("actionButtonLinkTarget2");
                final String actionButtonText2 = fragmentArguments.getString("actionButtonText2");

                if (!TextUtils.isEmpty(messageTitle2))
                    card2MessageTitle.setText(messageTitle2);

                if (!TextUtils.isEmpty(messageDescription2))
                    card2MessageDescription.setText(messageDescription2);

                if (!TextUtils.isEmpty(actionButtonText2))
                    card2ActionButton1.setText(actionButtonText2);

                // Same rule as card 1: only an empty link target with a set
                // "actionButtonCallNumber2" selects the call action.
                if (!TextUtils.isEmpty(linkTarget2) || TextUtils.isEmpty(fragmentArguments.getString("actionButtonCallNumber2"))) {
                    card2ActionButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (fragmentArguments.getBoolean("actionButtonServiceSwitch2") && fragmentArguments.getString("actionButtonLinkTargetSwitch2") != null) {
                                Bundle linkArguments = new Bundle();
                                linkArguments.putString("ARG_SWITCH_TARGET", fragmentArguments.getString("actionButtonLinkTargetSwitch2"));

                                Link.fromLinkDescriptor(LinkDestination.fromName(linkTarget2)).navigateWithBundle((ActivityBase) getActivity(), linkArguments);
                            } else if (fragmentArguments.getBoolean("actionButtonServiceSwitch2") && fragmentArguments.getBoolean("actionButtonServiceSwitch2") && fragmentArguments.getString("actionButtonLinkTarget2") != null) {
                                selectService(fragmentArguments.getString("actionButtonServiceToSwitch2"));
                            } else {
                                Link.fromLinkDescriptor(LinkDestination.fromName(linkTarget2)).navigate((ActivityBase) getActivity());
                            }
                        }
                    });
                } else {
                    card2ActionButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragmentArguments.putString("ivrPhoneNumber", fragmentArguments.getString("actionButtonCallNumber2"));
                            callClickListener.onClick(v);

                            // After the call flow, a "clearCacheContext" of clear_cache_net,
                            // clear_cache_tv or clear_cache_voice (any case) sets that flag and
                            // "clear_cache_alarms" to true in the session.
                            if ("clear_cache_net".equalsIgnoreCase(fragmentArguments.getString("clearCacheContext")) ||
                                    "clear_cache_tv".equalsIgnoreCase(fragmentArguments.getString("clearCacheContext")) ||
                                    "clear_cache_voice".equalsIgnoreCase(fragmentArguments.getString("clearCacheContext"))) {
                                Session.getInstance().getFeatureFlags().put(fragmentArguments.getString("clearCacheContext"), true);
                                Session.getInstance().getFeatureFlags().put("clear_cache_alarms", true);
                            }
                        }
                    });
                }
            } else {
                supportCard2.setVisibility(View.GONE);
            }
        }

        // Same lowercased subtitle as in callClickListener, so the tracked page name matches the
        // ones that listener excludes.
        final String contextualInfo = (!TextUtils.isEmpty(subtitle)) ? subtitle.toLowerCase() : "";

        // The state template holds the "<screen_title>" placeholder; the replacer pair gives that
        // placeholder and the contextual text joined by "§".
        setTrackingData(
                new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "click2call - support - 3g - <screen_title>"),
                new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<screen_title>§" + contextualInfo));

        // Tracking runs once each time the footer is inflated, after all cards are set up.
        omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
    }

}
