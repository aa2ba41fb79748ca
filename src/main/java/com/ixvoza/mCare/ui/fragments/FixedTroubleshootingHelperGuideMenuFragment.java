/*
 * Builds a numbered troubleshooting guide for a fixed TV, internet or voice service and handles
 * the user's answer to it. inflateFooter reads the screen arguments and picks one of several step
 * layouts: alarm actions, an ONT restart, a CPE restart, or per-service box and router steps. It
 * fills each entry with a manual link through addGuideEntry, records the tags of the steps it
 * showed in the semicolon list held in steps, and sends the matching tracking state. "Problem
 * remains" either reopens the guide with the longer steps list or hands off to the multi-card
 * support call screen, using contact numbers from getIvrPhoneNumber and getAcdService. "Problem
 * solved" sets cache-clearing flags, tracks the journey end and returns home. The listeners read
 * fields that inflateFooter sets, so they act as intended only after it has run.
 */
package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.links.LinkType;
import com.ixvoza.mCare.model.AlarmConfig;
import com.ixvoza.mCare.model.Box;
import com.ixvoza.mCare.model.DeviceNumber;
import com.ixvoza.mCare.model.Equipment;
import com.ixvoza.mCare.model.PortfolioItem;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.model.TwentyFourSevenMapWrapper;
import com.ixvoza.mCare.model.VoiceEquipmentList;
import com.ixvoza.mCare.model.types.BundleType;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.model.types.ServiceType;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.MapUtils;
import com.ixvoza.mCare.utils.NetworkUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.SupportContacts;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.json.JsonMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.koin.java.KoinJavaComponent;

public class FixedTroubleshootingHelperGuideMenuFragment extends AbstractMenuFragment {

    /**
     * Resolved from the Koin container when the fragment is constructed. It records only the
     * single screen events fired by the buttons; list-based tracking goes through the inherited
     * omnitureTracker.
     */
    private final AnalyticsTracker tealiumTracker = KoinJavaComponent.get(AnalyticsTracker.class);

