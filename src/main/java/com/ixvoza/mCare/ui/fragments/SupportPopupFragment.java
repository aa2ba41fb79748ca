/*
 * Runs a support popup with a landing page and five tabs (FAQ, chat, call, forum and stores) whose
 * targets come from two JSON configs read from session config values. When the session is in a
 * fixed service context, the fixed config is used; otherwise the general one is used.
 * inflateContent parses both configs, builds and styles the tab buttons, then calls setupViews,
 * which prepares the web view and sends an authentication request. The callback for that request
 * stores cookies and request headers, sets pageLoaded and shows the current tab again with a
 * forced load. Every show method reads and updates the shared currentTab, pageLoaded and
 * requestHeaders fields, so which URL loads depends on the order in which tab clicks and the
 * authentication callback arrive.
 */
package com.ixvoza.mCare.ui.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry.OmnitureKey;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.HttpHeader;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.model.TypedValue2;
import com.ixvoza.mCare.model.FixedMapWrapper;
import com.ixvoza.mCare.model.TwentyFourSevenMapWrapper;
import com.ixvoza.mCare.model.requests.AuthenticationContextRequest;
import com.ixvoza.mCare.model.responses.AuthenticationResponse;
import com.ixvoza.mCare.model.types.CampaignType;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.base.MCareWebView;
import com.ixvoza.mCare.ui.custom.SupportOrbView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.KeyboardUtils;
import com.ixvoza.mCare.utils.ViewParentUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.json.JsonMapper;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Popup fragment whose content is inflated by inflateContent and whose title icon is inflated by
 * inflateTitleIcon. Tabs either navigate away through Link, load a URL into the embedded web view,
 * or hand off to the call support screen.
 */
public class SupportPopupFragment extends AbstractPopupFragment {

    /**
     * Arguments carry the default tab as an ordinal, and inflateContent maps it back with
     * values()[…], so reordering these constants changes which tab an existing caller opens. The
     * button index is the ordinal minus two: FAQ, ordinal 2, is button 0, and STORES, ordinal 6,
     * is button 4.
     */
    public enum SupportTab {
        NONE,
        HOME,
        FAQ,
        CHAT,
        CALL,
        FORUM,
        STORES
    }


    //-------------------------------------------------------------------------------------------- ui widgets

    private ScrollView landingPage;

    /**
     * Holds the web view and its loading indicator. showWebContainer and showHome toggle it
     * against landingPage, so at any moment only one of the two is visible.
     */
    private ViewGroup webViewContainer;
    /**
     * Visible until the authentication callback runs. The callback then hides it and reveals the
     * web view.
     */
    private View loadingView;
    /**
     * Created from the layout in setupViews with JavaScript and DOM storage on. Every web tab
     * loads its URL here together with requestHeaders.
     */
    private MCareWebView webView;

    /**
     * Filled in inflateContent in the fixed order FAQ, chat, call, forum, stores. The indices 0 to
     * 4 must match tabTitles and the positions in each config's tab list.
     */
    private List<MCareButton> tabButtons;

    //-------------------------------------------------------------------------------------------- vars

    private String currentUrl;
    /**
     * Stays false until the authentication callback runs. While it is false, a show method without
     * forceLoad only blanks the web view and does not load the real URL.
     */
    private boolean pageLoaded = false;
    /**
     * Replaced with the headers from the authentication response. It is sent with every web view
     * load, so a page loaded before authentication has none of them.
     */
    private Map<String, String> requestHeaders = new HashMap<>();

    /**
     * The tab currently on screen. showFaq, showChat and showStores skip reloading when it already
     * matches their tab, and the authentication callback uses it to choose what to reload.
     */
    private SupportTab currentTab = SupportTab.NONE;
    /**
     * Taken from the "SUPPORT_DEFAULT_TAB" argument when arguments exist. If there are no
     * arguments, inflateContent opens FAQ.
     */
    private SupportTab defaultTab = SupportTab.FAQ;

    /**
     * Five titles indexed like tabButtons. The styling loops read tabTitles[i] for each button, so
     * it needs at least as many entries as there are buttons.
     */
    private String[] tabTitles = null;

    // bundle vars
    private String callNumber;
    /**
     * Falls back to the "TWENTY_FOUR_SEVEN_CALLBACK_CAMPAIGN" config value when the argument is
     * missing. It is passed to the call screen as "acdService".
     */
    private String ivrCampaign;

    /**
     * Set only at the end of inflateContent. The keyboard listener uses it as the full popup
     * height.
     */
    private int screenHeight;
    /**
     * Tracks the current shrink state so that repeated visibility callbacks with the same value do
     * not resize the layout again.
     */
    private boolean keyboardShown;
    /**
     * Shown as the popup title on the landing page and passed to the call screen as its subtitle.
     */
    private String headerTitle;

    /**
     * Parsed from "TWENTY_FOUR_SEVEN_HELP". It stays null if parsing fails, and the click
     * listeners check for that. It also supplies card visibility and callback numbers in every
     * context.
     */
    private TwentyFourSevenMapWrapper supportConfig;
    /**
     * Parsed from "TWENTY_FOUR_SEVEN_FIXED_HELP". It is consulted only when the session is in a
     * fixed service context, and it stays null if parsing fails.
     */
    private FixedMapWrapper fixedSupportConfig;

    //-------------------------------------------------------------------------------------------- listeners

    private View.OnClickListener titleClickListener = new View.OnClickListener() {
    	
        // Clicking the title icon returns to the landing page. Nothing happens if the landing page
        // is already showing.
        @Override
        public void onClick(View v) {
            if (currentTab == SupportTab.HOME) return;
            showHome();
        }
    };

    /**
     * Each tab listener uses the same pattern. The fixed config entry is used when the session is
     * in a fixed service context and the whole chain down to the UDL ID is non-null; otherwise the
     * general config entry is used under the same checks. A click is tracked with that ID, and the
     * action's value is added as ACTION_URL when an action exists. This listener uses position 0.
     */
    private View.OnClickListener faqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        Session session = Session.getInstance();
        Map<Object, String> data = new HashMap<>(2);
        data.put(AnalyticsTracker2.TrackingKey.IS_TAB_ELEMENT_VIEW, String.valueOf(true));
        TypedValue2 url = null;

