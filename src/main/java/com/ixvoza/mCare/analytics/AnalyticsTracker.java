/*
 * Wraps one named Tealium instance, "INSTANCE_OLD", for screen and event tracking and for a
 * persistent data layer of customer and visitor fields. initTealium must run first: it builds the
 * config, adds a web view listener that turns cookies on, sets up lifecycle tracking, creates the
 * instance and registers three remote commands. Every other method looks the instance up again by
 * name through getTealiumInstance. trackScreen goes through trackView, and trackScreenEvent goes
 * through trackEvent; both then log the current persistent data. Customer and visitor fields are
 * written through addPersistentData, which puts every key into one editor and applies them
 * together.
 */
package com.ixvoza.mCare.analytics;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.tealium.internal.listeners.WebViewCreatedListener;
import com.tealium.library.Tealium;
import com.tealium.lifecycle.LifeCycle;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.model.Account;
import com.ixvoza.mCare.model.PortfolioItem;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.utils.MapUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AnalyticsTracker {

    /**
     * Passed to the Tealium config and to each remote command that initTealium registers.
     */
    private Application application;

    public AnalyticsTracker(final Application application) {
        this.application = application;
    }

    /**
     * All entries go through a single editor and a single apply, so one call writes its keys as
     * one batch. Nothing happens when the instance is null, for example before initTealium has
     * created it. Each value is cast to String, and clearVisitorInfo passes null values through
     * this path.
     */
    private void addPersistentData(@Nullable Tealium instance, @Nullable Map<String, String> data) {
        if(instance != null && data != null) {
            Iterator it = data.entrySet().iterator();
            SharedPreferences.Editor editor = instance.getDataSources().getPersistentDataSources().edit();
            Map.Entry pair;
            while(it.hasNext()) {
                pair = (Map.Entry)it.next();
                editor.putString((String)pair.getKey(), (String)pair.getValue());
            }

            editor.apply();
        }
    }

    /**
     * Runs when Tealium creates its WebView. It enables cookies, third-party cookies for that
     * view, and file-scheme cookies on the process-wide CookieManager. toString returns a fixed
     * name so the listener can be told apart in logs.
     */
    private WebViewCreatedListener createCookieListener() {
        return new WebViewCreatedListener() {
            @Override
            public void onWebViewCreated(WebView webView) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setAcceptThirdPartyCookies(webView, true);

                CookieManager.setAcceptFileSchemeCookies(true);
            }

            @Override
            public String toString() {
                return "EnableCookieWebViewCreatedListener";
            }
        };
    }

    /**
     * Derives the id and type from the session's default portfolio item. A ServiceDetails gives
     * its service identifier, typed "Fixed Service" or "Mobile Number" by its service type. An
     * Account gives its account identifier, typed "Billing Account". Any other item, or null,
     * leaves both halves of the pair null.
     */
    private Pair<String, String> getVisitorAsset(@NonNull final Session session) {
        String idAsset = null;
        String idAssetType = null;

        final PortfolioItem portfolioItem = session.getDefaultAccountOrService();
        if(portfolioItem instanceof ServiceDetails) {
            ServiceDetails service = (ServiceDetails)portfolioItem;
            idAsset = service.getServiceIdentifier();
            idAssetType = service.getServiceTypeEnum().isFixedService() ? "Fixed Service" : "Mobile Number";
        } else if(portfolioItem instanceof Account) {
            Account account = (Account)portfolioItem;
            idAsset = account.getAccountIdentifier();
            idAssetType = "Billing Account";
        }

        return new Pair(idAsset, idAssetType);
    }

    /**
     * Used only for debug logging. It emits " key: value;" for each entry whose key is non-empty
     * and writes "null" for null values; for example {Customer_ID=42} gives " Customer_ID: 42;".
     * It returns an empty string when the instance or its persistent sources are missing.
     */
    private String getPersistentDataString() {
        StringBuilder sb = new StringBuilder();
        if(this.getTealiumInstance() != null && this.getTealiumInstance().getDataSources() != null && this.getTealiumInstance().getDataSources().getPersistentDataSources() != null) {
            Map persistentData = this.getTealiumInstance().getDataSources().getPersistentDataSources().getAll();
            if(!MapUtils.isEmpty(persistentData)) {
                Iterator iterator = persistentData.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    if(!TextUtils.isEmpty((CharSequence)entry.getKey())) {
                        sb.append(" ");
                        sb.append((String)entry.getKey());
                        sb.append(": ");
                        if(entry.getValue() != null) {
                            sb.append(entry.getValue().toString());
                        } else {
                            sb.append("null");
                        }

                        sb.append(";");
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * Account context is checked first, so it wins over the fixed-service check.
     */
    private String getAssetType(@NonNull final Session session) {
        if(session.isAccountContext()) {
            return "Billing Account";
        } else {
            return session.isFixedServiceContext() ? "Fixed Service" : "Mobile Number";
        }
    }

    /**
     * Reads from the session's Tealium fields map, so the result is null when that key is absent.
     */
    private String getFacebookVisitorId(final Session session) {
        return session.getTealiumFields().getFields().get("visitor_id_asset_active_fb");
    }

    private String getGoogleVisitorId(final Session session) {
        return session.getTealiumFields().getFields().get("visitor_id_asset_active_google");
    }

    /**
     * Writes null for the same six visitor keys that updateVisitorInfo fills in.
     */
    public void clearVisitorInfo() {
        Map<String, String> data = new HashMap<>();
        data.put("visitor_id_asset_primary", null);
        data.put("visitor_asset_primary_type", null);
        data.put("visitor_id_asset_active", null);
        data.put("visitor_asset_active_type", null);
        data.put("visitor_id_asset_active_fb", null);
        data.put("visitor_id_asset_active_google", null);
        this.addPersistentData(this.getTealiumInstance(), data);
    }

    /**
     * Looked up by name on every call instead of cached; tracking methods check the result for
     * null.
     */
    public Tealium getTealiumInstance() {
        return Tealium.getInstance("INSTANCE_OLD");
    }

    /**
     * The cookie listener is added to the config before createInstance so the instance is built
     * with it. LifeCycle is set up under the same name and config. The remote commands are added
     * only after creation, because adding them needs the instance.
     */
    @SuppressLint({"NewApi"})
    public void initTealium() {
        Tealium.Config config = Tealium.Config.create(this.application, "YOUR_TEALIUM_ACCOUNT", "YOUR_TEALIUM_PROFILE", "prod");
        AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS, "Initializing Tealium for enviroment [" + "prod" + "].");
        config.getEventListeners().add(this.createCookieListener());
        LifeCycle.setupInstance("INSTANCE_OLD", config, true);
        Tealium.createInstance("INSTANCE_OLD", config);
        this.getTealiumInstance().addRemoteCommand(new SmapiRemoteCommand(this.application));
        this.getTealiumInstance().addRemoteCommand(new QualtricsCommand(this.application));
        this.getTealiumInstance().addRemoteCommand(new ShowPageRemoteCommand(this.application));
    }

    /**
     * Both arguments must be non-empty. The event string serves as the Tealium event name and as
     * event_name, next to screen_name. Any exception is caught and logged, so tracking never
     * throws to the caller.
     */
    public void trackScreenEvent(final String screenName, final String event) {
        Map data;
        try {
            if(!TextUtils.isEmpty(screenName) && !TextUtils.isEmpty(event)) {
                data = new HashMap(2);
                data.put("screen_name", screenName);
                data.put("event_name", event);
                this.trackEvent(event, data);
                AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS, "Tealium track [screen_name][" + screenName + "];[event_name][" + event + "]" + "\n" + "Persistent data:" + this.getPersistentDataString());
            } else {
                AppLogger.logError(AppLogger.LogCategory.ANALYTCS, "Not tracking screen [" + screenName + "] for event [" + event + "]");
            }
        } catch (Exception e) {
            AppLogger.logError(AppLogger.LogCategory.ANALYTCS, "Error tracking screen [" + screenName + "] for event [" + event + "]");
        }

    }

    /**
     * Replaces every occurrence of replace in event before delegating; for example "tap_{id}" with
     * "{id}" and "7" becomes "tap_7". A null event, replace or replaceWith throws inside the try
     * and is only logged.
     */
    public void trackScreenEventWithReplace(final String screenName, String event, final String replace, final String replaceWith) {
        try {
            event = event.replace(replace, replaceWith);
            this.trackScreenEvent(screenName, event);
        } catch (Exception e) {
            AppLogger.logError(AppLogger.LogCategory.ANALYTCS, "Error tracking screen [" + screenName + "]");
        }

    }

    /**
     * Sends only with a non-empty name and a non-empty map; otherwise it just writes a debug log.
     */
    public void trackEvent(@Nullable String eventName, @Nullable Map<String, Object> data) {
        if(!TextUtils.isEmpty(eventName) && !MapUtils.isEmpty(data)) {
            Tealium instance = this.getTealiumInstance();
            if(instance != null) {
                instance.trackEvent(eventName, data);
            } else {
                AppLogger.logError(AppLogger.LogCategory.ANALYTCS, "Tealium instance not available");
            }

        } else {
            AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS, "eventName or data Map empty. track not issued.");
        }
    }

    /**
     * Unlike trackScreenEvent, an empty name is dropped silently with no log.
     */
    public void trackScreen(@Nullable final String screenName) {
        if(!TextUtils.isEmpty(screenName)) {
            Map data = new HashMap(1);
            data.put("screen_name", screenName);
            this.trackView(screenName, data);
            AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS, "Tealium track [screen_name][" + screenName + "]" + "\n" + "Persistent data:" + this.getPersistentDataString());
        }

    }

    /**
     * Unlike trackEvent, this allows null or empty data as long as the name is non-empty.
     */
    public void trackView(@Nullable String screenName, @Nullable Map<String, Object> data) {
        if(!TextUtils.isEmpty(screenName)) {
            Tealium instance = this.getTealiumInstance();
            if(instance != null) {
                instance.trackView(screenName, data);
            } else {
                AppLogger.logError(AppLogger.LogCategory.ANALYTCS, "Tealium instance not available");
            }

        }
    }

    /**
     * A null or empty id is stored as "" so the key is always present after this call.
     */
    public void updateCustomerId(final String customerId) {
        try {
            Map<String, String> map = new HashMap();
            map.put("Customer_ID", TextUtils.isEmpty(customerId) ? "" : customerId);
            this.addPersistentData(this.getTealiumInstance(), map);
            AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS, "Updated [Customer_ID] to [" + (TextUtils.isEmpty(customerId) ? "" : customerId) + "]");
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.ANALYTCS, "Could not update data layer for Customer_ID. ", e);
        }

    }

    /**
     * Has no null checks or exception handling; key and value go straight into persistent data.
     */
    public void updateDataLayerValue(final String key, final String value) {
        Map<String, String> map = new HashMap();
        map.put(key, value);
        this.addPersistentData(this.getTealiumInstance(), map);
        AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS, "Updated [" + key + "] to [" + value + "]");
    }

    /**
     * Fills the data only in two cases: the session has a default tariff, or login mode is
     * SERVICE_SWITCHER with a selected service. Otherwise the map stays empty and nothing is
     * written. The branches differ only in the primary type: the first uses the context-based
     * getAssetType, the second uses the default item's type from getVisitorAsset. Failures are
     * logged, not thrown.
     */
    public void updateVisitorInfo(final Session session) {
        try {
            Map<String, String> data = new HashMap();
            String idAssetType;
            if(session.hasDefaultTariff()) {
                data.put("visitor_id_asset_primary", session.getFavoriteNumber());
                idAssetType = getAssetType(session);
                data.put("visitor_asset_primary_type", idAssetType);
                data.put("visitor_id_asset_active", session.getMsisdn2());
                data.put("visitor_asset_active_type", idAssetType);
                data.put("visitor_id_asset_active_fb", this.getFacebookVisitorId(session));
                data.put("visitor_id_asset_active_google", this.getGoogleVisitorId(session));
            } else if(session.getLoginMode() != null && session.getLoginMode().equals(UserSession.LoginMode.SERVICE_SWITCHER) && session.getSelectedService() != null) {
                Pair<String, String> result = getVisitorAsset(session);
                data.put("visitor_id_asset_primary", session.getFavoriteNumber());
                data.put("visitor_asset_primary_type", result.second);
                data.put("visitor_id_asset_active", session.getMsisdn2());
                data.put("visitor_asset_active_type", this.getAssetType(session));
                data.put("visitor_id_asset_active_fb", this.getFacebookVisitorId(session));
                data.put("visitor_id_asset_active_google", this.getGoogleVisitorId(session));
            }

            if(!MapUtils.isEmpty(data)) {
                this.addPersistentData(this.getTealiumInstance(), data);
            }
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.ANALYTCS, "Could not update data layer for visitor info. ", e);
        }

    }
}
