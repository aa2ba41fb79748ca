/*
 * Builds the fixed-line troubleshooting option menu for a voice or internet bundle, choosing which
 * buttons to show from the "bundleType" and "optionAction" arguments. inflateFooter inflates the
 * layout, reads the arguments, and wires each visible button with a tag and one of three click
 * listeners. optionClickListener navigates to the option-selection link with a further
 * optionAction, helperGuideClickListener opens the helper guide with the fields of an IssueTag,
 * and manualsClickListener opens a manual URL. optionClickListener and helperGuideClickListener
 * both read the bundleType field set during inflation and map numeric issue keys to tracking
 * labels through getIssueDescription.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.OmnitureEntry.OmnitureKey;
import com.ixvoza.mCare.links.LinkType;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.DeviceNumber;
import com.ixvoza.mCare.model.Equipment;
import com.ixvoza.mCare.model.VoiceEquipmentList;
import com.ixvoza.mCare.model.types.BundleType;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.MapUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.koin.java.KoinJavaComponent;

/**
 * Option selection screen for step by step guide
 */
public class FixedTroubleshootingOptionSelectionMenuFragment extends AbstractMenuFragment {

    /**
     * Resolved from the Koin container when the fragment is constructed; it sends the screen
     * events for option and helper-guide taps.
     */
    private final AnalyticsTracker tealiumTracker = KoinJavaComponent.get(AnalyticsTracker.class);
    protected RecyclerScrollView scrollView;
    protected LinearLayout equipmentButtonContainer;
    protected MCareButton noAccessButton;
    protected MCareButton slowAccessButton;
    protected MCareButton cableConnectionButton;
    protected MCareButton wifiConnectionButton;
    protected MCareButton noDnsButton;
    protected MCareButton noLineButton;
    protected MCareButton tooLongButton;
    protected MCareButton makeCallButton;
    protected MCareButton receiveCallButton;
    protected MCareButton callQualityButton;
    protected MCareButton otherButton;

    /**
     * Set once in inflateFooter from the arguments, falling back to _UNKNOWN; the click listeners
     * copy it into the next screen's bundle, so they rely on inflateFooter having run first.
     */
    protected BundleType bundleType;
    /**
     * Null when there are no arguments or no "optionAction" entry, which selects the first-level
     * menu of either service.
     */
    protected String optionAction;

    /**
     * Used for buttons that lead to a further option menu: the view's plain tag must be a Pair of
     * bundle key and value, for example "optionAction" to "selectNumber", and the
     * R.id.troubleshooting_issue_key tag must hold an Integer issue key.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("bundleType", bundleType.toString());
            // Unchecked cast; only buttons tagged with a Pair get this listener, since an IssueTag
            // here would throw ClassCastException.
            Pair<String, String> actionPair = (Pair<String, String>) view.getTag();
            bundle.putString(actionPair.first, actionPair.second);
            //Start tealium
            try {
                // Unboxing the keyed tag throws if it is missing; the catch keeps a tracking
                // failure from stopping the navigation below. An unknown key still sends an event
                // with an empty label here.
                String tealiumTag = getIssueDescription((int) view.getTag(R.id.troubleshooting_issue_key));
                tealiumTracker.trackScreenEvent(getScreenName(), tealiumTag);
            } catch (Exception e) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.ANALYTCS, "Error tracking Tealium event", e);
            }

            //end tealium
            Link link = Link.fromLinkType(LinkType.FIXED_SERVICE_TROUBLESHOOTING_OPTION_SELECTION);
            // The next screen receives only bundleType and the Pair entry; the issue key is used
            // for tracking and is not passed on.
            link.navigateWithBundle((ActivityBase) getActivity(), bundle);
        }
    };

    /**
     * Used for buttons that open a guide directly; the view's tag must be an IssueTag, whose
     * fields go into the bundle.
     */
    private View.OnClickListener helperGuideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("bundleType", bundleType.toString());
            IssueTag issueTag = (IssueTag) view.getTag();