            // The get(0) call is not guarded by a size check, so the tab list must contain at
            // least one entry for this chain to evaluate.
            if (session != null && session.isFixedServiceContext() && fixedSupportConfig != null && fixedSupportConfig.getMap() != null && fixedSupportConfig.getMap().getTabs() != null && fixedSupportConfig.getMap().getTabs().get(0) != null && fixedSupportConfig.getMap().getTabs().get(0).getUdlID() != null) {

                if (fixedSupportConfig.getMap().getTabs().get(0).getAction() != null) {
                    data.put(AnalyticsTracker2.TrackingKey.ACTION_URL, fixedSupportConfig.getMap().getTabs().get(0).getAction().getValue());
                    url = fixedSupportConfig.getMap().getTabs().get(0).getAction();
                }
                analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(fixedSupportConfig.getMap().getTabs().get(0).getUdlID(), data), SupportPopupFragment.this);
            } else if (supportConfig != null && supportConfig.getMap() != null && supportConfig.getMap().getTabs() != null && supportConfig.getMap().getTabs().get(0) != null && supportConfig.getMap().getTabs().get(0).getUdlID() != null) {

                if (supportConfig.getMap().getTabs().get(0).getAction() != null) {
                    data.put(AnalyticsTracker2.TrackingKey.ACTION_URL, supportConfig.getMap().getTabs().get(0).getAction().getValue());
                    url = supportConfig.getMap().getTabs().get(0).getAction();
                }
                analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(supportConfig.getMap().getTabs().get(0).getUdlID(), data), SupportPopupFragment.this);
            }
        	// The screen event is tracked even when neither config matched, in which case url is
        	// still null and no tab opens.
        	eventTracker.trackScreenEvent(SupportPopupFragment.this.getScreenName(), "faq");
            // A "deeplink" action type, compared case-insensitively, opens through Link. Any other
            // non-null action shows the FAQ in the web view without forcing a reload.
            if(url != null && "deeplink".equalsIgnoreCase(url.getType())){
				openDeeplink(url.getValue());
			} else if (url != null) {
            showFaq(false);
			}
        }
    };

    /**
     * Same pattern as the FAQ listener, applied to config position 1. A non-deeplink action opens
     * the chat through showChat(false).
     */
    private View.OnClickListener chatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        Session session = Session.getInstance();
        Map<Object, String> data = new HashMap<>(2);
        data.put(AnalyticsTracker2.TrackingKey.IS_TAB_ELEMENT_VIEW, String.valueOf(true));
        TypedValue2 url = null;

        // The tab list must contain at least two entries for get(1) to evaluate.
        if (session != null && session.isFixedServiceContext() && fixedSupportConfig != null && fixedSupportConfig.getMap() != null && fixedSupportConfig.getMap().getTabs() != null && fixedSupportConfig.getMap().getTabs().get(1) != null && fixedSupportConfig.getMap().getTabs().get(1).getUdlID() != null) {

            if (fixedSupportConfig.getMap().getTabs().get(1).getAction() != null) {
                data.put(AnalyticsTracker2.TrackingKey.ACTION_URL, fixedSupportConfig.getMap().getTabs().get(1).getAction().getValue());
                url = fixedSupportConfig.getMap().getTabs().get(1).getAction();
            }
            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(fixedSupportConfig.getMap().getTabs().get(1).getUdlID(), data), SupportPopupFragment.this);
        } else if (supportConfig != null && supportConfig.getMap() != null && supportConfig.getMap().getTabs() != null && supportConfig.getMap().getTabs().get(1) != null && supportConfig.getMap().getTabs().get(1).getUdlID() != null) {

            if (supportConfig.getMap().getTabs().get(1).getAction() != null) {
                data.put(AnalyticsTracker2.TrackingKey.ACTION_URL, supportConfig.getMap().getTabs().get(1).getAction().getValue());
                url = supportConfig.getMap().getTabs().get(1).getAction();
            }
            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(supportConfig.getMap().getTabs().get(1).getUdlID(), data), SupportPopupFragment.this);
        }
        	eventTracker.trackScreenEvent(SupportPopupFragment.this.getScreenName(), "chat");
            // A null url means no config entry matched, and in that case nothing opens after the
            // tracking calls.
            if(url != null && "deeplink".equalsIgnoreCase(url.getType())){
            	openDeeplink(url.getValue());
            } else if (url != null) {
        	showChat(false);
            }
        }
    };

    /**
     * Unlike the other tab listeners, this one never adds ACTION_URL to the tracking data. Every
     * outcome that is not a deeplink, including a null action, falls through to showCall.
     */
    private View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Session session = Session.getInstance();
            Map<Object, String> data = new HashMap<>(2);
            data.put(AnalyticsTracker2.TrackingKey.IS_TAB_ELEMENT_VIEW, String.valueOf(true));
            TypedValue2 url = null;

            if (session != null && session.isFixedServiceContext() && fixedSupportConfig != null && fixedSupportConfig.getMap() != null && fixedSupportConfig.getMap().getTabs() != null && fixedSupportConfig.getMap().getTabs().get(2) != null && fixedSupportConfig.getMap().getTabs().get(2).getUdlID() != null) {

                // The action is read after tracking and without a null check, so a null action
                // reaches the else branch and opens the call screen.
                analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(fixedSupportConfig.getMap().getTabs().get(2).getUdlID(), data), SupportPopupFragment.this);
                url = fixedSupportConfig.getMap().getTabs().get(2).getAction();
            } else if (supportConfig != null && supportConfig.getMap() != null && supportConfig.getMap().getTabs() != null && supportConfig.getMap().getTabs().get(2) != null && supportConfig.getMap().getTabs().get(2).getUdlID() != null) {

                analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(supportConfig.getMap().getTabs().get(2).getUdlID(), data), SupportPopupFragment.this);
                url = supportConfig.getMap().getTabs().get(2).getAction();
            }
            eventTracker.trackScreenEvent(SupportPopupFragment.this.getScreenName(), "call");
            // Only an action whose type is "deeplink" leaves the popup. Every other case opens the
            // call support screen.
            if (url != null && "deeplink".equalsIgnoreCase(url.getType())) {
                openDeeplink(url.getValue());
            } else {
                showCall();
            }
        }
    };

    /**
     * Same pattern as the FAQ listener, applied to config position 3. A non-deeplink action goes
     * through showForum(false).
     */
    private View.OnClickListener forumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        Session session = Session.getInstance();
        Map<Object, String> data = new HashMap<>(2);
        data.put(AnalyticsTracker2.TrackingKey.IS_TAB_ELEMENT_VIEW, String.valueOf(true));
        TypedValue2 url = null;

        if (session != null && session.isFixedServiceContext() && fixedSupportConfig != null && fixedSupportConfig.getMap() != null && fixedSupportConfig.getMap().getTabs() != null && fixedSupportConfig.getMap().getTabs().get(3) != null && fixedSupportConfig.getMap().getTabs().get(3).getUdlID() != null) {

            if (fixedSupportConfig.getMap().getTabs().get(3).getAction() != null) {
                data.put(AnalyticsTracker2.TrackingKey.ACTION_URL, fixedSupportConfig.getMap().getTabs().get(3).getAction().getValue());
                url = fixedSupportConfig.getMap().getTabs().get(3).getAction();
            }
            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(fixedSupportConfig.getMap().getTabs().get(3).getUdlID(), data), SupportPopupFragment.this);
        } else if (supportConfig != null && supportConfig.getMap() != null && supportConfig.getMap().getTabs() != null && supportConfig.getMap().getTabs().get(3) != null && supportConfig.getMap().getTabs().get(3).getUdlID() != null) {

            if (supportConfig.getMap().getTabs().get(3).getAction() != null) {
                data.put(AnalyticsTracker2.TrackingKey.ACTION_URL, supportConfig.getMap().getTabs().get(3).getAction().getValue());
                url = supportConfig.getMap().getTabs().get(3).getAction();
            }
            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(supportConfig.getMap().getTabs().get(3).getUdlID(), data), SupportPopupFragment.this);
        }

        	eventTracker.trackScreenEvent(SupportPopupFragment.this.getScreenName(), "forum");
            if(url != null && "deeplink".equalsIgnoreCase(url.getType())){
            	openDeeplink(url.getValue());
            } else if (url != null) {
        	showForum(false);
            }
        }
    };

    /**
     * Same pattern as the FAQ listener, applied to config position 4. A non-deeplink action goes
     * through showStores(false).
     */
    private View.OnClickListener storesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        Session session = Session.getInstance();
        Map<Object, String> data = new HashMap<>(2);
        data.put(AnalyticsTracker2.TrackingKey.IS_TAB_ELEMENT_VIEW, String.valueOf(true));
        TypedValue2 url = null;

        if (session != null && session.isFixedServiceContext() && fixedSupportConfig != null && fixedSupportConfig.getMap() != null && fixedSupportConfig.getMap().getTabs() != null && fixedSupportConfig.getMap().getTabs().get(4) != null && fixedSupportConfig.getMap().getTabs().get(4).getUdlID() != null) {

            if (fixedSupportConfig.getMap().getTabs().get(4).getAction() != null) {
                data.put(AnalyticsTracker2.TrackingKey.ACTION_URL, fixedSupportConfig.getMap().getTabs().get(4).getAction().getValue());
                url = fixedSupportConfig.getMap().getTabs().get(4).getAction();
            }
            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(fixedSupportConfig.getMap().getTabs().get(4).getUdlID(), data), SupportPopupFragment.this);
        } else if (supportConfig != null && supportConfig.getMap() != null && supportConfig.getMap().getTabs() != null && supportConfig.getMap().getTabs().get(4) != null && supportConfig.getMap().getTabs().get(4).getUdlID() != null) {

            if (supportConfig.getMap().getTabs().get(4).getAction() != null) {
                data.put(AnalyticsTracker2.TrackingKey.ACTION_URL, supportConfig.getMap().getTabs().get(4).getAction().getValue());
                url = supportConfig.getMap().getTabs().get(4).getAction();
            }
            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(supportConfig.getMap().getTabs().get(4).getUdlID(), data), SupportPopupFragment.this);
        }

        	eventTracker.trackScreenEvent(SupportPopupFragment.this.getScreenName(), "stores");
            if(url != null && "deeplink".equalsIgnoreCase(url.getType())){
            	openDeeplink(url.getValue());
            } else if (url != null) {
        	showStores(false);
            }
        }
    };

    private MCareWebView.OnPageLoadingFinishedListener pageLoadListener = new MCareWebView.OnPageLoadingFinishedListener() {
        @Override
        public void onPageLoadingFinished(WebView webView, String url) {
            // Records the URL of the last page the web view finished loading.
            currentUrl = url;
            long time = System.currentTimeMillis();
            int tab = currentTab.ordinal();
        }
    };

    /**
     * When the popup's close action fires, this listener closes it through closePopup.
     */
    private AbstractPopupFragment.CloseListener popupCloseListener = new AbstractPopupFragment.CloseListener() {

        @Override
        public void onClose(AbstractPopupFragment popup) {
            closePopup();
        }
    };

    /**
     * Registered in onResume and removed in onPause, so resizing only happens while the fragment
     * is resumed.
     */
    private KeyboardUtils.KeyboardVisibilityCallback keyboardListener = new KeyboardUtils.KeyboardVisibilityCallback() {

        @Override
        public void onVisibilityChanged(boolean visible) {
            // shrink the popup while the keyboard is shown, restore it afterwards
            if (visible && !keyboardShown) {
                // The popup shrinks to three quarters of the screen height; for example, a
                // screenHeight of 1920 gives round(1440.0), which is 1440 pixels. requestLayout is
                // needed for the new height to take effect.
                rootLayout.getLayoutParams().height = Math.round(0.75f * (float) screenHeight);
                rootLayout.requestLayout();
                keyboardShown = true;
            } else if (!visible && keyboardShown) {
                // Restores the full height that was saved in inflateContent.
                rootLayout.getLayoutParams().height = screenHeight;
                rootLayout.requestLayout();
                keyboardShown = false;
            }
        }
    };

    //-------------------------------------------------------------------------------------------- helpers

    private void openCallSupport() {
        // Builds the argument bundle for the multi-card call support screen, then navigates to it.
        // The texts and callback numbers come from the general config regardless of context.
        Session session = Session.getInstance();

        // When the fragment has arguments, that bundle itself receives the extra entries; a new
        // bundle is used only when there are no arguments.
        Bundle callSupportInitialBundle = getArguments() != null ? getArguments() : new Bundle();
        callSupportInitialBundle.putString("ivrPhoneNumber", callNumber);
        callSupportInitialBundle.putString("acdService", ivrCampaign);
				if(title!=null){
					callSupportInitialBundle.putString("fragmentSubtitle",headerTitle);
				}

        

        // The customer type, compared case-insensitively, picks the text keys and the callback
        // numbers for both cards. Any other type leaves these entries unset.
        if ("Consumer".equalsIgnoreCase(session.getCustomerType())) {
            callSupportInitialBundle.putString("messageTitle1", getText("texts.callsupport.informative.consumer.title"));
            callSupportInitialBundle.putString("messageDescription1", getText("texts.callsupport.informative.consumer.mobiledatamessage"));
            callSupportInitialBundle.putString("actionButtonText1", getText("texts.callsupport.informative.consumer.button"));
            callSupportInitialBundle.putString("messageTitle2", getText("texts.callsupport.technical.consumer.fixedservice.title"));
            callSupportInitialBundle.putString("messageDescription2", getText("texts.callsupport.technical.consumer.fixedservice.mobiledatamessage"));
            callSupportInitialBundle.putString("actionButtonText2", getText("texts.callsupport.technical.consumer.fixedservice.button"));
            // This chain needs supportConfig and its callback map to be non-null. Card 1 dials the
            // informative number and card 2 the technical one.
            callSupportInitialBundle.putString("actionButtonCallNumber1", supportConfig.getMap().getTwentyFourSevenCallbackMap().getCallbackConsumer().getValue());
            callSupportInitialBundle.putString("actionButtonCallNumber2", supportConfig.getMap().getTwentyFourSevenCallbackMap().getCallbackTechnicalConsumer().getValue());
        } else if ("Business".equalsIgnoreCase(session.getCustomerType())) {
            callSupportInitialBundle.putString("messageTitle1", getText("texts.callsupport.informative.business.title"));
            callSupportInitialBundle.putString("messageDescription1", getText("texts.callsupport.informative.business.mobiledatamessage"));
            callSupportInitialBundle.putString("actionButtonText1", getText("texts.callsupport.informative.business.button"));

            callSupportInitialBundle.putString("messageTitle2", getText("texts.callsupport.technical.business.fixedservice.title"));
            callSupportInitialBundle.putString("messageDescription2", getText("texts.callsupport.technical.business.fixedservice.mobiledatamessage"));
            callSupportInitialBundle.putString("actionButtonText2", getText("texts.callsupport.technical.business.fixedservice.button"));
            callSupportInitialBundle.putString("actionButtonCallNumber1", supportConfig.getMap().getTwentyFourSevenCallbackMap().getCallbackBusiness().getValue());
            callSupportInitialBundle.putString("actionButtonCallNumber2", supportConfig.getMap().getTwentyFourSevenCallbackMap().getCallbackTechnicalBusiness().getValue());

        }

				if(title!=null){
					callSupportInitialBundle.putString("fragmentSubtitle",headerTitle);
				}
        

        // The card set depends on context. In a fixed service context both cards follow the config
        // and card 2 links to the fixed service home. With no fixed services, card 2 is hidden.
        // With exactly one fixed service, card 2 first switches to it. With several, card 2
        // targets the fixed services list.
        if (session.isFixedServiceContext()) {
            // show specific card
            callSupportInitialBundle.putBoolean("showCard1", supportConfig.getMap().getCardsVisibility().getCardInformationVisibility().getVisibility());
            callSupportInitialBundle.putBoolean("showCard2", supportConfig.getMap().getCardsVisibility().getCardTechnicalVisibility().getVisibility());

            // fixed service home target
            callSupportInitialBundle.putString("actionButtonLinkTarget2", LinkDestination.FIXEDSERVICE_HOME.getLabel());
        } else if (!session.hasFixedServices()) {
            // show specific card
            callSupportInitialBundle.putBoolean("showCard1", supportConfig.getMap().getCardsVisibility().getCardInformationVisibility().getVisibility());
            callSupportInitialBundle.putBoolean("showCard2", false);
        } else if (session.hasFixedServices()) {

            // With a single fixed service, its identifier becomes the switch target, so card 2 can
            // change to that service before opening its home.
            if (session.getFixedServices().size() == 1) {
                ServiceDetails serviceDetails = session.getFixedServices().get(0);

                // show specific card
                callSupportInitialBundle.putBoolean("showCard1", supportConfig.getMap().getCardsVisibility().getCardInformationVisibility().getVisibility());
                callSupportInitialBundle.putBoolean("showCard2", supportConfig.getMap().getCardsVisibility().getCardTechnicalVisibility().getVisibility());

                callSupportInitialBundle.putBoolean("actionButtonServiceSwitch2", true);
                callSupportInitialBundle.putString("actionButtonServiceToSwitch2", serviceDetails.getServiceIdentifier());

                callSupportInitialBundle.putString("actionButtonLinkTarget2", LinkDestination.FIXEDSERVICE_HOME.getLabel());
            } else if (session.getFixedServices().size() > 0) {
                // show specific card
                callSupportInitialBundle.putBoolean("showCard1", supportConfig.getMap().getCardsVisibility().getCardInformationVisibility().getVisibility());
                callSupportInitialBundle.putBoolean("showCard2", supportConfig.getMap().getCardsVisibility().getCardTechnicalVisibility().getVisibility());

                callSupportInitialBundle.putBoolean("actionButtonServiceSwitch2", true);
                callSupportInitialBundle.putString("actionButtonLinkTargetSwitch2", LinkDestination.FIXEDSERVICE_HOME.getLabel());

                // With several services, the plain link target is the services list, while the
                // switch link target is the single service home.
                callSupportInitialBundle.putString("actionButtonLinkTarget2", LinkDestination.FIXED_SERVICES_HOME.getLabel());
            }

        }

        // Navigation goes through the hosting activity, which must be an ActivityBase for this
        // cast to hold.
        Link.fromLinkDescriptor(LinkDestination.SUPPORT_CALL_MULTI).navigateWithBundle((ActivityBase) getActivity(), callSupportInitialBundle);
    }

    //-------------------------------------------------------------------------------------------- private methods

    private void showCall() {
        // Highlights the call button with bold text, black color and the red icon before the call
        // screen opens.
        tabButtons.get(2).setText(Html.fromHtml("<b>" + tabTitles[2] + "</b>"));
        tabButtons.get(2).setTextColor(Color.BLACK);
        tabButtons.get(2).setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_old_phone_handle_red, null), null, null);

        openCallSupport();

        // currentTab is left unchanged and CALL has no case in updateTabStyles. The restyle
        // therefore resets the call button to grey and marks the tab that was active before.
        updateTabStyles(currentTab);
    }

    /**
     * Chat actions of type "chat_session" open in a separate browser page. Any other type loads in
     * the embedded web view. forceLoad bypasses both the already-active check and the pageLoaded
     * wait.
     */
    private void showChat(boolean forceLoad) {
    	
    	String chatLinkCC = null;
    	String type = null;
    	String actionSimpleValue = null;
        // This chain does not check for nulls, so the selected config must contain a tab at
        // position 1 with an action.
        if(Session.getInstance().isFixedServiceContext()) {
        	chatLinkCC = fixedSupportConfig.getMap().getTabs().get(1).getAction().getValue();
            type = fixedSupportConfig.getMap().getTabs().get(1).getAction().getType();
            actionSimpleValue = fixedSupportConfig.getMap().getTabs().get(1).getAction().getValue();
       } else {
    	chatLinkCC = supportConfig.getMap().getTabs().get(1).getAction().getValue();
    	type = supportConfig.getMap().getTabs().get(1).getAction().getType();
    	actionSimpleValue = supportConfig.getMap().getTabs().get(1).getAction().getValue();
       }
        
         
        
        AppLogger.logInfo(AppLogger.LogCategory.UI, "URL Chat: " +chatLinkCC);
       if("chat_session".equalsIgnoreCase(type)) {
       	AppLogger.logInfo(AppLogger.LogCategory.UI, "Chat type: Chat_session (open in new window)");
        Bundle bundle = new Bundle();
        // These flags tell the browser activity to invoke its terminate-service behavior and to
        // show the back icon for navigation.
        bundle.putBoolean(BrowserActivity.invokeTerminateServiceKey, true);
        bundle.putInt(BrowserActivity.navigationIconKey, R.drawable.ic_browser_back);
        Link .fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE,actionSimpleValue).navigateFragmentWithBundle(this,bundle);
       } else {
    	   AppLogger.logInfo(AppLogger.LogCategory.UI, "Chat type: Old default chat type");
    	   showWebContainer();

           // do not open chat if it is already active
           if (currentTab != SupportTab.CHAT || forceLoad) {
               // Blanking first removes the previous tab's page. Without this, the old content
               // would stay visible while the new URL loads or waits for authentication.
               webView.loadUrl("about:blank");
               setTitle(tabTitles[1]);
               // Before authentication finishes, only the blank page is shown. The callback then
               // calls showChat(true), which loads the link with the headers it received.
               if (pageLoaded || forceLoad) {
                   webView.loadUrl(chatLinkCC, requestHeaders);
               }
           }

           // CHAT is recorded even when the tab was already active, so a second click does nothing
           // except refresh the styles.
           currentTab = SupportTab.CHAT;

           updateTabStyles(currentTab);
       }
    }

    /**
     * Shows the FAQ link from config position 0 in the web view. The blank-then-load steps are the
     * same as in showChat, and the container is revealed before the link is read.
     */
    private void showFaq(boolean forceLoad) {
    	String faqLink = "";
        Session session = Session.getInstance();
        showWebContainer();
        
        if (session.isFixedServiceContext()) {
        	faqLink = fixedSupportConfig.getMap().getTabs().get(0).getAction().getValue();
        } else {
        	faqLink = supportConfig.getMap().getTabs().get(0).getAction().getValue();
        }
        AppLogger.logInfo(AppLogger.LogCategory.UI, "URL FAQ: " +faqLink);      
        // do not reload FAQ if it is already active
        if (currentTab != SupportTab.FAQ || forceLoad) {
            webView.loadUrl("about:blank");
            setTitle(tabTitles[0]);
            if (pageLoaded || forceLoad) {
                webView.loadUrl(faqLink, requestHeaders);
            }
        }
        currentTab = SupportTab.FAQ;

        updateTabStyles(currentTab);
    }

    /**
     * The forum action value may itself be a JSON typed value. In that case the user navigates
     * away by its type and value. If parsing throws, the value is treated as a plain URL for the
     * web view.
     */
    private void showForum(boolean forceLoad) {
    	String forumLink = "";
        
        if(Session.getInstance().isFixedServiceContext()) {
        	forumLink = fixedSupportConfig.getMap().getTabs().get(3).getAction().getValue();
        } else {
        	forumLink = supportConfig.getMap().getTabs().get(3).getAction().getValue();        	
        }
        // do not reload forum if it is already active
        if (currentTab != SupportTab.FORUM || forceLoad) {
        	try {
				// When parsing succeeds, currentTab and the tab styles are not changed, because
				// the popup hands off to another destination.
				TypedValue2 parser = JsonMapper.getInstance().fromJson(forumLink, TypedValue2.class);
				
				 forumLink = parser.getValue();	        	
		        	AppLogger.logInfo(AppLogger.LogCategory.UI, "URL Call: " + forumLink);
		    		Link.fromPageTypeAndUrl(MenuType.fromString(parser.getType()),parser.getValue()).navigateFragmentWithBundle(this, null);  		
			}catch (Exception e) {
				showWebContainer();
				AppLogger.logInfo(AppLogger.LogCategory.UI, "URL Forum: " + forumLink);
				webView.loadUrl("about:blank");
				setTitle(tabTitles[3]);
				
				if (pageLoaded || forceLoad) {
					webView.loadUrl(forumLink, requestHeaders);
				}
				currentTab = SupportTab.FORUM;
				updateTabStyles(currentTab);
			}
         
        }

        
    }

    /**
     * Wires up the landing page and the web view, clears the request state, synchronizes cookies
     * and sends the authentication request. The tab shown after authentication is whatever
     * currentTab is when the response arrives.
     */
    private void setupViews(View content) {
        final Session session = Session.getInstance();

        // landing page
        landingPage = (ScrollView) content.findViewById(R.id.fragment_popup_support_landing_page);

        ImageView headerPic = ((ImageView) content.findViewById(R.id.fragment_popup_support_landing_page_image));
        // The header image URL comes from the "TWENTY_FOUR_SEVEN_LANDINGPAGE_IMAGE" config value.
        ImageLoader.with(getContext(), Session.getInstance()).loadDeprecated(session.getConfigValue("TWENTY_FOUR_SEVEN_LANDINGPAGE_IMAGE"))
                .into(headerPic);

        ((MCareTextView) content.findViewById(R.id.fragment_popup_support_landing_page_title)).setText(session.getStringOrKey("texts.assistance.default.title"));
        ((MCareTextView) content.findViewById(R.id.fragment_popup_support_landing_page_text)).setText(
                session.getStringOrKey("texts.assistance.default.subtitle.1") +
                        "\n\n" +
                        session.getStringOrKey("texts.assistance.default.subtitle.2") +
                        "\n\n" +
                        session.getStringOrKey("texts.assistance.default.subtitle.3")
        );


        // webView setup
        webViewContainer = (ViewGroup) content.findViewById(R.id.fragment_popup_support_web_view_container);
        loadingView = content.findViewById(R.id.fragment_popup_support_web_view_loading);
        webView = (MCareWebView) content.findViewById(R.id.fragment_popup_support_web_view);
        // The loading indicator covers the area until the authentication callback swaps it for the
        // web view.
        loadingView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        ViewParentUtils.setClipForAncestors(webView, true, 4);

        WebSettings settings = webView.getSettings();
        // Both settings apply to every page the tabs load into this web view.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setOnPageLoadingFinishedListener(pageLoadListener);

        // header setup

        requestHeaders = new HashMap<String, String>();
        // Each setup starts unauthenticated, so later show calls wait for the callback unless they
        // force a load.
        pageLoaded = false;

        // cookies setup
        final android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Cookies already held for these domains are kept across the reset done by syncCookies.
        String[] cookieSet = new String[]{"tags.tiqcdn.com"};

        syncCookies(cookieSet, cookieManager);

        // authenticate request
        AuthenticationContextRequest authenticationRequest = new AuthenticationContextRequest(this, CampaignType.GENERIC.toString());
        // The completion listener runs whether or not authentication succeeded. The only
        // difference is whether cookies and headers get filled in.
        TaskExecutor.getDefault().submitRequest(authenticationRequest).setOnCompletedListener(new TaskFuture.OnCompletedListener<AuthenticationResponse>() {
            @Override
            public void onTaskCompleted(TaskFuture<AuthenticationResponse> task, AuthenticationResponse result) {
                // The headers are replaced before the status check, so a failed response leaves
                // requestHeaders empty.
                requestHeaders = new HashMap<String, String>();
                // if the result is good, set the cookies in the webview via cookieManager
                if (result.getStatusCodeEnum().isSuccess()) {
                    if (result.getAuthentication() != null) {

                        if (result.getAuthentication().getCookies() != null) {
                            for (final String cookie : result.getAuthentication().getCookies()) {
                                // Only the first parsed cookie's domain is used as the target.
                                // Strings that parse to nothing, or whose cookie has no domain,
                                // are skipped.
                                List<HttpCookie> c = HttpCookie.parse(cookie);
                                if (!ListUtils.isEmpty(c) && !StringUtils.isNullOrEmpty(c.get(0).getDomain())) {
                                    cookieManager.setCookie(c.get(0).getDomain(), cookie);
                                }
                            }
                        }

                        // set the headers as well
                        if (result.getAuthentication().getHttpHeaders() != null) {
                            for (final HttpHeader header : result.getAuthentication().getHttpHeaders()) {
                                // A duplicate header key keeps the last value, because HashMap.put
                                // overwrites the earlier entry.
                                requestHeaders.put(header.getKey(), header.getValue());
                            }
                        }
                    }
                }
                // The view is updated only while the views exist and the activity is not
                // finishing. Even a failed authentication reveals the web view and sets
                // pageLoaded.
                if (loadingView != null && webView != null && getActivity() != null && !getActivity().isFinishing()) {
                    loadingView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    pageLoaded = true;
                    // once authentication has completed, load the current tab
                    if (currentTab != null) {
                        // Each web tab is shown again with forceLoad true, so its URL loads now
                        // with the new headers even though currentTab already matches it.
                        switch (currentTab) {
                            case HOME:
                            case NONE:
                                showHome();
                                break;
                            case FAQ:
                                showFaq(true);
                                break;
                            case CHAT:
                                showChat(true);
                                break;
                            case CALL:
                                showCall();
                                break;
                            case FORUM:
                                showForum(true);
                                break;
                            case STORES:
                                showStores(true);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * HOME has no case in updateTabStyles, so every button ends up grey and unhighlighted.
     */
    private void showHome() {
        updateTabStyles(SupportTab.HOME);

        landingPage.setVisibility(View.VISIBLE);
        webViewContainer.setVisibility(View.GONE);

        setTitle(headerTitle);

        currentTab = SupportTab.HOME;
    }

    /**
     * Shows the stores link from config position 4, using the same blank-then-load and
     * already-active rules as showFaq.
     */
    private void showStores(boolean forceLoad) {
    	String storeLink = "";
        Session session = Session.getInstance();
        showWebContainer();
        if(session.isFixedServiceContext()) {
        	storeLink = fixedSupportConfig.getMap().getTabs().get(4).getAction().getValue();
        } else {
        	storeLink = supportConfig.getMap().getTabs().get(4).getAction().getValue();
        }
        AppLogger.logInfo(AppLogger.LogCategory.UI, "URL Stores: " + storeLink);      
        // do not reload stores page if it is already active
        if (currentTab != SupportTab.STORES || forceLoad) {

            webView.loadUrl("about:blank");
            setTitle(tabTitles[4]);
            if (pageLoaded || forceLoad) {
                webView.loadUrl(storeLink, requestHeaders);
            }
        }

        currentTab = SupportTab.STORES;

        updateTabStyles(currentTab);
    }


    /**
     * Used by every web tab before loading, so the landing page and the web view are never shown
     * together.
     */
    private void showWebContainer() {
        // toggle display
        landingPage.setVisibility(View.GONE);
        webViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The parameter holds the deeplink URL, which Link resolves and then navigates to from this
     * fragment.
     */
    private void openDeeplink(String size){
    	AppLogger.logInfo(AppLogger.LogCategory.UI, "SupportPopup Open deeplink: " + size);	
    	Link.fromUrl(size).navigateFragment(this);
    	
    }
    
    /**
     * Sets the given cookies (";"-separated per domain) on the cookie manager.
     * Call after a cookieManager.removeAllCookies() call.
     */
    private void setCookies(HashMap<String, String> domainToCookiesMap, CookieManager manager) {
        // Each domain's stored string is split on ";" and each part is set separately. For
        // example, "a=1;b=2" becomes "a=1" and then "b=2". syncCookies removes the spaces
        // beforehand, so the parts carry no leading blank.
        for (String domain : domainToCookiesMap.keySet()) {
            String[] cookies = domainToCookiesMap.get(domain).split(";");
            for (String cookie : cookies) {
                manager.setCookie(domain, cookie);
            }
        }
    }

    /**
     * Takes a snapshot of the current cookies for the given domains with spaces removed, clears
     * all cookies, and writes the snapshot back in the asynchronous removal callback. Domains that
     * have no cookies are left out of the snapshot.
     */
    private void syncCookies(String[] cookieSet, final CookieManager cookieManager) {
        final HashMap<String, String> cookieMap = new HashMap<>();
        for (String url : cookieSet) {
            if (cookieManager.getCookie(url) != null) {
                cookieMap.put(url, cookieManager.getCookie(url).replace(" ", ""));
            }
        }
        // The restore happens in the callback, so the snapshot is written only after the removal
        // has completed.
        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                setCookies(cookieMap, cookieManager);
            }
        });
    }

    /**
     * Shows or hides the button according to the visibility flag of the config entry at the same
     * position. A null config or a null entry leaves the button's current visibility unchanged.
     */
    private void setTabVisibility(MCareButton button, int pos) {
        if (Session.getInstance().isFixedServiceContext()) {
            if (fixedSupportConfig != null) {
                if (fixedSupportConfig.getMap().getTabs().get(pos) != null) {
                    if (fixedSupportConfig.getMap().getTabs().get(pos).getVisibility()) {
                        button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Set tab visibility here 
            if (supportConfig != null) {
                if (supportConfig.getMap().getTabs().get(pos) != null) {
                    if (supportConfig.getMap().getTabs().get(pos).getVisibility()) {
                        button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The parameter shadows the field, so the tab passed in decides the highlight, not the stored
     * currentTab. The method first resets every button's text, color and visibility, then applies
     * the call tab rule and the grey icons, and finally highlights one tab.
     */
    private void updateTabStyles(SupportTab currentTab) {
        int i = 0;
        // The loop runs over every button, and each index must exist in tabTitles and in the
        // selected config's tab list.
        while (i <= tabButtons.size() - 1) {
            tabButtons.get(i).setText(tabTitles[i]);
            tabButtons.get(i).setTextColor(0xFF999999);
            setTabVisibility(tabButtons.get(i), i);
            i++;

        }

        boolean servicepresent = Session.getInstance().hasFixedServices();
        boolean isFixedservice = Session.getInstance().isFixedServiceContext();
        // Card visibility is always read from the general config, even in a fixed service context.
        boolean cardtehnicalisvisible = supportConfig.getMap().getCardsVisibility().getCardTechnicalVisibility().getVisibility();
        boolean cardinformationisvisible = supportConfig.getMap().getCardsVisibility().getCardInformationVisibility().getVisibility();
        boolean isCallTabvisible = isFixedservice ?
                fixedSupportConfig.getMap().getTabs().get(2).getVisibility()
                : supportConfig.getMap().getTabs().get(2).getVisibility();

        // && binds tighter than ||. Example: with no fixed services, no fixed context, technical
        // card visible, information card hidden and call tab visible, this becomes (true || false)
        // && true || false, which is true, so the call tab is hidden. If the information card is
        // visible, the result is false and the call tab shows.
        if ((!servicepresent && !isFixedservice || !cardtehnicalisvisible) && !cardinformationisvisible || !isCallTabvisible) {
            tabButtons.get(2).setVisibility(View.GONE);
        } else {
            tabButtons.get(2).setVisibility(View.VISIBLE);
        }

        // All icons are reset to grey before the switch, so that only the selected tab gets a red
        // icon.
        tabButtons.get(0).setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_speech_baloon_text_grey, null), null, null);

        tabButtons.get(1).setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_speech_baloons_grey, null), null, null);

        tabButtons.get(2).setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_old_phone_handle_grey, null), null, null);

        tabButtons.get(3).setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_technical_support_grey, null), null, null);

        tabButtons.get(4).setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_location_pin_grey, null), null, null);

        // CALL, HOME and NONE fall to the default case, which leaves every tab in the grey style.
        switch (currentTab) {
            case FAQ:
                tabButtons.get(0).setText(Html.fromHtml("<b>" + tabTitles[0] + "</b>"));
                tabButtons.get(0).setTextColor(Color.BLACK);
                tabButtons.get(0).setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_speech_baloon_text_red, null), null, null);
                break;

            case CHAT:
                tabButtons.get(1).setText(Html.fromHtml("<b>" + tabTitles[1] + "</b>"));
                tabButtons.get(1).setTextColor(Color.BLACK);
                tabButtons.get(1).setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_speech_baloons_red, null), null, null);
                break;


            case FORUM:
                tabButtons.get(3).setText(Html.fromHtml("<b>" + tabTitles[3] + "</b>"));
                tabButtons.get(3).setTextColor(Color.BLACK);
                tabButtons.get(3).setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_technical_support_red, null), null, null);
                break;

            case STORES:
                tabButtons.get(4).setText(Html.fromHtml("<b>" + tabTitles[4] + "</b>"));
                tabButtons.get(4).setTextColor(Color.BLACK);
                tabButtons.get(4).setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_location_pin_red, null), null, null);
                break;

            default:
                break;
        }
    }

    //-------------------------------------------------------------------------------------------- lifecycle

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected View inflateContent(LayoutInflater inflater, FrameLayout rootLayout, Bundle savedInstanceState) {
        // Reads the arguments and configs, builds and styles the tabs, runs setupViews, adds the
        // content to the root layout, shows the default tab and stores the screen height. The tab
        // setup must come before setupViews, because its callback restyles tabButtons.
        Session session = Session.getInstance();
        tabButtons = new ArrayList<>();

        // Page tracking is sent once, on each inflation of the content.
        setTrackingData(new Pair<>(OmnitureKey.TRACK_STATE, "24-7 - faqs"));
        omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
        View content = inflater.inflate(R.layout.fragment_popup_support, null, false);

        Bundle initialData = getArguments();
        if (initialData != null) {
            callNumber = initialData.getString("SUPPORT_CALL_NUMBER");
            // The stored int is used directly as an index into values(). Any value outside 0 to 6
            // throws, and a missing value maps to NONE, which shows the landing page.
            defaultTab = SupportTab.values()[initialData.getInt("SUPPORT_DEFAULT_TAB", SupportTab.NONE.ordinal())];
            initialData.getString("SUPPORT_DEFAULT_URL", "");
            // The config value is the default for a missing argument only. An explicit null in the
            // bundle stays null.
            ivrCampaign = initialData.getString("SUPPORT_IVR_CAMPAIGN", Session.getInstance().getConfigValue("TWENTY_FOUR_SEVEN_CALLBACK_CAMPAIGN"));
        }

        // When no number came in the arguments, the callback config value for the current context
        // is parsed as a typed value and its value is used. If parsing fails, callNumber stays
        // empty and the error is logged.
        if (TextUtils.isEmpty(callNumber)) {
            String ivrNumber = Session.getInstance().isFixedServiceContext() ? Session.getInstance().getConfigValue("TWENTY_FOUR_SEVEN_FIXED_CALLBACK") : Session.getInstance().getConfigValue("TWENTY_FOUR_SEVEN_CALLBACK");
            try {
                TypedValue2 parser = com.ixvoza.mCare.utils.json.JsonMapper.getInstance().fromJson(ivrNumber, TypedValue2.class);

            	AppLogger.logInfo(AppLogger.LogCategory.UI, "URL Call: " + ivrNumber);      
                callNumber = parser.getValue();
            } catch (Exception e) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Could not parse TWENTY_FOUR_SEVEN_CALLBACK", e);
            }
        }

        setCloseListener(popupCloseListener);

        // The title keys follow the context, and tabTitles receives exactly five entries in the
        // same order as tabButtons.
        if (Session.getInstance().isFixedServiceContext()) {

            tabTitles = new String[]{
                    getText("texts.assistance.button.fixed.one.title"),
                    getText("texts.assistance.button.fixed.two.title"),
                    getText("texts.assistance.button.fixed.three.title"),
                    getText("texts.assistance.button.fixed.four.title"),
                    getText("texts.assistance.button.fixed.five.title"),
            };
            headerTitle = getText("texts.assistance.default.fixed.header.title");
        } else {

            tabTitles = new String[]{
                    getText("texts.assistance.button.one.title"),
                    getText("texts.assistance.button.two.title"),
                    getText("texts.assistance.button.three.title"),
                    getText("texts.assistance.button.four.title"),
                    getText("texts.assistance.button.five.title"),
            };
            headerTitle = getText("texts.assistance.default.header.title");
        }

        String data = session.getConfigValue("TWENTY_FOUR_SEVEN_FIXED_HELP");
        String fixedHelp = data;
        try {
            // If parsing fails, the exception is logged and fixedSupportConfig stays null. Later
            // code that dereferences it without a check needs a parsed value whenever the fixed
            // context is active.
            fixedSupportConfig = com.ixvoza.mCare.utils.json.JsonMapper.getInstance().fromJson(fixedHelp, FixedMapWrapper.class);
            AppLogger.logInfo(AppLogger.LogCategory.UI, "URL Call: " + data);
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Could not parse TWENTY_FOUR_SEVEN_CALLBACK", e);
        }

        String dataConfig = session.getConfigValue("TWENTY_FOUR_SEVEN_HELP");
        String config = dataConfig;
        try {
            // Most later methods dereference supportConfig without a check, so this parse must
            // succeed for the popup to build its tabs.
            supportConfig = com.ixvoza.mCare.utils.json.JsonMapper.getInstance().fromJson(config, TwentyFourSevenMapWrapper.class);
            AppLogger.logInfo(AppLogger.LogCategory.UI, "URL Call: " + dataConfig);
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Could not parse TWENTY_FOUR_SEVEN_CALLBACK", e);
        }

        // The order of these calls sets the button indices used everywhere else, so it must match
        // tabTitles and the config tab positions.
        tabButtons.add((MCareButton) content.findViewById(R.id.fragment_popup_support_option_faq));
        tabButtons.add((MCareButton) content.findViewById(R.id.fragment_popup_support_option_chat));
        tabButtons.add((MCareButton) content.findViewById(R.id.fragment_popup_support_option_call));
        tabButtons.add((MCareButton) content.findViewById(R.id.fragment_popup_support_option_forum));
        tabButtons.add((MCareButton) content.findViewById(R.id.fragment_popup_support_option_stores));

        // Each listener reads the config at its own fixed position, so each listener must stay on
        // its matching button.
        tabButtons.get(0).setOnClickListener(faqClickListener);
        tabButtons.get(1).setOnClickListener(chatClickListener);
        tabButtons.get(2).setOnClickListener(callClickListener);
        tabButtons.get(3).setOnClickListener(forumClickListener);
        tabButtons.get(4).setOnClickListener(storesClickListener);

        // Sets the initial text and config visibility of each button. Colors and icons are left to
        // the first updateTabStyles call made by a show method.
        int i = 0;
        while (i <= tabButtons.size() - 1) {
            tabButtons.get(i).setText(tabTitles[i]);
            setTabVisibility(tabButtons.get(i), i);
            i++;
        }

        // Repeats the call tab rule from updateTabStyles, so the call button is already correct
        // before any tab is shown.
        boolean servicepresent = session.hasFixedServices();
        boolean isFixedservice = session.isFixedServiceContext();
        boolean cardtehnicalisvisible = supportConfig.getMap().getCardsVisibility().getCardTechnicalVisibility().getVisibility();
        boolean cardinformationisvisible = supportConfig.getMap().getCardsVisibility().getCardInformationVisibility().getVisibility();
        boolean isCallTabvisible = isFixedservice ?
                fixedSupportConfig.getMap().getTabs().get(2).getVisibility()
                : supportConfig.getMap().getTabs().get(2).getVisibility();

        if ((!servicepresent && !isFixedservice || !cardtehnicalisvisible) && !cardinformationisvisible || !isCallTabvisible)
            tabButtons.get(2).setVisibility(View.GONE);
        else {
            tabButtons.get(2).setVisibility(View.VISIBLE);
        }
        // after the tabs: the authentication answer, which may already be there, shows the current tab
        setupViews(content);
        // Content is added after setupViews. The authentication callback only needs the fields set
        // there, not the attached view.
        rootLayout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The default tab is shown with forceLoad true. Before authentication its page stays blank
        // until the callback loads it again.
        switch (defaultTab) {
            case HOME:
            case NONE:
                showHome();
                break;
            case FAQ:
                showFaq(true);
                break;
            case CHAT:
                showChat(true);
                break;
            case CALL:
                showCall();
                break;
            case FORUM:
                showForum(true);
                break;
            case STORES:
                showStores(true);
                break;
        }

        // Measured after the content is built, because the keyboard listener only uses it once the
        // fragment has resumed.
        screenHeight = DimensionUtils.getDisplaySize(getActivity()).height();

        return content;
    }

    @Override
    protected View inflateTitleIcon(LayoutInflater inflater, FrameLayout titleIconLayout) {
        // The inflated view must be a SupportOrbView for this cast to hold. Clicking it goes
        // through titleClickListener back to the landing page.
        LinearLayout popupTitleIconExtended = (SupportOrbView) inflater.inflate(R.layout.section_popup_support_title_icon, titleIconLayout, false);
        popupTitleIconExtended.setOnClickListener(titleClickListener);

        return popupTitleIconExtended;
    }

    @Override
    public void onPause() {
        // Removes the keyboard callback registered in onResume, so the popup is not resized while
        // the fragment is paused.
        KeyboardUtils.unregister(keyboardListener);

        super.onPause();
    }

    @Override
    public void onResume() {
        // Registering here pairs with the removal in onPause, so the listener is registered only
        // while the fragment is resumed.
        KeyboardUtils.register(getActivity(), keyboardListener);

        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // The back press closes the whole popup instead of navigating inside the web view, and
        // returning true marks it as handled.
        closePopup();
        return true;
    }

    @Override
    protected boolean isSearchEnabled() {
        // The popup turns off the search feature of its popup base class.
        return false;
    }
}
