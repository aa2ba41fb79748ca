/*
 * Shows one subscribed fixed-service bundle (TV, internet or voice) as a header button with a
 * collapsible list of equipment rows under it. bindBundle fills the header from the bundle.
 * showBundleDetail, or the listener handed out by getFixedBundleDetailResultListener, takes a
 * services summary response, and populateEquipment stores that in the session and has the inner
 * generator build rows for the bundle type into detailsLayout. Rows open manuals, Wi-Fi settings
 * or troubleshooting. The troubleshooting button sends an issues-and-alarms request, and
 * troubleshootResultListener picks the next screen from its result. The generator sets hasErrors
 * and the status icon code reads it, and bindBundle must run before any detail call because
 * several paths dereference the bound bundle without a null check.
 */
package com.ixvoza.mCare.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent;
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey;
import com.ixvoza.mCare.analytics.OmnitureEntry.OmnitureKey;
import com.ixvoza.mCare.analytics.OmnitureTracker;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.links.LinkType;
import com.ixvoza.mCare.model.BoxList;
import com.ixvoza.mCare.model.Box;
import com.ixvoza.mCare.model.DeviceNumber;
import com.ixvoza.mCare.model.Equipment;
import com.ixvoza.mCare.model.LineDevice;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.model.SubscribedBundle;
import com.ixvoza.mCare.model.VoiceEquipmentList;
import com.ixvoza.mCare.model.requests.FixedIssuesAndAlarmsRequest;
import com.ixvoza.mCare.model.responses.IssuesResponse;
import com.ixvoza.mCare.model.responses.ServicesSummaryResponse;
import com.ixvoza.mCare.model.types.BundleType;
import com.ixvoza.mCare.model.types.EquipmentType;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.NetworkUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Header plus expandable detail section for a single fixed-service bundle. The context it is built
 * with is cast to ActivityBase for every navigation, so it must be created from an ActivityBase.
 */
public class FixedServiceEntryInfoLinearLayout extends LinearLayout {
    /**
     * Kept from initViews. Listeners reach it as FixedServiceEntryInfoLinearLayout.this.context
     * wherever a local map named context hides it.
     */
    private Context context;

    /**
     * Header view. Its click listener is attached only at the end of showBundleDetail, so taps
     * before the first detail load do nothing.
     */
    private FrameLayout bundleButton;
    private MCareTextView topText;
    private MCareTextView bottomText;
    private ImageView leftIcon;
    private ImageView middleIcon;
    /**
     * Visible while detail is loading. Hidden by populateEquipment or by the failure branch of
     * showBundleDetail.
     */
    private ProgressBar loadingBar;
    /**
     * Chevron that bundleClickListener rotates. It is hidden in initViews until detail data or an
     * error is shown.
     */
    private ImageView rightIcon;

    /**
     * Receives separators, equipment rows or the error row. showBundleDetail empties it before
     * each refill.
     */
    private ExpandableLinearLayout detailsLayout;

    /**
     * Null until bindBundle runs. Only getBundleType checks for null; populateEquipment,
     * openTroubleshooting and troubleshootResultListener dereference it directly.
     */
    private SubscribedBundle bundle;

    /**
     * Session read for issues, feature flags, strings and the selected service. Set in initViews
     * and set again in bindBundle.
     */
    private Session appState;

    /**
     * Cleared at the start of showBundleDetail and set true by the generator when any device
     * reports its own error. It drives the red status icon and the automatic expand.
     */
    private boolean hasErrors = false;

    /**
     * Builds the row views for one bundle into entries and returns that same list.
     * populateEquipment makes a new instance for each call, so the list always starts empty.
     */
    private class EquipmentEntryViewGenerator {
        List<View> entries = new ArrayList<>();

        /**
         * Row most recently inflated by inflateEntry. Each loop pass overwrites these fields, so
         * they always point at the current row. They hide the outer fields with the same names.
         */
        View entryView;
        ImageView leftIcon;
        MCareTextView topText;
        MCareTextView bottomText;
        ImageView middleIcon;


        EquipmentEntryViewGenerator() {

        }


        /**
         * Writes into the generator's leftIcon, so it must follow inflateEntry for the same row.
         * With a null or empty URL the layout's default image stays.
         */
        void loadEquipmentImage(Equipment equipment) {
            if (!StringUtils.isNullOrEmpty(equipment.getEquipmentImageURL())) {
                ImageLoader.with(context, appState).loadDeprecated(equipment.getEquipmentImageURL())

                        .into(leftIcon);
            }
        }


