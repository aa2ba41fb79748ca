/*
 * Bridges the NetPerform SDK to the app's analytics: start initializes NetPerformManager with the
 * observer and reads its opt-in state, and that state drives both a data-layer value and whether
 * Firebase Analytics and the Facebook SDK collect data. setOptedIn applies the same two side
 * effects when the choice changes. The number used for personalization lives in a preference, and
 * the deanonymization methods hand NetPerformManager whatever is stored there.
 */
package com.ixvoza.mCare.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.utils.ValidationUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.HashMap;

public final class NetPerformController {


    private Context context;
    private NetPerformObserver observer;

    public NetPerformController(Context context, NetPerformObserver observer, OmnitureTracker omnitureTracker) {
        this.context = context;
        this.observer = observer;
    }

    /**
     * Applies one switch to Firebase collection and three Facebook SDK flags; fullyInitialize runs
     * only when enabling, so disabling only clears the flags.
     */
    private void setFirebaseAndFacebookEnabled(boolean enable) {
        AppLogger.logDebug(AppLogger.LogCategory.NETPRFRM, "Will " + (enable ? "enable" : "disable") + " Firebase and FacebookSDK. Previous FacebookSDK statuses were " +
                " AutoInitEnabled:" + com.facebook.FacebookSdk.getAutoInitEnabled() +
                " FullyInitialized:" + com.facebook.FacebookSdk.isFullyInitialized());

        FirebaseAnalytics.getInstance(this.context).setAnalyticsCollectionEnabled(enable);
        com.facebook.FacebookSdk.setAutoInitEnabled(enable);
        com.facebook.FacebookSdk.setAutoLogAppEventsEnabled(enable);
        com.facebook.FacebookSdk.setAdvertiserIDCollectionEnabled(enable);
        if (enable) {
            com.facebook.FacebookSdk.fullyInitialize();
        }

    }

    private void notifyUdlOptIn(boolean optin) {
        AppLogger.logDebug(AppLogger.LogCategory.NETPRFRM, "Notifying UDL about NetPerform State, NetPerform is enable: " + optin);

        // The tracker is resolved from Koin at call time, so AnalyticsTracker must be registered;
        // the flag is sent as the string "true" or "false".
        org.koin.java.KoinJavaComponent.<AnalyticsTracker>get(AnalyticsTracker.class).updateDataLayerValue(
                "context_netperform_optedin", String.valueOf(optin));
    }

    public String getDeanonymizationId() {
        // Null when no number has been stored, or after setPersonalizedNumber was given an invalid
        // one.
        return AppPreferences.netperformDeanonIdPref.readValue(null);
    }

    /**
     * Will start the network performance data collection according to user's preferences
     */
    public void start() {
        // Initialization comes before the opt-in and remote-disable queries below, which are
        // answered by the same manager.
        NetPerformManager.initialize(context, NetPerformManager.NetPerformEnvironment.PRODUCTION, observer);
        boolean isOptedIn = NetPerformManager.isOptedIn();

        notifyUdlOptIn(isOptedIn);

        boolean isServiceEnabled = !NetPerformManager.isRemotelyDisabled();
        AppLogger.logDebug(AppLogger.LogCategory.NETPRFRM, "NetPerform isOptedIn:" + isOptedIn + " isDisabledRemotely:" + !isServiceEnabled);
        if (isOptedIn && isServiceEnabled) {
            AppLogger.logDebug(AppLogger.LogCategory.NETPRFRM, "Data collection will automatically start asynchronously, may take some time.");
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.NETPRFRM, "Data collection will not be performed.");
        }

        // Firebase and Facebook follow the opt-in alone; a remote disable only changes the log
        // message above.
        setFirebaseAndFacebookEnabled(isOptedIn);
    }

    public boolean isServiceEnabled() {
        return NetPerformManager.isServiceEnabled();
    }

    public boolean isOptedIn() {
        return NetPerformManager.isOptedIn();
    }

    public boolean isDeanonymizationEnabled() {
        return NetPerformManager.isPersonalized();
    }

    public void setOptedIn(boolean enable) {
        NetPerformManager.setServiceEnabled(enable);
        notifyUdlOptIn(enable);
        setFirebaseAndFacebookEnabled(enable);
    }

    public void setPersonalizedNumber(@NonNull String number) {
        // A valid number that differs from the stored one is registered only if the service is
        // enabled and personalized; this includes the case where nothing is stored, since
        // equalsIgnoreCase(null) is false. An invalid number becomes null. Either way the
        // preference is written, so an invalid number clears the stored id and a repeated one is
        // rewritten unchanged.
        if (ValidationUtils.isValidPtMobileNumber(number)) {
            String oldNumber = getDeanonymizationId();
            if (!number.equalsIgnoreCase(oldNumber)) {
                if (NetPerformManager.isServiceEnabled() && NetPerformManager.isPersonalized()) {
                    AppLogger.logInfo(AppLogger.LogCategory.NETPRFRM, "Updating NetPerform personalized number [Old number: " + oldNumber + "] [New number: " + number + "]...");
                    NetPerformManager.registerNumber(number);
                }
            }
        } else {
            number = null;
        }
        AppPreferences.netperformDeanonIdPref.writeValue(number);
    }

    public void setDeanonymizationEnabled(boolean enable) {
        // Passes the stored number, which is null if none was saved or the last one given was
        // invalid.
        NetPerformManager.setPersonalized(enable, getDeanonymizationId());
    }

}