            //Start tealium tracking
            String tealiumTag = getIssueDescription(issueTag.issueKey);
            // Device buttons carry only an equipment index, so issueKey stays 0,
            // getIssueDescription returns an empty string and no event is sent.
            if (!TextUtils.isEmpty(tealiumTag)) {
                tealiumTracker.trackScreenEvent(getScreenName(), tealiumTag);
            }
            //END tealium tracking
            Link link = Link.fromLinkType(LinkType.FIXED_SERVICE_TROUBLESHOOTING_HELPER_GUIDE);
            link.navigateWithBundle((ActivityBase) getActivity(), issueTag.addToBundle(bundle));
        }
    };

    /**
     * Opens a manual in a browser page; the view's tag is the manual URL from getWifiIssueManual
     * and may be null.
     */
    private View.OnClickListener manualsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            List<Pair<OmnitureKey, String>> trackingPairs = new ArrayList<>(3);
            // The state text holds <service> and <step> placeholders; each REPLACER entry gives a
            // placeholder, then §, then the text that fills it.
            trackingPairs.add(new Pair<>(OmnitureKey.TRACK_STATE, "troubleshooting – <service> – <step>"));
            trackingPairs.add(new Pair(OmnitureKey.REPLACER, "<service>§internet"));
            trackingPairs.add(new Pair(OmnitureKey.REPLACER, "<step>§slow access wifi"));
            // Tracking runs before the tag check, so a tap is tracked even when there is no URL to
            // open.
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingPairs);

            Bundle bundle = new Bundle();
            bundle.putString(BrowserActivity.titleKey, getText("texts.webviews.troubleshooting.manuals"));
            // With a null tag no navigation happens and the prepared bundle is dropped.
            if (view.getTag() != null) {
                String url = (String) view.getTag();
                Link link = Link.fromPageTypeAndUrl(MenuType.TAB_NAV, url);
                link.navigateWithBundle((ActivityBase) getContext(), bundle);
            }
        }
    };

    @Override
    protected void inflateFooter(LayoutInflater inflater, RecyclerScrollView footer, @Nullable Bundle savedInstanceState) {
        // Inflating with attachToRoot true returns the root passed in, so scrollView is the footer
        // itself, now holding the layout's rows; the buttons below are found through its row
        // lookup.
        scrollView = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_fixed_troubleshooting_option_selection, footer, true);
        equipmentButtonContainer = (LinearLayout) scrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_option_selection_container_select_number);
        noAccessButton = (MCareButton) scrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_option_selection_button_no_access);
        slowAccessButton = (MCareButton) scrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_option_selection_button_slow_access);
        cableConnectionButton = (MCareButton) scrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_option_selection_button_connection_cable);
        wifiConnectionButton = (MCareButton) scrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_option_selection_button_connection_wifi);
        noDnsButton = (MCareButton) scrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_option_selection_button_no_dns);

        noLineButton = (MCareButton) scrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_option_selection_button_no_line);
        tooLongButton = (MCareButton) scrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_option_selection_button_too_long);
        makeCallButton = (MCareButton) scrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_option_selection_button_make_call);
        receiveCallButton = (MCareButton) scrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_option_selection_button_receive_call);
        callQualityButton = (MCareButton) scrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_option_selection_button_call_quality);

        otherButton = (MCareButton) scrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_option_selection_button_other);

        // Missing arguments, or an empty "bundleType", give _UNKNOWN, which falls to the default
        // case and only logs a warning.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String bundleTypeString = arguments.getString("bundleType");
            bundleType = TextUtils.isEmpty(bundleTypeString) ? BundleType._UNKNOWN : BundleType.fromString(bundleTypeString);
            optionAction = arguments.getString("optionAction");
        } else {
            bundleType = BundleType._UNKNOWN;
        }

        // Each branch makes visible and wires only its own service's buttons; the others are not
        // touched here.
        switch (bundleType) {
            case VOICE: {
                // Second-level voice menu with one button per voice number; "selectNumber" is the
                // value the voice issue buttons below pass on when there is more than one number.
                if (!TextUtils.isEmpty(optionAction) && "selectNumber".equalsIgnoreCase(optionAction)) {
                    VoiceEquipmentList voiceEquipmentList = Session.getInstance().getFixedVoice();
                    // If the session holds no numbers, the container stays empty and only a
                    // warning is logged; the page state is still tracked after the branch.
                    if (voiceEquipmentList == null || ListUtils.isEmpty(voiceEquipmentList.getVoiceEquipments())) {
                        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Although it was instructed the user to select a number, there are no numbers to display.");
                    } else {
                        List<DeviceNumber> deviceList = voiceEquipmentList.getVoiceEquipments();
                        for (int deviceIndex = 0; deviceIndex < deviceList.size(); deviceIndex++) {
                            DeviceNumber device = deviceList.get(deviceIndex);
                            // attachToRoot false gives the button the container's layout
                            // parameters yet returns the button itself, not the container, which
                            // the cast and the addView below need.
                            MCareButton deviceButton = (MCareButton) LayoutInflater.from(getContext()).inflate(R.layout.view_button_fixed_troubleshooting_option, equipmentButtonContainer, false);
                            deviceButton.setText(device.getNumber());
                            // The list position becomes equipmentIndex, so the first number sends
                            // 0, the second 1, and so on; issueKey stays 0 for these tags.
                            deviceButton.setTag(new IssueTag(deviceIndex));
                            deviceButton.setOnClickListener(helperGuideClickListener);
                            equipmentButtonContainer.addView(deviceButton);
                        }
                    }
                } else {
                    // First-level voice menu.
                    noLineButton.setVisibility(View.VISIBLE);
                    tooLongButton.setVisibility(View.VISIBLE);
                    makeCallButton.setVisibility(View.VISIBLE);
                    receiveCallButton.setVisibility(View.VISIBLE);
                    callQualityButton.setVisibility(View.VISIBLE);
                    otherButton.setVisibility(View.VISIBLE);

                    VoiceEquipmentList voiceEquipmentList = Session.getInstance().getFixedVoice();
                    // we only do this give the user the chance to select the right number if there are several eligible for troubleshooting

                    if (voiceEquipmentList != null && voiceEquipmentList.getVoiceEquipments() != null && voiceEquipmentList.getVoiceEquipments().size() > 1) {

                        // With two or more numbers each issue button first leads to number
                        // selection by passing optionAction=selectNumber; with one number or none
                        // it goes straight to the guide.
                        Pair<String, String> getOptions = new Pair("optionAction", "selectNumber");
                        noLineButton.setTag(getOptions);
                        // Voice issue keys run from 6 to 11 and must match the cases in
                        // getIssueDescription, for example 8 gives "no line signal".
                        noLineButton.setTag(R.id.troubleshooting_issue_key, 8);
                        noLineButton.setOnClickListener(optionClickListener);

                        tooLongButton.setTag(getOptions);
                        tooLongButton.setTag(R.id.troubleshooting_issue_key, 10);
                        tooLongButton.setOnClickListener(optionClickListener);

                        makeCallButton.setTag(getOptions);
                        makeCallButton.setTag(R.id.troubleshooting_issue_key, 7);
                        makeCallButton.setOnClickListener(optionClickListener);

                        receiveCallButton.setTag(getOptions);
                        receiveCallButton.setTag(R.id.troubleshooting_issue_key, 9);
                        receiveCallButton.setOnClickListener(optionClickListener);

                        callQualityButton.setTag(getOptions);
                        callQualityButton.setTag(R.id.troubleshooting_issue_key, 6);
                        callQualityButton.setOnClickListener(optionClickListener);

                        otherButton.setTag(getOptions);
                        otherButton.setTag(R.id.troubleshooting_issue_key, 11);
                        otherButton.setOnClickListener(optionClickListener);

                    } else {
                        // The IssueTag carries the key and the button's own label, so the guide
                        // gets issueKey 8, issueText with that label and equipmentIndex 0.
                        noLineButton.setTag(new IssueTag(8, noLineButton.getText().toString()));
                        noLineButton.setOnClickListener(helperGuideClickListener);

                        tooLongButton.setTag(new IssueTag(10, tooLongButton.getText().toString()));
                        tooLongButton.setOnClickListener(helperGuideClickListener);

                        makeCallButton.setTag(new IssueTag(7, makeCallButton.getText().toString()));
                        makeCallButton.setOnClickListener(helperGuideClickListener);

                        receiveCallButton.setTag(new IssueTag(9, receiveCallButton.getText().toString()));
                        receiveCallButton.setOnClickListener(helperGuideClickListener);

                        callQualityButton.setTag(new IssueTag(6, callQualityButton.getText().toString()));
                        callQualityButton.setOnClickListener(helperGuideClickListener);

                        otherButton.setTag(new IssueTag(11, otherButton.getText().toString()));
                        otherButton.setOnClickListener(helperGuideClickListener);

                    }

                }
                //Start ominture
                trackPageState(new Pair<>(OmnitureKey.TRACK_STATE, "troubleshooting – <service>"), new Pair<>(OmnitureKey.REPLACER, "<service>§voice"));
                //End ominture
                break;
            }
            case NET: {
                // Second-level internet menu for slow access: the cable button goes to the guide
                // with key 3, while the Wi-Fi button opens a manual.
                if (!TextUtils.isEmpty(optionAction) && "slowAccess".equalsIgnoreCase(optionAction)) {

                    cableConnectionButton.setVisibility(View.VISIBLE);
                    wifiConnectionButton.setVisibility(View.VISIBLE);
                    // Here the issue text comes from a text resource key instead of the button
                    // label.
                    cableConnectionButton.setTag(new IssueTag(3, getText("fixed.troubleshooting.internet.problem.slow.access")));
                    cableConnectionButton.setOnClickListener(helperGuideClickListener);

                    // The tag is the manual URL string that manualsClickListener reads; it may be
                    // null when no manual is found.
                    wifiConnectionButton.setTag(getWifiIssueManual());
                    wifiConnectionButton.setOnClickListener(manualsClickListener);

                    setTrackingData(
                            new Pair<>(OmnitureKey.TRACK_STATE, "troubleshooting – <service> – <step>"),
                            new Pair(OmnitureKey.REPLACER, "<service>§internet"),
                            new Pair(OmnitureKey.REPLACER, "<step>§slow access"));

                    trackPageState();
                } else {
                    noAccessButton.setVisibility(View.VISIBLE);
                    slowAccessButton.setVisibility(View.VISIBLE);
                    noDnsButton.setVisibility(View.VISIBLE);
                    otherButton.setVisibility(View.VISIBLE);

                    // Only slow access leads to a further menu, through optionAction=slowAccess
                    // and key 12; no access, no DNS and other go straight to the guide with keys
                    // 1, 2 and 5.
                    Pair<String, String> getOptions = new Pair("optionAction", "slowAccess");
                    slowAccessButton.setTag(getOptions);
                    slowAccessButton.setTag(R.id.troubleshooting_issue_key, 12);
                    slowAccessButton.setOnClickListener(optionClickListener);

                    noAccessButton.setTag(new IssueTag(1, noAccessButton.getText().toString()));
                    noAccessButton.setOnClickListener(helperGuideClickListener);

                    noDnsButton.setTag(new IssueTag(2, noDnsButton.getText().toString()));
                    noDnsButton.setOnClickListener(helperGuideClickListener);
                    otherButton.setTag(new IssueTag(5, otherButton.getText().toString()));
                    otherButton.setOnClickListener(helperGuideClickListener);
                    //Start ominture
                    trackPageState(new Pair<>(OmnitureKey.TRACK_STATE, "troubleshooting – <service>"), new Pair<>(OmnitureKey.REPLACER, "<service>§internet"));
                    //End ominture
                }
                break;
            }
            case TV: {
                AppLogger.logWarning(AppLogger.LogCategory.MCARE, bundleType.toString() + " bundle type TV is not meant for this screen...");
                break;
            }
            // Unknown or TV bundle types leave every button untouched and send no page tracking.
            default: {
                AppLogger.logWarning(AppLogger.LogCategory.MCARE, bundleType.toString() + " bundle type is not meant for this screen...");
            }
        }

    }

    /**
     * Returns the Wi-Fi manual URL, preferring the line device's own "wifiissue" entry over the
     * session's router manuals; the result can still be null or empty if neither has one.
     */
    private String getWifiIssueManual() {
        UserSession session = Session.getInstance();

        Equipment accountLimit = session.getLineDevice();
        HashMap<String, String> specificManuals = accountLimit != null ? accountLimit.getSpecificManuals() : null;
        String manual = MapUtils.isEmpty(specificManuals) ? null : specificManuals.get("wifiissue");

        if (TextUtils.isEmpty(manual)) {
            // Reached when there is no line device, no specific manuals, or an empty "wifiissue"
            // entry.
            manual = session.getNetManuals().getRouter().get("wifiissue");
        }

        return manual;
    }

    /**
     * Maps an issue key to the label sent with screen events; keys 5 and 11 are the internet and
     * voice "other" buttons and share one label, and any unmapped key, including 0, gives an empty
     * string.
     */
    public static String getIssueDescription(int issueTag) {
        String tealiumTag;
        switch (issueTag) {
            case 1:
                tealiumTag = "no access";
                break;
            case 2:
                tealiumTag = "no web";
                break;
            case 3:
                tealiumTag = "slow access cable";
                break;
            case 4:
                tealiumTag = "slow access wifi";
                break;
            case 5:
            case 11:
                tealiumTag = "other";
                break;
            case 6:
                tealiumTag = "quality in calls";
                break;
            case 7:
                tealiumTag = "doesnt make calls";
                break;
            case 8:
                tealiumTag = "no line signal";
                break;
            case 9:
                tealiumTag = "doesnt receive calls";
                break;
            case 10:
                tealiumTag = "time to have signal";
                break;
            case 12:
                tealiumTag = "slow access";
                break;
            default:
                tealiumTag = "";
        }
        return tealiumTag;
    }

    /**
     * Keeps track of which issue was tapped
     */
    private class IssueTag {
        /**
         * Index into the session's voice equipment list; the issue constructor leaves it at 0, and
         * since the check below accepts 0, addToBundle always puts it.
         */
        int equipmentIndex;
        /**
         * Positive values are the keys of getIssueDescription; 0 means none and is left out of the
         * bundle.
         */
        int issueKey;
        String issueText;

        public IssueTag(int equipmentIndex) {
            this.equipmentIndex = equipmentIndex;
        }

        public IssueTag(int issueKey, String issueText) {
            this.issueKey = issueKey;
            this.issueText = issueText;
        }

        /**
         * Creates a bundle when given null and returns the one it filled. A device tag for the
         * second number yields only equipmentIndex 1; an issue tag (8, label) yields
         * equipmentIndex 0, issueKey 8 and issueText label.
         */
        Bundle addToBundle(Bundle bundle) {
            bundle = bundle != null ? bundle : new Bundle();
            if (equipmentIndex >= 0) {
                bundle.putInt("equipmentIndex", equipmentIndex);
            }
            if (issueKey > 0) {
                bundle.putInt("issueKey", issueKey);
            }
            if (!TextUtils.isEmpty(issueText)) {
                bundle.putString("issueText", issueText);
            }
            return bundle;
        }
    }

}
