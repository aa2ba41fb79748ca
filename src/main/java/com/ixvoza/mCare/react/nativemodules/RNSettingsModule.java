/*
 * React Native bridge module, registered as RNSettingsModule, that lets the script read and change
 * app settings. Getters are blocking synchronous methods, so the script receives the value
 * directly. Setters are asynchronous and return nothing. Values live in three places:
 * AppPreferences entries, the Session's user permissions, and a NetPerformController resolved from
 * Koin on each call.
 */
package com.ixvoza.mCare.react.nativemodules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.NetPerformController;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.DateUtils2;
import com.ixvoza.react.netperform.NetPerformFacade;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.REACT;
import static org.koin.java.KoinJavaComponent.get;

public final class RNSettingsModule extends ReactContextBaseJavaModule {
    public RNSettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNSettingsModule";
    }

    /**
     * Reports only whether the biometrics pin preference exists, never its value. setBiometrics
     * writes or removes that entry.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public final boolean hasBiometricsPin() {
        return AppPreferences.biometricsPinPref.exists();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public final boolean getNetperformEnabled() {
        // The controller is resolved from Koin on every call rather than kept in a field.
        boolean netperformEnabled = ((NetPerformController) get(NetPerformController.class)).isOptedIn();
        AppLogger.logDebug(REACT, "getNetperformEnabled [" + netperformEnabled + "]");
        return netperformEnabled;
    }

    @ReactMethod
    public final void setNetperformEnabled(boolean enabled) {
        AppLogger.logDebug(REACT, "setNetperformEnabled [" + enabled + "]");
        ((NetPerformController) get(NetPerformController.class)).setOptedIn(enabled);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public final boolean getNetworkAndTrafficStatus() {
        // Reads the same permission flag that setNetworkAndTrafficStatus writes.
        return Session.getInstance().getUserPermissions().isPermissionOn();
    }

    @ReactMethod
    public final void setNetworkAndTrafficStatus(boolean enabled) {
        AppLogger.logDebug(REACT, "setNetworkAndTrafficStatus " + enabled);
        Session.getInstance().getUserPermissions().setPermissionOn(enabled);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public final boolean getNetperformPersonalized() {
        // Reads the deanonymization flag, which setNetperformPersonalized writes.
        boolean netperformPersonalized = ((NetPerformController) get(NetPerformController.class)).isDeanonymizationEnabled();
        AppLogger.logDebug(REACT, "getNetperformPersonalized [" + netperformPersonalized + "]");
        return netperformPersonalized;
    }

    @ReactMethod
    public final void setNetperformPersonalized(boolean enabled) {
        AppLogger.logDebug(REACT, "setNetperformPersonalized " + enabled);
        ((NetPerformController) get(NetPerformController.class)).setDeanonymizationEnabled(enabled);
    }

    @ReactMethod
    public final void clearNetperformData() {
        AppLogger.logDebug(REACT, "clearNetperformData called");

        // Only flushes the data held by the NetPerform singleton. The opt-in and personalization
        // flags are not changed here.
        NetPerformFacade.INSTANCE.flushData();
    }

    @ReactMethod
    public final void setLanguage(final String language) {
        // Three steps keep the language consistent. It is stored in preferences, applied to date
        // formatting through the CountryCode parsed from the same string, and pushed to the
        // analytics data layer under the key Language.
        AppPreferences.localePref.writeValue(language);
        DateUtils2.applyLocale(CountryCode.fromString(language));
        ((AnalyticsTracker) get(AnalyticsTracker.class)).updateDataLayerValue("Language", language);
    }

    @ReactMethod
    public final void setBiometrics(final String pin) {
        // The pin itself is never written to the log
        AppLogger.logDebug(REACT, "setBiometrics Called [" + (pin == null ? "null" : "***") + "]");
        // A null pin removes the stored entry instead of writing null, so hasBiometricsPin then
        // reports false through exists.
        if (pin == null) {
            AppLogger.logDebug(REACT, "pin null, will remove BIOMETRICS_PIN");
            AppPreferences.biometricsPinPref.remove();
        } else {
            AppPreferences.biometricsPinPref.writeValue(pin);
            AppLogger.logDebug(REACT, "will set BIOMETRICS_PIN");
        }
    }
}