    protected RecyclerScrollView contentScrollView;
    protected LinearLayout contentLayout;
    protected MCareButton problemRemainsButton;
    protected MCareButton problemSolvedButton;
    /**
     * Parsed from the "bundleType" argument and may be null. In the per-service branch a null
     * value leaves the guide without entries, and the contact lookups then fall back to their
     * defaults.
     */
    protected BundleType bundleType;
    /**
     * Index into the selected service's box or voice equipment list. It defaults to 0 when
     * arguments are missing, and inflateFooter raises negative values to 0.
     */
    protected int equipmentIndex;
    /**
     * Selects the guide layout: 3 shows alarm actions when alarms exist, 4 shows the ONT restart
     * for FTTH services, and 5 shows the CPE restart. Other values, and 4 on a non-FTTH service,
     * fall through to the per-service steps, where 1 and 2 also change which manuals are chosen.
     */
    protected int troubleshootingType;
    /**
     * Semicolon-separated tags of the steps already shown, e.g. "box_restart;router_restart". It
     * is carried from visit to visit through the arguments and is never null once inflateFooter
     * has run.
     */
    protected String steps;
    /**
     * Defaults to -1 when arguments exist but lack the key, and stays 0 when there are no
     * arguments at all. Only the internet and voice tracking step names use it.
     */
    protected int issueKey;
    /**
     * Passed on unchanged as the "issue" extra of the support call screen.
     */
    protected String issueText;
    /**
     * Set only in the alarm branch, to the alarm descriptions joined by semicolons. Otherwise it
     * stays null and is passed to the call screen as a null "alarmCode".
     */
    protected String alarmDescriptions;
    /**
     * Shared by every manual button. The link arrives as the button tag set in addGuideEntry.
     */
    private View.OnClickListener manualLinkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tealiumTracker.trackScreenEvent(getScreenName(), "check manual");
            // A null tag means the entry had no manual link, so the click only records the screen
            // event.
            if (v.getTag() != null) {
                String manualValue = (String) v.getTag();
                // Only non-empty values ending in ".pdf" go to the PDF opener. Anything else, an
                // empty string included, is loaded as a page under the manuals title.
                if (!StringUtils.isEmpty(manualValue) && manualValue.endsWith(".pdf")) {
                    Uri manualValueUri = Uri.parse(manualValue);

                    ((ActivityBase) getActivity()).getExternalRequestAdapter().openPdfUri((ActivityBase) getActivity(), manualValueUri, null);
                } else {
                    Bundle extras = new Bundle();
                    extras.putString(BrowserActivity.titleKey, getText("texts.webviews.troubleshooting.manuals"));

                    // The tab-navigation link carries the raw tag value as its URL, and the extras
                    // supply the page title.
                    Link.fromPageTypeAndUrl(MenuType.TAB_NAV, manualValue).navigateWithBundle((ActivityBase) getContext(), extras);
                }
            }
        }
    };

    private View.OnClickListener problemRemainsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tealiumTracker.trackScreenEvent(getScreenName(), "problem remains");
            // This is the fragment's own arguments Bundle, so every extra written below also stays
            // in this fragment's arguments.
            Bundle extras = getArguments();
            extras.putString("steps", steps);

            // Only a TV guide outside types 4 and 5 whose steps lack router_restart loops back to
            // the guide. Every other case, including every NET and VOICE guide, opens the support
            // call screen.
            if (troubleshootingType != 4 && troubleshootingType != 5 &&
                    BundleType.TV == bundleType && !steps.contains("router_restart")) {
                // Reopens this guide with the longer steps list, so the next visit shows the
                // router stage instead of the box stage.
                Link.fromLinkType(LinkType.FIXED_SERVICE_TROUBLESHOOTING_HELPER_GUIDE).navigateWithBundle((ActivityBase) getActivity(), extras);
            } else {
                Session userSession = Session.getInstance();

                // The selected service's type becomes the "technology" extra only when the service
                // is a ServiceDetails with a non-empty type; otherwise the extra is left out.
                PortfolioItem currentService = userSession.getSelectedService();
                if (currentService instanceof ServiceDetails) {
                    ServiceDetails serviceDetails = ((ServiceDetails) currentService);
                    if (!TextUtils.isEmpty(serviceDetails.getServiceType())) {
                        extras.putString("technology", serviceDetails.getServiceType());
                    }
                }
                extras.putString("fragmentTitle", getText("fixed.troubleshooting.pagetitle"));
                // The subtitle is a fixed literal rather than a text key, so it does not change
                // with the bundle type.
                extras.putString("fragmentSubtitle", "Vodafone Tv Net Voz");
                // A null bundle type is passed as a null extra, which avoids calling toString on
                // null.
                extras.putString("bundle", bundleType != null ? bundleType.toString() : null);
                extras.putString("ivrPhoneNumber", getIvrPhoneNumber());
                extras.putString("acdService", getAcdService());
                extras.putString("issue", issueText);
                extras.putString("alarmCode", alarmDescriptions);

                // Chooses one of two call-start texts depending on
                // NetworkUtils.isOnHomeOperator().
                if (NetworkUtils.isOnHomeOperator()) {
                    extras.putString("messageDescription", getText("fixed.troubleshooting.support.call.initiate.3g"));
                } else {
                    extras.putString("messageDescription", getText("fixed.troubleshooting.support.call.initiate.wifi"));
                }

                // The config value is parsed as JSON into the callback map. A parse failure is
                // only logged and leaves callbackExtraMap null, so no call number is added to card
                // 2 below.
                String twentyFourSevenUrl = Session.getInstance().getConfigValue("TWENTY_FOUR_SEVEN_HELP");
                TwentyFourSevenMapWrapper callbackExtraMap = null;
                try {
                    callbackExtraMap = JsonMapper.getInstance().fromJson(twentyFourSevenUrl, TwentyFourSevenMapWrapper.class);
                    AppLogger.logInfo(AppLogger.LogCategory.UI, "URL Call: " + twentyFourSevenUrl);
                } catch (Exception e) {
                    AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Could not parse TWENTY_FOUR_SEVEN_CALLBACK", e);
                }
                // Card 2 texts exist only for customer types equal to "Consumer" or "Business",
                // ignoring case. Any other type, or a null one, leaves the second card without
                // title, text, button or number.
                if ("Consumer".equalsIgnoreCase(userSession.getCustomerType())) {
                    extras.putString("messageTitle2", getText("texts.callsupport.technical.consumer.title"));
                    extras.putString("messageDescription2", getText("texts.callsupport.technical.consumer.mobiledatamessage"));
                    extras.putString("actionButtonText2", getText("texts.callsupport.technical.consumer.button"));
                    if (callbackExtraMap != null) {
                        extras.putString("actionButtonCallNumber2", callbackExtraMap.getMap().getTwentyFourSevenCallbackMap().getCallbackTechnicalConsumer().getValue());
                    }
                } else if ("Business".equalsIgnoreCase(userSession.getCustomerType())) {
                    extras.putString("messageTitle2", getText("texts.callsupport.technical.business.title"));
                    extras.putString("messageDescription2", getText("texts.callsupport.technical.business.mobiledatamessage"));
                    extras.putString("actionButtonText2", getText("texts.callsupport.technical.business.button"));
                    if (callbackExtraMap != null) {
                        extras.putString("actionButtonCallNumber2", callbackExtraMap.getMap().getTwentyFourSevenCallbackMap().getCallbackTechnicalBusiness().getValue());
                    }
                }

                // Tells the call screen which cache flag belongs to this service. Nothing is set
                // when the session has no feature flag map or when the bundle type is not TV, NET
                // or VOICE.
                if (userSession.getFeatureFlags() != null) {
                    if (BundleType.TV.equals(bundleType)) {
                        extras.putString("clearCacheContext", "clear_cache_tv");
                    } else if (BundleType.NET.equals(bundleType)) {
                        extras.putString("clearCacheContext", "clear_cache_net");
                    } else if (BundleType.VOICE.equals(bundleType)) {
                        extras.putString("clearCacheContext", "clear_cache_voice");
                    }
                }

                // display card 2 in multi card layout screen
                extras.putBoolean("showCard1", false);
                extras.putBoolean("showCard2", true);

                // Navigates with the same arguments Bundle, which now holds every extra set above.
                Link.fromLinkDescriptor(LinkDestination.SUPPORT_CALL_MULTI).navigateWithBundle((ActivityBase) getActivity(), extras);
            }
        }
    };

    private View.OnClickListener problemSolvedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click is recorded as a screen event before any flags change or navigation
            // happens.
            tealiumTracker.trackScreenEvent(getScreenName(), "problem solved");

            UserSession userSession = Session.getInstance();
            // Marks the current service's cache for clearing by setting its flag in the session's
            // feature flag map. The map belongs to the session, so the flag outlasts this
            // fragment.
            if (userSession.getFeatureFlags() != null) {
                if (BundleType.TV.equals(bundleType)) {
                    userSession.getFeatureFlags().put("clear_cache_tv", true);
                } else if (BundleType.NET.equals(bundleType)) {
                    userSession.getFeatureFlags().put("clear_cache_net", true);
                } else if (BundleType.VOICE.equals(bundleType)) {
                    userSession.getFeatureFlags().put("clear_cache_voice", true);
                }
            }

            if (userSession.getFeatureFlags() != null) {
                // The alarm cache flag is set for every bundle type, a null one included, as long
                // as the flag map exists.
                userSession.getFeatureFlags().put("clear_cache_alarms", true);
            }

            // The list is copied so the finish entry is tracked without changing trackingData,
            // which still holds the entry state of this screen. The capacity leaves room for
            // exactly that one extra pair.
            List<Pair<OmnitureEntry.OmnitureKey, String>> moreTrackingPairs = new ArrayList<>(trackingData.size() + 1);
            moreTrackingPairs.addAll(trackingData);

            moreTrackingPairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.JOURNEY_STATE, "JourneyFinishEvent"));

            omnitureTracker.trackByList(getActivity(), Session.getInstance(), moreTrackingPairs);

            // Starts home from the activity the application reports as current, not from this
            // fragment's own activity.
            Activity activity = MCareApplication.getInstance().getCurrentActivity();
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.putExtra("goToHomeScreen", "goToHomeScreen");
            // CLEAR_TOP removes the activities stacked above an existing HomeActivity, and
            // SINGLE_TOP lets that instance receive the intent instead of a new one being created.
            // The goToHomeScreen extra marks the request.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    };

    /**
     * Builds the whole screen in one pass. It parses the arguments into fields, normalises steps
     * and equipmentIndex, and picks one branch by troubleshootingType and bundle type. It then
     * adds that branch's entries, sends one tracking state, and wires the two answer buttons last.
     */
    @Override
    protected void inflateFooter(LayoutInflater inflater, RecyclerScrollView scrollView, @Nullable Bundle savedInstanceState) {

        // With attachToRoot set to true, inflate returns scrollView itself, so contentScrollView
        // is that same view and the row lookups below search it.
        contentScrollView = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_fixed_troubleshooting_helper_guide, scrollView, true);

        Bundle extras = getArguments();

        // Without arguments every field keeps its default: bundleType null, equipmentIndex,
        // troubleshootingType and issueKey 0, and steps null until the check below.
        if (extras != null) {

            String bundle = extras.getString("bundleType");
            bundleType = BundleType.fromString(bundle);
            equipmentIndex = extras.getInt("equipmentIndex");
            troubleshootingType = extras.getInt("troubleshootingType");
            steps = extras.getString("steps");
            issueKey = extras.getInt("issueKey", -1);
            issueText = extras.getString("issueText");
        }

        // Normalised to an empty string so the contains() checks here and in the remains listener
        // never meet null.
        if (TextUtils.isEmpty(steps)) {
            steps = "";
        }

        // A negative index from the arguments is raised to 0 before any equipment list is indexed
        // with it.
        if (equipmentIndex < 0) {
            equipmentIndex = 0;
        }

        contentLayout = (LinearLayout) contentScrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_helper_guide_content);
        problemSolvedButton = (MCareButton) contentScrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_helper_guide_problem_solved_button);
        problemRemainsButton = (MCareButton) contentScrollView.findViewByRowViewId(R.id.fragment_menu_fixed_troubleshooting_helper_guide_problem_remains_button);

        Session session = Session.getInstance();

        // Only a ServiceDetails with a non-null service type enum can count as FTTH. Every other
        // case stays false, which sends type 4 to the per-service branch.
        boolean isFTTHService = false;
        PortfolioItem currentService = session.getSelectedService();
        if (currentService instanceof ServiceDetails) {
            ServiceType st = ((ServiceDetails) currentService).getServiceTypeEnum();
            if (st != null) {
                isFTTHService = st.isFtthService();
            }
        }
        // The alarm branch needs type 3 and at least one alarm in the session's service issues.
        // Type 3 without alarms falls through to the per-service branch.
        if (troubleshootingType == 3 && session.getServiceIssues() != null && !ListUtils.isEmpty(session.getServiceIssues().getAlarms())) {
            List<AlarmConfig> alarms = session.getServiceIssues().getAlarms();
            List<Pair<String, String>> actionsPairs = buildAlarmActionPairs(alarms);

            boolean firstTime = true;
            for (int j = 0; j < alarms.size(); j++) {

                // Joins the descriptions with ";", so alarms described "A" and then "B" give
                // "A;B".
                if (firstTime) {
                    alarmDescriptions = alarms.get(j).getDescription();
                    firstTime = false;
                } else {
                    alarmDescriptions = alarmDescriptions + ";" + alarms.get(j).getDescription();
                }

            }

            // Adds one entry per alarm action, not per alarm. Two alarms with two and one actions
            // give three entries labelled "1\n…", "2\n…" and "3\n…", without the period the other
            // branches put after the number.
            for (int j = 0; j < actionsPairs.size(); j++) {
                Pair<String, String> manualAction = actionsPairs.get(j);

                LinearLayout entryView = (LinearLayout) inflater.inflate(R.layout.view_fixed_troubleshooting_helper_guide_entry, contentLayout, false);
                addGuideEntry(entryView, (j + 1) + "\n" + manualAction.second, manualAction.first);

                contentLayout.addView(entryView);
            }

            // Recording router_restart means a later "problem remains" goes straight to the
            // support call screen, even for TV.
            appendStep("router_restart");

            if (this.bundleType != null) {
                // Builds three pairs: the state template with <service> and <step> placeholders,
                // then one REPLACER per placeholder written as "placeholder§value". An _UNKNOWN
                // type only logs, so the service pair is left out and the list holds two entries.
                List<Pair<OmnitureEntry.OmnitureKey, String>> pairs = new ArrayList<>(3);
                pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "troubleshooting – <service> – <step>"));

                switch (this.bundleType) {
                    case TV:
                        pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<service>§tv"));
                        break;
                    case NET:
                        pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<service>§internet"));
                        break;
                    case VOICE:
                        pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<service>§voice"));
                        break;
                    case _UNKNOWN:
                        AppLogger.logError(AppLogger.LogCategory.MCARE, "UNKNOWN bundle type received");
                        break;
                    default:
                        break;
                }
                pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<step>§alarm"));

                // Stored in the inherited trackingData so the solved listener can send it again
                // together with the finish event.
                trackingData = pairs;

                omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
            }
        } else if ((troubleshootingType == 4 && isFTTHService)) {
            //FTTH Service
            LinearLayout entryView = (LinearLayout) inflater.inflate(R.layout.view_fixed_troubleshooting_helper_guide_entry, contentLayout, false);
            // A single step, whose manual comes from getOntIssue; that method looks at
            // device-specific manuals only for NET.
            addGuideEntry(entryView, "1" + ".\n" + getText("fixed.troubleshooting.messages.restart.ont"), getOntIssue(session));
            contentLayout.addView(entryView);

            if (this.bundleType != null) {
                // Same pair layout as the alarm branch, with "ont nok" as the step value.
                List<Pair<OmnitureEntry.OmnitureKey, String>> pairs = new ArrayList<>(3);
                pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "troubleshooting – <service> – <step>"));

                switch (this.bundleType) {
                    case TV:
                        pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<service>§tv"));
                        break;
                    case NET:
                        pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<service>§internet"));
                        break;
                    case VOICE:
                        pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<service>§voice"));
                        break;
                    case _UNKNOWN:
                        AppLogger.logError(AppLogger.LogCategory.MCARE, "UNKNOWN bundle type received");
                        break;
                    default:
                        break;
                }
                pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<step>§ont nok"));

                trackingData = pairs;

                omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
            }
        } else if (troubleshootingType == 5) {
            //FTTH CPE Rack
            Pair<String, String> cpeFtthManuals = getCpeIssues(session);

            LinearLayout entryView = (LinearLayout) inflater.inflate(R.layout.view_fixed_troubleshooting_helper_guide_entry, contentLayout, false);
            addGuideEntry(entryView, "1" + ".\n" + getText("fixed.troubleshooting.messages.restart.router"), cpeFtthManuals.first);
            contentLayout.addView(entryView);

            LinearLayout entryView2 = (LinearLayout) inflater.inflate(R.layout.view_fixed_troubleshooting_helper_guide_entry, contentLayout, false);
            addGuideEntry(entryView2, "2" + ".\n" + getText("fixed.troubleshooting.messages.check.router.led"), cpeFtthManuals.second);
            contentLayout.addView(entryView2);

            if (this.bundleType != null) {
                List<Pair<OmnitureEntry.OmnitureKey, String>> pairs = new ArrayList<>(3);
                pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "troubleshooting – <service> – <step>"));

                switch (this.bundleType) {
                    case TV:
                        pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<service>§tv"));
                        break;
                    case NET:
                        pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<service>§internet"));
                        break;
                    case VOICE:
                        pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<service>§voice"));
                        break;
                    case _UNKNOWN:
                        AppLogger.logError(AppLogger.LogCategory.MCARE, "UNKNOWN bundle type received");
                        break;
                    default:
                        break;
                }
                pairs.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<step>§cpe nok"));

                trackingData = pairs;
                omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
            }
        } else {
            if (this.bundleType != null) {
                switch (this.bundleType) {
                    case TV:
                        // On the first TV visit steps lacks box_restart, so the box error and
                        // router restart texts are shown with box manuals and box_restart is
                        // recorded. After "problem remains" the guide reopens with steps
                        // "box_restart", this test is false, and the router restart and LED check
                        // steps are shown with router manuals.
                        boolean showBoxManualsOnly = !steps.contains("box_restart");
                        Pair<String, String> tvManuals = getBoxManuals(session, showBoxManualsOnly);

                        if (showBoxManualsOnly) {

                            LinearLayout entryView = (LinearLayout) inflater.inflate(R.layout.view_fixed_troubleshooting_helper_guide_entry, contentLayout, false);
                            addGuideEntry(entryView, "1" + ".\n" + getText("fixed.troubleshooting.messages.error.tv"), tvManuals.first);
                            contentLayout.addView(entryView);

                            LinearLayout entryView2 = (LinearLayout) inflater.inflate(R.layout.view_fixed_troubleshooting_helper_guide_entry, contentLayout, false);
                            addGuideEntry(entryView2, "2" + ".\n" + getText("fixed.troubleshooting.messages.tv.restart.router"), tvManuals.second);
                            contentLayout.addView(entryView2);

                            appendStep("box_restart");

                            // The step value separates the box stage ("check connection") from the
                            // router stage ("cpe nok").
                            setTrackingData(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "troubleshooting – <service> – <step>"),
                                    new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<service>§tv"),
                                    new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<step>§check connection"));

                        } else {
                            LinearLayout entryView = (LinearLayout) inflater.inflate(R.layout.view_fixed_troubleshooting_helper_guide_entry, contentLayout, false);
                            addGuideEntry(entryView, "1" + ".\n" + getText("fixed.troubleshooting.messages.restart.router"), tvManuals.first);
                            contentLayout.addView(entryView);

                            LinearLayout entryView2 = (LinearLayout) inflater.inflate(R.layout.view_fixed_troubleshooting_helper_guide_entry, contentLayout, false);
                            addGuideEntry(entryView2, "2" + ".\n" + getText("fixed.troubleshooting.messages.check.router.led"), tvManuals.second);
                            contentLayout.addView(entryView2);

                            appendStep("router_restart");

                            setTrackingData(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "troubleshooting – <service> – <step>"),
                                    new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<service>§tv"),
                                    new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<step>§cpe nok"));

                        }

                        break;
                    case NET:
                        // Device-specific manuals are used only when troubleshootingType is 2; see
                        // getInternetManuals.
                        Pair<String, String> internetManuals = getInternetManuals(session);

                        LinearLayout entryView3 = (LinearLayout) inflater.inflate(R.layout.view_fixed_troubleshooting_helper_guide_entry, contentLayout, false);
                        addGuideEntry(entryView3, "1" + ".\n" + getText("fixed.troubleshooting.messages.restart.router"), internetManuals.first);
                        contentLayout.addView(entryView3);

                        LinearLayout entryView4 = (LinearLayout) inflater.inflate(R.layout.view_fixed_troubleshooting_helper_guide_entry, contentLayout, false);
                        addGuideEntry(entryView4, "2" + ".\n" + getText("fixed.troubleshooting.messages.check.router.led"), internetManuals.second);
                        contentLayout.addView(entryView4);

                        appendStep("router_restart");

                        setTrackingData(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "troubleshooting – <service> – <step>"),
                                new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<service>§internet"),
                                new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<step>§" + FixedTroubleshootingOptionSelectionMenuFragment.getIssueDescription(issueKey)));
                        break;
                    case VOICE:
                        Pair<String, String> voiceManuals = getVoiceManuals(session);

                        // A VoIP line (number type "voip", any case) gets the two router steps.
                        // Any other line, or no equipment at all, gets the single non-VoIP step.
                        VoiceEquipmentList voiceEquipments = session.getFixedVoice();
                        List<DeviceNumber> equipmentList = voiceEquipments != null ? voiceEquipments.getVoiceEquipments() : null;
                        DeviceNumber selectedVoiceEquipment = null;
                        if (!ListUtils.isEmpty(equipmentList)) {
                            selectedVoiceEquipment = equipmentList.get(equipmentIndex);
                        }

                        if (selectedVoiceEquipment != null && "voip".equalsIgnoreCase(selectedVoiceEquipment.getNumberType())) {
                            LinearLayout entryView5 = (LinearLayout) inflater.inflate(R.layout.view_fixed_troubleshooting_helper_guide_entry, contentLayout, false);
                            addGuideEntry(entryView5, "1" + ".\n" + getText("fixed.troubleshooting.messages.restart.router"), voiceManuals.first);
                            contentLayout.addView(entryView5);
                            LinearLayout entryView6 = (LinearLayout) inflater.inflate(R.layout.view_fixed_troubleshooting_helper_guide_entry, contentLayout, false);
                            addGuideEntry(entryView6, "2" + ".\n" + getText("fixed.troubleshooting.messages.check.router.led"), voiceManuals.second);
                            contentLayout.addView(entryView6);
                        } else {
                            LinearLayout entryView5 = (LinearLayout) inflater.inflate(R.layout.view_fixed_troubleshooting_helper_guide_entry, contentLayout, false);
                            addGuideEntry(entryView5, "1" + ".\n" + getText("fixed.troubleshooting.voice.message.no.voip"), voiceManuals.first);
                            contentLayout.addView(entryView5);
                        }

                        // router_restart is recorded in both cases; for a non-TV bundle the
                        // remains listener opens the call screen either way.
                        appendStep("router_restart");
                        setTrackingData(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "troubleshooting – <service> – <step>"),
                                new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<service>§voice"),
                                new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "<step>§" + FixedTroubleshootingOptionSelectionMenuFragment.getIssueDescription(issueKey)));
                        break;
                    default:
                        // Reached for bundle types other than TV, NET and VOICE, such as _UNKNOWN;
                        // no entries are added.
                        AppLogger.logWarning(AppLogger.LogCategory.MCARE, this.bundleType.toString() + " bundle type is not a known type. " + "Displaying some default values");
                        break;
                }
                // This tracks whatever trackingData holds after the switch.
                omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
            } else {
                // With no bundle type this branch adds no entries and sends no tracking.
                AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Bundle type not present. Displaying some default values");
            }
        }

        // Listeners are attached last, after every field they read has been set.
        problemRemainsButton.setOnClickListener(problemRemainsListener);
        problemSolvedButton.setOnClickListener(problemSolvedListener);
    }

    /**
     * Picks a support number for the call screen. Hotlined services are matched by bundle type and
     * payment state; other services by troubleshootingType and then by bundle type. Any unmatched
     * case, missing contacts or empty number yields "".
     */
    private String getAcdService() {
        UserSession userSession = Session.getInstance();
        SupportContacts contact = userSession.getSupportContacts();
        String hlNumber = "";

        if (contact != null) {
            // Hotline state takes precedence over troubleshootingType. Each bundle type chooses
            // between its no-payment and payment number through isHotlinedNoPayment().
            if (userSession.getServiceIssues() != null && userSession.getServiceIssues().isHotlined()) {
                if (bundleType != null) {
                    switch (this.bundleType) {
                        case TV:
                            if (userSession.getServiceIssues().isHotlinedNoPayment()) {
                                // hl no np
                                hlNumber = contact.getBoxHlNoNp();
                            } else {
                                // hl np
                                hlNumber = contact.getBoxHlNp();
                            }
                            break;
                        case NET:
                            if (userSession.getServiceIssues().isHotlinedNoPayment()) {
                                // hl no np
                                hlNumber = contact.getRouterHlNoNp();
                            } else {
                                // hl np
                                hlNumber = contact.getRouterHlNp();
                            }
                            break;
                        case VOICE:
                            if (userSession.getServiceIssues().isHotlinedNoPayment()) {
                                // hl no np
                                hlNumber = contact.getPhoneHlNoNp();
                            } else {
                                // hl np
                                hlNumber = contact.getPhoneHlNp();
                            }
                            break;
                    }
                }
            } else {
                // Type 3 maps to the alarm number only when no alarms are loaded. Type 3 with
                // alarms falls through to the bundle-type switch below, as any other type does.
                if (troubleshootingType == 3 && (userSession.getServiceIssues() == null || ListUtils.isEmpty(userSession.getServiceIssues().getAlarms()))) {
                    hlNumber = contact.getRouterAlarmActive();
                } else if (troubleshootingType == 4) {
                    hlNumber = contact.getRouterOntIssue();
                } else if (troubleshootingType == 5) {
                    hlNumber = contact.getRouterCpeIssue();
                } else {
                    if (bundleType != null) {
                        switch (this.bundleType) {
                            case TV:
                                // tv box issue
                                hlNumber = contact.getBoxTvBoxIssue();
                                break;
                            case NET:
                                hlNumber = contact.getRouterHlNp();
                                break;
                            case VOICE:
                                // Uses the same VoIP test as inflateFooter, reading the equipment
                                // at equipmentIndex.
                                VoiceEquipmentList voiceEquipments = userSession.getFixedVoice();
                                List<DeviceNumber> equipmentList = voiceEquipments != null ? voiceEquipments.getVoiceEquipments() : null;
                                DeviceNumber selectedVoiceEquipment = null;
                                if (!ListUtils.isEmpty(equipmentList)) {
                                    selectedVoiceEquipment = equipmentList.get(equipmentIndex);
                                }

                                if (selectedVoiceEquipment != null && "voip".equalsIgnoreCase(selectedVoiceEquipment.getNumberType())) {
                                    hlNumber = contact.getRouterHlNoNp();
                                } else {
                                    // telefone
                                    hlNumber = contact.getRouterIvrNumber();
                                }
                                break;
                        }
                    }
                }
            }
        }

        // Empty and null are both reported as "", so the extra is never null.
        if (TextUtils.isEmpty(hlNumber)) {
            return "";
        } else {
            return hlNumber;
        }
    }

    /**
     * Looks up each link separately: device-specific manuals first, for NET only, then the session
     * router manuals. For example, a device map holding only cpe_issue_1 gives that link plus
     * cpe_issue_2 taken from the session.
     */
    private Pair<String, String> getCpeIssues(Session session) {
        String firstManual = null;
        String secondManual = null;

        if (bundleType != null && BundleType.NET == bundleType) {
            Equipment equipment = session.getLineDevice();
            Map<String, String> manuals = equipment != null ? equipment.getSpecificManuals() : null;
            if (!MapUtils.isEmpty(manuals)) {
                firstManual = manuals.get("cpe_issue_1");
                secondManual = manuals.get("cpe_issue_2");
            }
        }

        if (TextUtils.isEmpty(firstManual)) {
            firstManual = session.getNetManuals().getRouter().get("cpe_issue_1");
        }
        if (TextUtils.isEmpty(secondManual)) {
            secondManual = session.getNetManuals().getRouter().get("cpe_issue_2");
        }

        return new Pair<>(firstManual, secondManual);
    }

    /**
     * In each pair, first is the action value, used as the manual link, and second is the text
     * found under "texts.error.fixed.alarm.action." plus the action key. Pairs follow the order of
     * the alarm list and then each action map's key iteration.
     */
    private List<Pair<String, String>> buildAlarmActionPairs(List<AlarmConfig> alarms) {
        List<Pair<String, String>> pairs = new ArrayList<>();

        for (AlarmConfig alarm : alarms) {
            for (String key : alarm.getFixedAlarmActions().keySet()) {
                pairs.add(new Pair<>(alarm.getFixedAlarmActions().get(key), getText("texts.error.fixed.alarm.action." + key)));
            }
        }

        return pairs;
    }

    /**
     * Each bundle type has a first choice and two fallbacks in a fixed order. TV uses
     * getBoxIvrNumber, then getPhoneHlNoNp, then getPhoneIvrNumber. NET uses getPhoneHlNoNp,
     * getBoxIvrNumber, getPhoneIvrNumber. VOICE uses getPhoneIvrNumber, getPhoneHlNoNp,
     * getBoxIvrNumber.
     */
    private String getIvrPhoneNumber() {
        String ivrNumber = null;
        SupportContacts contact = Session.getInstance().getSupportContacts();
        if (contact != null) {
            if (bundleType != null) {
                switch (this.bundleType) {
                    case TV:
                        ivrNumber = contact.getBoxIvrNumber();
                        if (TextUtils.isEmpty(ivrNumber)) {
                            if (!TextUtils.isEmpty(contact.getPhoneHlNoNp())) {
                                ivrNumber = contact.getPhoneHlNoNp();
                            } else if (!TextUtils.isEmpty(contact.getPhoneIvrNumber())) {
                                ivrNumber = contact.getPhoneIvrNumber();
                            }
                        }
                        break;
                    case NET:
                        ivrNumber = contact.getPhoneHlNoNp();
                        if (TextUtils.isEmpty(ivrNumber)) {
                            if (!TextUtils.isEmpty(contact.getBoxIvrNumber())) {
                                ivrNumber = contact.getBoxIvrNumber();
                            } else if (!TextUtils.isEmpty(contact.getPhoneIvrNumber())) {
                                ivrNumber = contact.getPhoneIvrNumber();
                            }
                        }
                        break;
                    case VOICE:
                        ivrNumber = contact.getPhoneIvrNumber();
                        if (TextUtils.isEmpty(ivrNumber)) {
                            if (!TextUtils.isEmpty(contact.getPhoneHlNoNp())) {
                                ivrNumber = contact.getPhoneHlNoNp();
                            } else if (!TextUtils.isEmpty(contact.getBoxIvrNumber())) {
                                ivrNumber = contact.getBoxIvrNumber();
                            }
                        }
                        break;
                }
            }
        }

        // When nothing is found, including a null bundle type or no support contacts, the literal
        // fallback number is returned, so the result is never empty.
        if (TextUtils.isEmpty(ivrNumber)) {
            return "16913";
        } else {
            return ivrNumber;
        }
    }

    /**
     * Only type 2 with a non-empty device manual map takes both links from the device. A key
     * missing from that map is not looked up in the session, so its link is null. Every other case
     * reads the session router manuals.
     */
    private Pair<String, String> getInternetManuals(Session session) {
        String firstLink;
        String secondLink;
        if (troubleshootingType == 2) {
            Equipment equipment = session.getLineDevice();
            Map<String, String> manuals = equipment != null ? equipment.getSpecificManuals() : null;
            if (!MapUtils.isEmpty(manuals)) {
                firstLink = manuals.get("cpe_issue_1");
                secondLink = manuals.get("cpe_issue_2");
            } else {
                firstLink = session.getNetManuals().getRouter().get("cpe_issue_1");
                secondLink = session.getNetManuals().getRouter().get("cpe_issue_2");
            }
        } else {
            firstLink = session.getNetManuals().getRouter().get("cpe_issue_1");
            secondLink = session.getNetManuals().getRouter().get("cpe_issue_2");
        }

        return new Pair<>(firstLink, secondLink);
    }

    /**
     * Device manuals are tried only for NET. An empty or missing device value falls back to the
     * session router "ont_issue" entry.
     */
    private String getOntIssue(Session session) {
        String ontIssue = null;
        if (bundleType != null && BundleType.NET == bundleType) {
            Equipment equipment = session.getLineDevice();
            Map<String, String> manuals = equipment != null ? equipment.getSpecificManuals() : null;
            if (!MapUtils.isEmpty(manuals)) {
                ontIssue = manuals.get("ont_issue");
            }
        }
        return TextUtils.isEmpty(ontIssue) ? session.getNetManuals().getRouter().get("ont_issue") : ontIssue;
    }

    /**
     * isBox chooses box manuals (true) or router manuals (false). Troubleshooting types 1 and 2
     * honour it, while any other type always returns the generic box manuals.
     */
    private Pair<String, String> getBoxManuals(Session session, boolean isBox) {

        String firstLink = null;
        String secondLink = null;
        switch (troubleshootingType) {
            default:
                firstLink = session.getTvManuals().getBox().get("box_issue_1");
                secondLink = session.getTvManuals().getBox().get("box_issue_2");
                break;

            case 1:
                if (isBox) {
                    firstLink = session.getTvManuals().getBox().get("box_issue_1");
                    secondLink = session.getTvManuals().getBox().get("box_issue_2");
                } else {
                    firstLink = session.getTvManuals().getRouter().get("cpe_issue_1");
                    secondLink = session.getTvManuals().getRouter().get("cpe_issue_2");
                }

                break;
            case 2:
                if (isBox) {
                    List<Box> boxes = session.getFixedTv().getBoxes();
                    // Box-specific manuals are read only when the service has more than one box
                    // and the selected box's map is non-empty. With a single box the generic box
                    // manuals are used.
                    if (boxes != null && boxes.size() > 1) {
                        Map<String, String> map = boxes.get(equipmentIndex).getSpecificManuals();
                        if (!MapUtils.isEmpty(map)) {
                            firstLink = map.get("box_issue_1");
                            secondLink = map.get("box_issue_2");
                            // This break leaves the switch and skips the generic lookup below.
                            break;
                        }
                    }
                }

                if (isBox) {
                    firstLink = session.getTvManuals().getBox().get("box_issue_1");
                    secondLink = session.getTvManuals().getBox().get("box_issue_2");
                } else {
                    firstLink = session.getTvManuals().getRouter().get("cpe_issue_1");
                    secondLink = session.getTvManuals().getRouter().get("cpe_issue_2");
                }

                break;
        }

        return new Pair<>(firstLink, secondLink);
    }

    /**
     * Starts from the session router voice manuals as the default. These are returned unchanged
     * when there is no equipment or no better source is found.
     */
    private Pair<String, String> getVoiceManuals(Session session) {
        String firstLink = session.getVoiceManuals().getRouter().get("cpe_issue_1");
        String secondLink = session.getVoiceManuals().getRouter().get("cpe_issue_2");

        VoiceEquipmentList voiceEquipments = session.getFixedVoice();
        List<DeviceNumber> equipmentList = voiceEquipments != null ? voiceEquipments.getVoiceEquipments() : null;
        if (equipmentList != null && equipmentList.size() > 0) {
            DeviceNumber selectedVoiceEquipment = equipmentList.get(equipmentIndex);

            // VoIP lines reuse getInternetManuals. Its result replaces the defaults only when at
            // least one link is non-empty, and an exception thrown there keeps the defaults.
            if ("voip".equalsIgnoreCase(equipmentList.get(equipmentIndex).getNumberType())) {
                // VoIP: use the internet manuals
                Pair<String, String> internetPair = null;

                try {
                    internetPair = getInternetManuals(session);
                } catch (Exception e) {
                    AppLogger.logInfo(AppLogger.LogCategory.MCARE, "Internet manuals do not exist.");
                }

                if (internetPair != null && (!TextUtils.isEmpty(internetPair.first) || !TextUtils.isEmpty(internetPair.second))) {
                    firstLink = internetPair.first;
                    secondLink = internetPair.second;

                } else {
                    //default manuals;
                    AppLogger.logInfo(AppLogger.LogCategory.MCARE, "Returning Voice default manuals for Router.");
                }

                return new Pair<>(firstLink, secondLink);

            } else {
                // Voice
                int type;
                // With one line the device-specific manual is always tried, as if the type were 2.
                // With several lines only type 2 tries it.
                if (equipmentList.size() == 1) {
                    type = 2;
                } else {
                    type = troubleshootingType;
                }

                if (type == 2) {
                    Map<String, String> manuals = selectedVoiceEquipment != null ? selectedVoiceEquipment.getSpecificManuals() : null;

                    if (!MapUtils.isEmpty(manuals)) {
                        firstLink = manuals.get("phone_not_voip");
                        // Non-VoIP lines show a single step, so the second link is empty.
                        secondLink = "";
                        return new Pair<>(firstLink, secondLink);
                    }
                }

                // Falls back to the generic phone manual. If that map is empty too, the router
                // defaults set at the start are returned.
                Map<String, String> map = selectedVoiceEquipment != null ? session.getVoiceManuals().getPhone() : null;

                if (!MapUtils.isEmpty(map)) {
                    firstLink = map.get("phone_not_voip");
                    secondLink = "";
                    return new Pair<>(firstLink, secondLink);
                }
            }
        }
        return new Pair<>(firstLink, secondLink);
    }

    /**
     * Fills one inflated entry row: the text goes into its text view and the link becomes the
     * button tag read by manualLinkListener. A null link therefore makes the button only record an
     * event.
     */
    private void addGuideEntry(LinearLayout layout, String message, String link) {
        MCareTextView messageView = (MCareTextView) layout.findViewById(R.id.view_fixed_troubleshooting_helper_guide_entry_text_view);
        MCareButton linkButton = (MCareButton) layout.findViewById(R.id.view_fixed_troubleshooting_helper_guide_entry_button);

        messageView.setText(message);
        linkButton.setTag(link);
        linkButton.setOnClickListener(manualLinkListener);
    }

    /**
     * Appends a tag with ";" as the separator, e.g. "box_restart" and then "router_restart" give
     * "box_restart;router_restart". Duplicate tags are not filtered.
     */
    private void appendStep(String step) {
        if (TextUtils.isEmpty(steps)) {
            steps = step;
        } else {
            steps += ";" + step;
        }
    }
}