        /**
         * Static row with no click handler. It uses local views, so the current-row fields set by
         * inflateEntry stay untouched.
         */
        void addSuperWifiEntry() {
            View entryView = LayoutInflater.from(context).inflate(R.layout.view_fixed_service_bundle_equipment_entry, detailsLayout, false);

            TextView topText = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_top_text);
            TextView bottomText = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_bottom_text);
            ImageView leftIcon = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_left_icon);
            ImageView middleIcon = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_middle_icon);
            ImageView rightIcon = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_right_icon);


            topText.setText(appState.getStringOrKey("texts.mva10.fixedservice.homescreen.bundles.net.equipments.superwifi"));
            bottomText.setVisibility(GONE);
            middleIcon.setVisibility(GONE);
            rightIcon.setVisibility(GONE);

            leftIcon.setImageResource(R.drawable.ic_super_wifi);

            entries.add(entryView);
        }

        /**
         * Adds an alert row whose button starts the request-based troubleshooting flow in
         * troubleshootClickListener.
         */
        void addTroubleshootingAlert(String equipmentName, String diagnosisCode, EquipmentType equipmentType) {
            View entryView = LayoutInflater.from(context).inflate(R.layout.view_fixed_service_troubleshooting_alert_entry, detailsLayout, false);

            MCareTextView topText = entryView.findViewById(R.id.view_fixed_service_troubleshooting_alert_entry_text);

            // The diagnosis code becomes part of the string key, so each code looks up its own
            // message.
            String alertText = getLocalizedText("texts.error.fixed.service.diagnosis.code." + diagnosisCode);
            // With a null or empty name only the alert text shows. With name "Router" and alert
            // "No signal" the result is "Router\nNo signal". Every caller here passes null.
            topText.setText(TextUtils.isEmpty(equipmentName) ? (alertText) : (equipmentName + (TextUtils.isEmpty(alertText) ? "" : "\n" + alertText)));

            MCareButton button = entryView.findViewById(R.id.view_fixed_service_troubleshooting_alert_entry_button);
            button.setText(getLocalizedText("texts.mva10.fixedservice.homescreen.bundles.button.troubleshooting"));
            // troubleshootClickListener reads this array back: index 0 is parsed with
            // EquipmentType.fromString and index 1 is tracked as the diagnosis code.
            button.setTag(new String[]{equipmentType.toString(), diagnosisCode});
            button.setOnClickListener(troubleshootClickListener);

            entries.add(entryView);
        }

        /**
         * Adds a row that opens troubleshooting straight away, without the issues request the
         * alert button sends. The row is only offered when no error was found.
         */
        void addResolutionEntry(EquipmentType equipmentType) {
            View entryView = LayoutInflater.from(context).inflate(R.layout.view_fixed_service_bundle_equipment_entry, detailsLayout, false);

            ImageView leftIcon = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_left_icon);
            TextView topText = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_top_text);
            TextView bottomText = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_bottom_text);
            ImageView middleIcon = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_middle_icon);

            topText.setText(appState.getStringOrKey("texts.mva10.fixedservice.homescreen.bundles.button.troubleshootingresolution"));
            bottomText.setVisibility(GONE);
            middleIcon.setVisibility(GONE);

            leftIcon.setImageResource(R.drawable.ic_engineer);

            // This map is named context and hides the outer field, which is why the click handler
            // below names the layout's context in full.
            final Map<Object, String> context = new HashMap<>(1);

            entryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Pair<OmnitureKey, String>> journeyDetails = new ArrayList<>(3);

                    switch (equipmentType) {
                        case BOX:
                            // getTag here resolves to this layout, not the row, so the screen name
                            // is whatever the host tagged on this view. It is null if the host set
                            // nothing.
                            tealiumTracker.trackScreenEventWithReplace((String) getTag(R.id.tealium_screen_name), "troubleshoot <service>", "<service>", "tv");

                            journeyDetails.add(new Pair<>(OmnitureKey.TRACK_STATE, "troubleshooting \u2013 <service>"));
                            journeyDetails.add(new Pair<>(OmnitureKey.REPLACER, "<service>\u00a7tv"));

                            context.put(TrackingKey.CONTEXT_BUNDLE_TYPE, "Tv");
                            break;
                        case ROUTER:
                            tealiumTracker.trackScreenEventWithReplace((String) getTag(R.id.tealium_screen_name), "troubleshoot <service>", "<service>", "internet");

                            journeyDetails.add(new Pair<>(OmnitureKey.TRACK_STATE, "troubleshooting \u2013 <service>"));
                            journeyDetails.add(new Pair<>(OmnitureKey.REPLACER, "<service>\u00a7internet"));

                            context.put(TrackingKey.CONTEXT_BUNDLE_TYPE, "Net");
                            break;
                        case PHONE:
                            tealiumTracker.trackScreenEventWithReplace((String) getTag(R.id.tealium_screen_name), "troubleshoot <service>", "<service>", "voice");

                            journeyDetails.add(new Pair<>(OmnitureKey.TRACK_STATE, "troubleshooting \u2013 <service>"));
                            journeyDetails.add(new Pair<>(OmnitureKey.REPLACER, "<service>\u00a7voice"));

                            context.put(TrackingKey.CONTEXT_BUNDLE_TYPE, "Voice");
                            break;
                    }

                    // Navigation happens before tracking. For an equipment type outside the three
                    // cases no service pairs are added, but the navigation and the journey start
                    // still run.
                    openTroubleshooting();

                    // The journey-start pair always goes last, after any service pairs from the
                    // switch.
                    journeyDetails.add(new Pair<>(OmnitureKey.JOURNEY_STATE, "JourneyStartEvent"));
                    journeyTracker.trackByList((ActivityBase) FixedServiceEntryInfoLinearLayout.this.context, Session.getInstance(), journeyDetails);
                    analyticsTracker.trackClickOnly(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_FIXED_SERVICE_HOME_BUNDLE_TROUBLESHOOT_RESOLUTION, context));
                }
            });

            entries.add(entryView);
        }

        /**
         * Row linking to Wi-Fi settings. Built only when the router reports its settings as
         * visible.
         */
        void addWifiSettingsEntry() {
            View entryView = LayoutInflater.from(context).inflate(R.layout.view_fixed_service_bundle_equipment_entry, detailsLayout, false);

            ImageView leftIcon = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_left_icon);
            TextView topText = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_top_text);
            TextView bottomText = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_bottom_text);
            ImageView middleIcon = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_middle_icon);

            topText.setText(appState.getStringOrKey("texts.screen.myproductsandservices.fixed.equipments.wifisettings.title"));

            bottomText.setVisibility(GONE);
            middleIcon.setVisibility(GONE);

            leftIcon.setImageResource(R.drawable.ic_settings);

            entryView.setOnClickListener(wifiSettingsClickListener);

            entries.add(entryView);
        }

        /**
         * Must run before the generator's topText, bottomText, leftIcon or middleIcon are used for
         * a new row. Inflating with detailsLayout as parent without attaching gives the row
         * matching layout params.
         */
        void inflateEntry() {
            entryView = LayoutInflater.from(context).inflate(R.layout.view_fixed_service_bundle_equipment_entry, detailsLayout, false);

            leftIcon = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_left_icon);
            topText = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_top_text);
            bottomText = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_bottom_text);
            middleIcon = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_middle_icon);

            ImageView rightIcon = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_right_icon);
        }

        /**
         * A null device returns an empty list. Otherwise the rows come in this order: separator,
         * manual row, an alert if the router has its own error, optional super Wi-Fi, optional
         * settings, and a resolution row only when neither a common issue nor a router error
         * exists.
         */
        List<View> buildRouterEntries(LineDevice lineDevice) {
            if (lineDevice != null) {
                entries.add(getSeparatorView());

                inflateEntry();

                String text = getLocalizedText("texts.mva10.fixedservice.homescreen.bundles.net.equipments.manual");
                // The description is substituted into the localized template at its
                // {{equipmentDescription}} placeholder.
                text = text.replace("{{equipmentDescription}}", lineDevice.getDescription());

                topText.setText(text);

                bottomText.setVisibility(GONE);

                loadEquipmentImage(lineDevice);

                entryView.setTag(lineDevice);

                entryView.setOnClickListener(manualClickListener);

                entries.add(entryView);

                // The icon is set after the row is already in entries, which works because the
                // list holds the view itself. A common issue turns the icon red but adds no alert
                // and leaves hasErrors unchanged.
                if (appState.getServiceIssues() != null && appState.getServiceIssues().isCommonIssue()) {
                    middleIcon.setImageResource(R.drawable.ic_cross_red_inverted);
                } else if (lineDevice.hasErrors()) {
                    middleIcon.setImageResource(R.drawable.ic_cross_red_inverted);
                    addTroubleshootingAlert(null, lineDevice.getDiagnosisCode(), EquipmentType.ROUTER);
                    hasErrors = true;
                }

                if (Session.getInstance().hasSuperWifi()) {
                    entries.add(getSeparatorView());
                    addSuperWifiEntry();
                }

                // Like the super Wi-Fi row, this row gets its own separator first, so each
                // optional row sits under a divider.
                if (lineDevice.getSettingsVisible()) {
                    entries.add(getSeparatorView());
                    addWifiSettingsEntry();
                }

                // Negation of the two error branches above, so a router row gets either an alert
                // or a resolution entry, never both. Under a common issue it gets neither.
                if ((appState.getServiceIssues() == null || !appState.getServiceIssues().isCommonIssue()) && !lineDevice.hasErrors()) {
                    entries.add(getSeparatorView());
                    addResolutionEntry(EquipmentType.ROUTER);
                }
            }


            return entries;
        }

        /**
         * One separator and manual row per box, with an alert after each failing box. A single
         * resolution row is added at the end only when no box failed and there is no common issue.
         * Example: box A ok, box B not ok gives separator, A, separator, B, alert B, and no
         * resolution row.
         */
        List<View> buildBoxEntries(BoxList boxList) {

            if (boxList != null) {

                // Tracks failures across all boxes. hasErrors only shows that some device failed,
                // and it may already be set.
                boolean noErrors = true;

                for (Box box : boxList.getBoxes()) {
                    entries.add(getSeparatorView());

                    inflateEntry();

                    String text = getLocalizedText("texts.mva10.fixedservice.homescreen.bundles.tv.equipments.manual");
                    text = text.replace("{{equipmentDescription}}", box.getDescription());

                    topText.setText(text);
                    bottomText.setVisibility(GONE);

                    loadEquipmentImage(box);

                    entryView.setTag(box);

                    entryView.setOnClickListener(manualClickListener);

                    entries.add(entryView);

                    // A common issue overrides per-box state: every row gets the red icon and no
                    // alerts are added.
                    if (appState.getServiceIssues() != null && appState.getServiceIssues().isCommonIssue()) {
                        middleIcon.setImageResource(R.drawable.ic_cross_red_inverted);

                    } else if (!box.isOk()) {
                        middleIcon.setImageResource(R.drawable.ic_cross_red_inverted);
                        addTroubleshootingAlert(null, box.getDiagnosisCode(), EquipmentType.BOX);
                        noErrors = false;
                        hasErrors = true;
                    }

                }

                if ((appState.getServiceIssues() == null || !appState.getServiceIssues().isCommonIssue()) && noErrors) {
                    entries.add(getSeparatorView());
                    addResolutionEntry(EquipmentType.BOX);
                }
            }


            return entries;
        }

        /**
         * Same structure as buildBoxEntries, for voice lines. The template placeholder is
         * {{voiceNumber}}, filled with the line's number.
         */
        List<View> buildVoiceEntries(VoiceEquipmentList voiceEquipmentList) {

            if (voiceEquipmentList != null) {

                boolean noErrors = true;

                for (DeviceNumber deviceNumber : voiceEquipmentList.getVoiceEquipments()) {
                    entries.add(getSeparatorView());

                    inflateEntry();

                    String text = getLocalizedText("texts.mva10.fixedservice.homescreen.bundles.voice.equipments.manual");
                    text = text.replace("{{voiceNumber}}", deviceNumber.getNumber());

                    topText.setText(text);
                    bottomText.setVisibility(GONE);

                    loadEquipmentImage(deviceNumber);

                    entryView.setTag(deviceNumber);

                    entryView.setOnClickListener(manualClickListener);

                    entries.add(entryView);

                    // Under a common issue every line shows red without an alert, and noErrors
                    // stays true. The check below still hides the resolution row.
                    if (appState.getServiceIssues() != null && appState.getServiceIssues().isCommonIssue()) {
                        middleIcon.setImageResource(R.drawable.ic_cross_red_inverted);

                    } else if (!deviceNumber.isOk()) {
                        middleIcon.setImageResource(R.drawable.ic_cross_red_inverted);
                        addTroubleshootingAlert(null, deviceNumber.getDiagnosisCode(), EquipmentType.PHONE);
                        noErrors = false;
                        hasErrors = true;
                    }

                }


                // With an empty equipment list noErrors stays true, so the result is just a
                // separator and the resolution row.
                if ((appState.getServiceIssues() == null || !appState.getServiceIssues().isCommonIssue()) && noErrors) {
                    entries.add(getSeparatorView());
                    addResolutionEntry(EquipmentType.PHONE);
                }


            }

            return entries;
        }


    }

    /**
     * Null-safe type lookup. Used only for the expand analytics, where the layout may be toggled
     * before bindBundle.
     */
    private BundleType getBundleType() {
        if (bundle == null) {
            return BundleType._UNKNOWN;
        }

        return bundle.getTypeEnum();
    }

    /**
     * Toggles the details and rotates the chevron. Expanding turns it 0→180 degrees and collapsing
     * turns it 180→0. The state is checked before toggling, so the angles match the new state.
     */
    private View.OnClickListener bundleClickListener =(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            float from = 0;
            float to = 0;

            if (detailsLayout.isExpanded()) {
                detailsLayout.collapse();
                from = 180;
            } else {
                detailsLayout.expand();
                to = 180;
            }

            // Pivots at the centre of the icon. setFillAfter keeps the final angle after the
            // animation ends, which is what leaves the chevron flipped while expanded.
            RotateAnimation rotateAnimation = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new DecelerateInterpolator(3.0f));
            rotateAnimation.setDuration(getResources().getInteger(R.integer.tm_default_interactive_transition_time_exponential_ms));
            rotateAnimation.setFillAfter(true);

            rightIcon.startAnimation(rotateAnimation);
        }
    });

    /**
     * Inflated against detailsLayout so its layout params are margin-capable for the casts below.
     * The margins are assigned in raw pixels.
     */
    private View getSeparatorView() {

        View separatorView = LayoutInflater.from(context).inflate(R.layout.view_separator_grey, detailsLayout, false);
        ((MarginLayoutParams) separatorView.getLayoutParams()).leftMargin = 60;
        ((MarginLayoutParams) separatorView.getLayoutParams()).rightMargin = 60;

        return separatorView;
    }

    private String getLocalizedText(String key) {
        return appState.getStringOrKey(key);
    }

    /**
     * The only constructor here. It passes no attributes or style to initViews.
     */
    public FixedServiceEntryInfoLinearLayout(Context context) {
        super(context);

        initViews(context, null, 0, 0);
    }

    /**
     * The tag must be an Equipment, as the build methods set it. PDF links go to the activity's
     * external request adapter, and anything else, including a null URL, opens in-app with a
     * manuals title.
     */
    private OnClickListener manualClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Equipment equipment = (Equipment) v.getTag();

            final Map<Object, String> context = new HashMap<>(2);

            // AnalyticsTracking
            switch (equipment.getEquipmentKeyEnum()) {
                case BOX:
                    tealiumTracker.trackScreenEvent((String) getTag(R.id.tealium_screen_name), "tv");
                    context.put(TrackingKey.CONTEXT_BUNDLE_TYPE, "Tv");
                    break;
                case ROUTER:
                    tealiumTracker.trackScreenEvent((String) getTag(R.id.tealium_screen_name), "internet");
                    context.put(TrackingKey.CONTEXT_BUNDLE_TYPE, "Net");
                    break;
                case PHONE:
                    tealiumTracker.trackScreenEvent((String) getTag(R.id.tealium_screen_name), "voice");
                    context.put(TrackingKey.CONTEXT_BUNDLE_TYPE, "Voice");
                    break;
            }

            // Only the manual stored under "homepage" is used.
            String manualURL = equipment.getSpecificManuals().get("homepage");

            // The click is tracked with the URL before navigating, even when the URL is null.
            context.put(TrackingKey.ACTION_URL, manualURL);
            analyticsTracker.trackClickOnly(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_FIXED_SERVICE_HOME_BUNDLE_MANUAL, context));

            // The match is case-sensitive: ".../guide.pdf" takes the PDF path, while
            // ".../guide.PDF" goes to the web link.
            if (!StringUtils.isNullOrEmpty(manualURL) && manualURL.endsWith(".pdf")) {

                Uri uriURL = Uri.parse(manualURL);
                ActivityBase activity = (ActivityBase) getContext();

                if (activity != null) {
                    activity.getExternalRequestAdapter().openPdfUri(activity, uriURL, null);
                }
            } else {

                Bundle extras = new Bundle();

                extras.putString(BrowserActivity.titleKey, getLocalizedText("texts.webviews.troubleshooting.manuals"));

                Link.fromPageTypeAndUrl(MenuType.TAB_NAV, manualURL)
                        .navigateWithBundle((ActivityBase) getContext(), extras);
            }
        }
    };

    /**
     * Opens troubleshooting type 1 for the bound bundle. The local Bundle hides the field, hence
     * this.bundle. Needs bindBundle to have run.
     */
    private void openTroubleshooting() {
        Bundle bundle = new Bundle();
        bundle.putInt("troubleshootingType", 1);
        bundle.putString("bundleType", this.bundle.getTypeEnum().toString());

        // TV goes to the helper guide, while voice and net go to option selection. Types without a
        // case do nothing, and only _UNKNOWN logs.
        switch (this.bundle.getTypeEnum()) {
            case TV:
                Link.fromLinkType(LinkType.FIXED_SERVICE_TROUBLESHOOTING_HELPER_GUIDE)
                        .navigateWithBundle((ActivityBase) context, bundle);
                break;
            case VOICE:
            case NET:
                Link.fromLinkType(LinkType.FIXED_SERVICE_TROUBLESHOOTING_OPTION_SELECTION)
                        .navigateWithBundle((ActivityBase) context, bundle);
                break;
            case _UNKNOWN:
                AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown bundle type. doing nothing...");
                break;
        }
    }

    /**
     * Handles the alert row's button: tracks the service from the tag array, sends the
     * issues-and-alarms request with its result routed to troubleshootResultListener, then records
     * the journey and click. A missing or empty tag skips the service tracking but still sends the
     * request.
     */
    private View.OnClickListener troubleshootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final Map<Object, String> context = new HashMap<>(2);

            List<Pair<OmnitureKey, String>> journeyDetails = new ArrayList<>(2);
            String[] params = (String[]) v.getTag();

            if (params != null && params.length > 0) {
                EquipmentType equipmentType = EquipmentType.fromString(params[0]);

                switch (equipmentType) {
                    case BOX:
                        tealiumTracker.trackScreenEventWithReplace((String) getTag(R.id.tealium_screen_name), "resolve <service>", "<service>", "tv");

                        journeyDetails.add(new Pair<>(OmnitureKey.TRACK_STATE, "troubleshooting \u2013 <service>"));
                        journeyDetails.add(new Pair<>(OmnitureKey.REPLACER, "<service>\u00a7tv"));

                        context.put(TrackingKey.CONTEXT_BUNDLE_TYPE, "Tv");

                        break;
                    case ROUTER:
                        tealiumTracker.trackScreenEventWithReplace((String) getTag(R.id.tealium_screen_name), "resolve <service>", "<service>", "internet");

                        journeyDetails.add(new Pair<>(OmnitureKey.TRACK_STATE, "troubleshooting \u2013 <service>"));
                        journeyDetails.add(new Pair<>(OmnitureKey.REPLACER, "<service>\u00a7internet"));

                        context.put(TrackingKey.CONTEXT_BUNDLE_TYPE, "Net");

                        break;
                    case PHONE:
                        tealiumTracker.trackScreenEventWithReplace((String) getTag(R.id.tealium_screen_name), "resolve <service>", "<service>", "voice");

                        journeyDetails.add(new Pair<>(OmnitureKey.TRACK_STATE, "troubleshooting \u2013 <service>"));
                        journeyDetails.add(new Pair<>(OmnitureKey.REPLACER, "<service>\u00a7voice"));

                        context.put(TrackingKey.CONTEXT_BUNDLE_TYPE, "Voice");

                        break;
                }
            }

            // The local session hides the field. The request below reads the selected service
            // through the field by its full name.
            Session appState = Session.getInstance();

            FixedIssuesAndAlarmsRequest call = new FixedIssuesAndAlarmsRequest((ActivityBase) FixedServiceEntryInfoLinearLayout.this.context);
            // The selected service must be a ServiceDetails, or the cast fails before any request
            // is sent.
            call.setServiceType(((ServiceDetails) FixedServiceEntryInfoLinearLayout.this.appState.getSelectedService()).getServiceType());

            // One-shot cache bypass: when the flag is true, only this request is forced to refresh
            // and the flag is reset to false for later calls. A missing flag or a null map skips
            // it.
            if ((appState.getFeatureFlags() != null) && (appState.getFeatureFlags().get("clear_cache_alarms") != null) && ((Boolean) appState.getFeatureFlags().get("clear_cache_alarms"))) {
                call.setmForceRefresh((Boolean) appState.getFeatureFlags().get("clear_cache_alarms"));
                appState.getFeatureFlags().put("clear_cache_alarms", false);
            }

            // The same listener handles both result and error callbacks, so it also runs when the
            // call fails.
            ServiceCallTask<IssuesResponse> task = TaskExecutor.getDefault().submitRequest(call);
            task.setResultListener(troubleshootResultListener);
            task.setErrorListener(troubleshootResultListener);

            // onPrimaryClick here pairs with onSecondaryClick when the request returns.
            if (FixedServiceEntryInfoLinearLayout.this.context instanceof ClickDelegate) {
                ((ClickDelegate) FixedServiceEntryInfoLinearLayout.this.context).onPrimaryClick();
            }

            journeyDetails.add(new Pair<>(OmnitureKey.JOURNEY_STATE, "JourneyStartEvent"));
            journeyTracker.trackByList((ActivityBase) FixedServiceEntryInfoLinearLayout.this.context, appState, journeyDetails);

            // The diagnosis code is added only when the tag carries a second element, after the
            // journey tracking.
            if (params != null && params.length > 1) {
                context.put(TrackingKey.CONTEXT_DIAGNOSIS_CODE, params[1]);
            }

            analyticsTracker.trackClickOnly(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_FIXED_SERVICE_HOME_BUNDLE_TROUBLESHOOT, context));
        }
    };

    /**
     * Ends the host's busy state first, whatever the outcome. On success it stores the result and
     * routes: a hotlined account goes to the support-call screen, otherwise helper guide type 3
     * for alarms, 4 for an ONT issue, 5 for a CPE issue, else openTroubleshooting. On failure it
     * shows a dismissible error dialog.
     */
    ServiceCallTask.ServiceCallListener<IssuesResponse> troubleshootResultListener = new ServiceCallTask.ServiceCallListener<IssuesResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<IssuesResponse> task, IssuesResponse result) {
            if (context instanceof ClickDelegate) {
                ((ClickDelegate) context).onSecondaryClick();
            }

            // Uses the ActivityBase context for navigation and the dialog builder.
            if (result.getStatusCodeEnum().isSuccess()) {
                Session appState = Session.getInstance();
                appState.updateFixedIssuesAndAlarms(result);

                Bundle bundle = new Bundle();

                // Hotlined accounts go to the support-call screen instead of any troubleshooting
                // guide.
                if (result.isHotlined()) {
                    bundle.putString("fragmentSubtitle", "Example Bundle");
                    // Picks the message text by whether mobile data is available.
                    if (NetworkUtils.isMobileDataAvailable()) {
                        bundle.putString("messageDescription", getLocalizedText("fixed.troubleshooting.support.call.initiate.3g"));
                    } else {
                        bundle.putString("messageDescription", getLocalizedText("fixed.troubleshooting.support.call.initiate.wifi"));
                    }

                    // The unpaid variant adds a page title and a pay-bill action button that
                    // targets the bill home destination.
                    if (result.isHotlinedNoPayment()) {
                        bundle.putString("fragmentTitle", getLocalizedText("fixed.troubleshooting.pagetitle"));
                        bundle.putString("messageTitle", getLocalizedText("fixed.troubleshooting.messages.error.hl.np.title"));
                        bundle.putString("messageDescription", getLocalizedText("fixed.troubleshooting.messages.error.hl.np"));
                        bundle.putString("actionButtonLinkTarget", LinkDestination.BILL_HOME.getLabel());
                        bundle.putString("actionButtonText", getLocalizedText("fixed.troubleshooting.buttons.paybill"));
                        Link.fromLinkDescriptor(LinkDestination.SUPPORT_CALL).navigateWithBundle((ActivityBase) context, bundle);
                    } else {
                        bundle.putString("messageTitle", getLocalizedText("fixed.troubleshooting.messages.error.hl.title"));
                        bundle.putString("messageDescription", getLocalizedText("fixed.troubleshooting.messages.error.hl"));
                        Link.fromLinkDescriptor(LinkDestination.SUPPORT_CALL).navigateWithBundle((ActivityBase) context, bundle);
                    }
                } else {
                    // Checks are ordered, so a result with both alarms and an ONT issue gets type
                    // 3.
                    bundle.putString("bundleType", FixedServiceEntryInfoLinearLayout.this.bundle.getTypeEnum().toString());
                    if (!ListUtils.isEmpty(result.getAlarms())) {
                        bundle.putInt("troubleshootingType", 3);
                        Link.fromLinkType(LinkType.FIXED_SERVICE_TROUBLESHOOTING_HELPER_GUIDE).navigateWithBundle((ActivityBase) context, bundle);
                    } else if (result.isOntIssue()) {
                        bundle.putInt("troubleshootingType", 4);
                        Link.fromLinkType(LinkType.FIXED_SERVICE_TROUBLESHOOTING_HELPER_GUIDE).navigateWithBundle((ActivityBase) context, bundle);
                    } else if (result.isCpeIssue()) {
                        bundle.putInt("troubleshootingType", 5);
                        Link.fromLinkType(LinkType.FIXED_SERVICE_TROUBLESHOOTING_HELPER_GUIDE).navigateWithBundle((ActivityBase) context, bundle);
                    } else {
                        openTroubleshooting();
                    }
                }

            } else {
                // Failed status: the only feedback is a dialog with an OK button that dismisses
                // it. Touching outside cancels it too.
                MCareDialog.MCareDialogBuilder alertBuilder = new MCareDialog.MCareDialogBuilder(context);

                alertBuilder.setMessage(getLocalizedText("texts.error.getfixedissuesandalarms.default"));
                alertBuilder.setNegativeButton(getLocalizedText("texts.inapp.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                Dialog alert = alertBuilder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        }
    };

    /**
     * Tracks the click and opens Wi-Fi settings with an empty bundle.
     */
    private View.OnClickListener wifiSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            analyticsTracker.trackClickOnly(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_WIFI_NETWORK_SETTINGS_ENTRY));
            Link.fromLinkType(LinkType.WIFI_SETTINGS).navigateWithBundle((ActivityBase) context, new Bundle());
        }
    };

    /**
     * Resolved from Koin as the object is built. Field initializers run before the constructor
     * body, so these exist before initViews and before any click.
     */
    protected AnalyticsTracker2 analyticsTracker = KoinJavaComponent.get(AnalyticsTracker2.class);
    protected OmnitureTracker journeyTracker = KoinJavaComponent.get(OmnitureTracker.class);
    protected AnalyticsTracker tealiumTracker = KoinJavaComponent.get(AnalyticsTracker.class);

    /**
     * Inflates the section into this layout, so inflatedView is this view. Header parts are looked
     * up inside bundleButton. Middle and right icons start hidden until detail arrives. The
     * session is captured last.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;

        final View inflatedView = LayoutInflater.from(context).inflate(R.layout.section_menu_my_fixed_services_summary, this, true);

        bundleButton = inflatedView.findViewById(R.id.section_menu_my_products_and_services_summary_fixed_service_button);
        topText = bundleButton.findViewById(R.id.view_fixed_service_bundle_button_top_text);
        bottomText = bundleButton.findViewById(R.id.view_fixed_service_bundle_button_bottom_text);
        leftIcon = bundleButton.findViewById(R.id.view_fixed_service_bundle_button_left_icon);
        middleIcon = bundleButton.findViewById(R.id.view_fixed_service_bundle_button_middle_icon);
        loadingBar = bundleButton.findViewById(R.id.view_fixed_service_bundle_button_middle_loading);
        rightIcon = bundleButton.findViewById(R.id.view_fixed_service_bundle_button_right_icon);

        detailsLayout = inflatedView.findViewById(R.id.section_menu_my_products_and_services_summary_fixed_service_details);
        // Only expansions are tracked, tagged with the bundle type, or _UNKNOWN if none is bound.
        detailsLayout.setOnToggleListener(new ExpandableLinearLayout.NoOpToggleListener() {
            @Override
            public void onExpandRequested(ExpandableLinearLayout view, boolean isExpanding) {
                if (!isExpanding) {
                    return; // we don't track collapses
                }

                final Map<Object, String> context = new HashMap<>(1);
                context.put(TrackingKey.CONTEXT_BUNDLE_TYPE, getBundleType().toString());

                analyticsTracker.trackClickOnly(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_FIXED_SERVICE_HOME_BUNDLE_EXPAND, context));
            }
        });

        middleIcon.setVisibility(GONE);
        rightIcon.setVisibility(GONE);

        appState = Session.getInstance();
    }

    /**
     * Stores the summary in the session, reveals the header icons and appends the generated rows.
     * It does not clear detailsLayout, so showBundleDetail empties it first. A null equipment
     * section gives no rows, and an unknown type only logs.
     */
    private void populateEquipment(final ServicesSummaryResponse result) {
        appState.updateFixedBundleDetail(result);

        loadingBar.setVisibility(GONE);

        middleIcon.setVisibility(View.VISIBLE);

        rightIcon.setVisibility(View.VISIBLE);

        // Dereferences the bound bundle, so bindBundle must precede any detail result.
        BundleType bundleTypeEnum = bundle.getTypeEnum();
        List<View> entryContent = null;

        switch (bundleTypeEnum) {
            case TV:
                entryContent = new EquipmentEntryViewGenerator().buildBoxEntries(result.getFixedTv());
                break;
            case VOICE:
                entryContent = new EquipmentEntryViewGenerator().buildVoiceEntries(result.getFixedVoice());
                break;
            case NET:
                entryContent = new EquipmentEntryViewGenerator().buildRouterEntries(result.getFixedNet());
                break;
            default:
                AppLogger.logWarning(AppLogger.LogCategory.UI, "Unknown bundle type [Type: " + bundleTypeEnum + "]");
                break;
        }

        if (entryContent != null) {
            for (View entry : entryContent) {
                detailsLayout.addView(entry);
            }
        }
    }

    /**
     * For a caller that sends the services-summary request itself. The listener only populates on
     * success and does not reset hasErrors, clear rows or set the status icon.
     */
    public ServiceCallTask.ServiceCallListener<ServicesSummaryResponse> getFixedBundleDetailResultListener() {
        return fixedBundleDetailListener;
    }

    /**
     * Recomputes the header status from the session's common issue and hasErrors. When red, it
     * also marks the status icon in the first content child if that child has one.
     */
    public void updateStatusIcon() {
        // icono de status de la caja principal.
        UserSession appState = Session.getInstance();
        // Same condition as in showBundleDetail, so the two agree on red versus green.
        if ((appState.getServiceIssues() != null && appState.getServiceIssues().isCommonIssue()) || hasErrors) {
            middleIcon.setImageResource(R.drawable.ic_cross_red_inverted);
            middleIcon.setVisibility(View.VISIBLE);

            //icono de status del primer item del contenedor de la equipment.
            if (detailsLayout != null && !detailsLayout.getContentChildren().isEmpty()) {
                // Only the first child is marked. When it has no view with the middle-icon id,
                // nothing changes.
                View entryView = (View) detailsLayout.getContentChildren().get(0);
                if (entryView != null) {
                    ImageView statusIcon = entryView.findViewById(R.id.view_fixed_service_bundle_equipment_entry_middle_icon);
                    if (statusIcon != null) {
                        statusIcon.setImageResource(R.drawable.ic_cross_red_inverted);
                        statusIcon.setVisibility(View.VISIBLE);
                    }
                }

            }
        } else {
            // The green branch leaves visibility as it is, so an icon hidden earlier stays hidden.
            middleIcon.setImageResource(R.drawable.ic_checkmark_green_inverted);
        }

    }

    /**
     * Refreshes the section from scratch. It resets hasErrors, removes the old rows, collapses,
     * and clears the chevron animation so the kept 180-degree fill is dropped. Then it shows
     * equipment or an error row, sets the status icon, and enables the header toggle.
     */
    public void showBundleDetail(final ServicesSummaryResponse result) {
        hasErrors = false;
        detailsLayout.removeAllViews();
        detailsLayout.collapse();

        rightIcon.clearAnimation();

        // A null response and a non-success status take the same error path.
        if (result != null && result.getStatusCodeEnum().isSuccess()) {
            middleIcon.setVisibility(View.VISIBLE);
            populateEquipment(result);
            // Checked after populateEquipment, because the generator is what sets hasErrors.
            if ((appState.getServiceIssues() != null && appState.getServiceIssues().isCommonIssue()) || hasErrors) {
                middleIcon.setImageResource(R.drawable.ic_cross_red_inverted);
            } else {
                middleIcon.setImageResource(R.drawable.ic_checkmark_green_inverted);
            }
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            detailsLayout.addView(getSeparatorView());
            // Inflated with no parent, so the layout params from the XML root are dropped and
            // addView applies defaults.
            View entryView = LayoutInflater.from(context).inflate(R.layout.view_error_entry, null, false);
            MCareTextView errorText = entryView.findViewById(R.id.section_my_products_and_services_error_shadowed_message);
            errorText.setText(getLocalizedText("texts.mva10.fixedservice.homescreen.error.connection"));
            detailsLayout.addView(entryView);
            loadingBar.setVisibility(GONE);
            // hasErrors is always false here because it was just reset and nothing was populated,
            // so only a common issue turns the icon red. Otherwise INVISIBLE keeps the icon's
            // space.
            if ((appState.getServiceIssues() != null && appState.getServiceIssues().isCommonIssue()) || hasErrors) {
                middleIcon.setImageResource(R.drawable.ic_cross_red_inverted);
                middleIcon.setVisibility(View.VISIBLE);
            } else {
                middleIcon.setVisibility(View.INVISIBLE);
            }
            rightIcon.setVisibility(View.VISIBLE);


            AppLogger.logWarning(AppLogger.LogCategory.NET, "Error on fixed service bundle response");
        }

        bundleButton.setOnClickListener(bundleClickListener);
        // A device error opens the freshly collapsed details. performClick runs
        // bundleClickListener, which also rotates the chevron.
        if (hasErrors) {
            bundleButton.performClick();
        }
    }

    /**
     * Sets the header icon and texts from the bundle type and must run before detail data arrives.
     * A null bundle fails here. Unknown types keep the layout's default header and only log.
     */
    public void bindBundle(final SubscribedBundle bundle) {
        this.bundle = bundle;
        appState = Session.getInstance();

        BundleType bundleTypeEnum = bundle.getTypeEnum();

        switch (bundleTypeEnum) {
            case TV:
                leftIcon.setImageResource(R.drawable.ic_fixed_service_home_tv);
                topText.setText(getLocalizedText("texts.mva10.fixedservice.homescreen.bundles.tv.title"));
                bottomText.setText(bundle.getDescription());
                break;
            case NET:
                leftIcon.setImageResource(R.drawable.ic_fixed_service_home_wifi);
                topText.setText(getLocalizedText("texts.mva10.fixedservice.homescreen.bundles.net.title"));
                bottomText.setText(bundle.getDescription());
                break;
            case VOICE:
                leftIcon.setImageResource(R.drawable.ic_fixed_service_home_voice);
                topText.setText(getLocalizedText("texts.mva10.fixedservice.homescreen.bundles.voice.title"));
                bottomText.setText(bundle.getDescription());
                break;
            default:
                AppLogger.logWarning(AppLogger.LogCategory.UI, "Unknown bundle type [Type: " + bundleTypeEnum + "]");
                break;
        }
    }

    /**
     * Returned by getFixedBundleDetailResultListener. On a failed status nothing here changes the
     * view.
     */
    private ServiceCallTask.ServiceCallListener<ServicesSummaryResponse> fixedBundleDetailListener = new ServiceCallTask.ServiceCallListener<ServicesSummaryResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<ServicesSummaryResponse> task, final ServicesSummaryResponse result) {
            if (result.getStatusCodeEnum().isSuccess()) {
                populateEquipment(result);
            }
        }
    };

}
