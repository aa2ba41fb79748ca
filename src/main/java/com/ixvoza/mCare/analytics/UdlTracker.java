/*
 * Manages a second Tealium instance, "UDL", whose dispatches should carry the Adobe Marketing
 * Cloud id under visitor_id_amcvid. initTealium clears the cached id, adds a dispatch validator
 * and a send listener to the config, creates the instance and registers five remote commands. It
 * then starts a background thread that fetches the id and the GMS and HMS availability and writes
 * them to persistent data. Until that thread sets experienceCloudId, the validator keeps every
 * dispatch without the id queued. Once it is set, both callbacks stamp it onto dispatches that
 * lack it.
 */
package com.ixvoza.mCare.analytics;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.adobe.mobile.Visitor;
import com.tealium.internal.data.Dispatch;
import com.tealium.internal.listeners.DispatchSendListener;
import com.tealium.library.DispatchValidator;
import com.tealium.library.Tealium;
import com.tealium.lifecycle.LifeCycle;
import com.ixvoza.mCare.utils.MapUtils;
import com.ixvoza.mCare.utils.MobileServicesUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class UdlTracker {
    /**
     * Null until the background thread fetches it, and reset to null on each initTealium. The
     * dispatch callbacks read it to decide whether to hold or stamp dispatches.
     */
    private String experienceCloudId;
    private Application application;

    public UdlTracker(final Application application) {
        this.application = application;
    }

    /**
     * Has three cases. A dispatch that already has the id follows the default queueing rule. One
     * without the id gets the cached id if known, then follows the default rule. Otherwise
     * returning true keeps it queued until the id arrives.
     */
    private DispatchValidator dispatchValidator = new DispatchValidator() {
        @Override
        protected boolean shouldQueue(Dispatch dispatch, boolean forDispatchOnlyWhenOnline) {
            if (dispatch.containsKey("visitor_id_amcvid")) {
                return super.shouldQueue(dispatch, forDispatchOnlyWhenOnline);
                 // At this point Adobe id was already retrieved, fetch ready for immediate send
            } else if (experienceCloudId != null) {
                dispatch.put("visitor_id_amcvid", experienceCloudId);
                return super.shouldQueue(dispatch, forDispatchOnlyWhenOnline);
            } else {
                // Adobe id not available yet, delay fetch
                return true;
            }
        }
    };

    /**
     * Last chance before sending: adds the cached id to any dispatch still missing it, but only
     * once the id is known.
     */
    private DispatchSendListener dispatchSendListener = new DispatchSendListener() {
        @Override
        public void onDispatchSend(Dispatch dispatch) {
            if (!dispatch.containsKey("visitor_id_amcvid") && experienceCloudId != null) {
                dispatch.put("visitor_id_amcvid", experienceCloudId);
            }
        }
    };

    /**
     * Writes all entries through one editor and one apply, then logs the whole map. It is
     * package-private so other classes in the package can write to the UDL instance.
     */
    void addPersistentData(@Nullable Tealium instance, @Nullable Map<String, String> data) {
        if (instance != null && data != null) {
            Iterator it = data.entrySet().iterator();
            SharedPreferences.Editor editor = instance.getDataSources().getPersistentDataSources().edit();

            Map.Entry<String, String> pair;
            while (it.hasNext()) {
                pair = (Map.Entry) it.next();
                editor.putString(pair.getKey(), pair.getValue());
            }

            editor.apply();
            AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS, "Performed addPersistentDataString for data: " + data);
        }
    }

    /**
     * Volatile values go into the instance's volatile data sources one key at a time, with a
     * verbose log per key. Null instance or map does nothing.
     */
    void addVolatileData(@Nullable Tealium instance, @Nullable Map<String, String> data) {
        if (instance != null && data != null) {
            String key, value;
            for (Map.Entry<String, String> pair : data.entrySet()) {
                key = pair.getKey();
                value = pair.getValue();
                instance.getDataSources().getVolatileDataSources().put(key, value);
                AppLogger.logVerbose(AppLogger.LogCategory.ANALYTCS, "Performed addVolatileDataString for {key: " + key + ", value: " + value + "}");
            }
        }
    }

    /**
     * Looked up by name each time; callers handle a null result.
     */
    Tealium getUdlInstance() {
        return Tealium.getInstance("UDL");
    }

    /**
     * Builds debug text " key: value;" for each non-empty key, with "null" for null values. It
     * returns an empty string when the instance or its sources are missing.
     */
    String getPersistentDataString() {
        StringBuilder sb = new StringBuilder();
        if (getUdlInstance() != null && getUdlInstance().getDataSources() != null && getUdlInstance().getDataSources().getPersistentDataSources() != null) {
            Map persistentData = getUdlInstance().getDataSources().getPersistentDataSources().getAll();
            if (!MapUtils.isEmpty(persistentData)) {
                Iterator iterator = persistentData.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (!TextUtils.isEmpty((CharSequence) entry.getKey())) {
                        sb.append(" ");
                        sb.append((String) entry.getKey());
                        sb.append(": ");
                        if (entry.getValue() != null) {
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
     * The validator and listener must be in the config before createInstance to affect dispatches.
     * The remote commands need the created instance. The initial persistent data is written last,
     * asynchronously, so this method returns before the id is known.
     */
    @SuppressLint({"NewApi"})
    public void initTealium() {
        this.experienceCloudId = null;
        AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS, "Initializing TealiumUDL for enviroment [" + "prod" + "].");
        Tealium.Config config = Tealium.Config.create(this.application, "YOUR_TEALIUM_ACCOUNT", "YOUR_TEALIUM_UDL_PROFILE", "prod");
        config.getDispatchValidators().add(this.dispatchValidator);
        config.getEventListeners().add(this.dispatchSendListener);
        config.setOverrideTagManagementUrl("https://tags.example/YOUR_TEALIUM_UDL_PROFILE/prod/mobile.html");
        LifeCycle.setupInstance("UDL", config, true);
        Tealium.createInstance("UDL", config);
        this.getUdlInstance().addRemoteCommand(new RatingCommand(this.application));
        this.getUdlInstance().addRemoteCommand(new FacebookEventCommand(this.application));
        this.getUdlInstance().addRemoteCommand(new UdlPersistentDataRemoteCommand());
        this.getUdlInstance().addRemoteCommand(new ShowPageRemoteCommand(this.application));
        this.getUdlInstance().addRemoteCommand(new FirebaseEventRemoteCommand(this.application));
        AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS, "Scheduling experience cloud id into persistence data.");
        this.updateInitialPersistentData();
    }

    /**
     * Sends only with a non-empty event name and a non-empty data map; otherwise it logs at debug
     * level.
     */
    void trackEvent(@Nullable String eventName, @Nullable Map<String, Object> data) {
        if (!TextUtils.isEmpty(eventName) && !MapUtils.isEmpty(data)) {
            Tealium instance = getUdlInstance();
            if (instance != null) {
                instance.trackEvent(eventName, data);
            } else {
                AppLogger.logError(AppLogger.LogCategory.ANALYTCS, "Tealium instance not available");
            }

        } else {
            AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS, "eventName or data Map empty. track not issued.");
        }
    }

    /**
     * Needs only a non-empty name; null data is passed through to Tealium.
     */
    void trackView(@Nullable String eventName, @Nullable Map<String, Object> data) {
        if (!TextUtils.isEmpty(eventName)) {
            Tealium instance = this.getUdlInstance();
            if (instance != null) {
                instance.trackView(eventName, data);
            } else {
                AppLogger.logError(AppLogger.LogCategory.ANALYTCS, "Tealium instance not available");
            }

        }
    }

    /**
     * Runs off the calling thread on a new thread each time it is called. Each lookup has its own
     * try, so a failed id fetch still writes the GMS and HMS flags, and vice versa. If the id
     * fetch throws, experienceCloudId stays null and the validator keeps holding dispatches.
     */
    private void updateInitialPersistentData() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap data = new HashMap();

                    try {
                        // Setting the field here is what releases dispatches held by the
                        // validator.
                        experienceCloudId = Visitor.getMarketingCloudId();
                        data.put("visitor_id_amcvid", experienceCloudId);
                    } catch (Exception e) {
                        AppLogger.logErrorWithThrowable(AppLogger.LogCategory.ANALYTCS, "Could not get Adobe MarketingCloudId", e);
                    }

                    try {
                        boolean gmsOK = MobileServicesUtils.isGmsAvailable(application);
                        data.put("device_has_gms", Boolean.toString(gmsOK));
                        boolean hmsOK = MobileServicesUtils.isHmsAvailable(application);
                        data.put("device_has_hms", Boolean.toString(hmsOK));
                    } catch (Exception e) {
                        AppLogger.logErrorWithThrowable(AppLogger.LogCategory.ANALYTCS, "Could not get GMS/HMS status for updateInitialPersistentDataVars", e);
                    }

                    addPersistentData(getUdlInstance(), data);
                } catch (Exception e) {
                    AppLogger.logErrorWithThrowable(AppLogger.LogCategory.ANALYTCS, "Could not updateInitialPersistentDataVars", e);
                }

            }
        });
        thread.start();
    }
}
