/*
 * Controls debug logging for the monitoring SDK. enable turns logging on only for debuggable apps
 * and, if the monitor is already initialized, registers lifecycle and transmission listeners that
 * log state changes and upload outcomes. logConfiguration writes a banner with the production mode
 * and opt-in flags, then lists the missing runtime permissions and the usage-access status. All
 * output passes through DebugLog, which drops messages unless enabled is set, so nothing here is
 * logged in non-debuggable builds.
 */
package com.tm.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.tm.lifecycle.LifecycleStateMachine;
import com.tm.monitoring.MonitorManager;
import com.tm.transmission.EmptyTransmissionListener;
import com.tm.transmission.ServerHelper;
import com.tm.transmission.TransmissionResult;
import com.ixvoza.netperform.NetPerformContext;

import java.util.List;

public class NetPerformInitializer {
    private static String TAG = "NetPerform";
    /**
     * Shared by enable and DebugLog, and false until enable succeeds.
     */
    private static boolean enabled;

    public static void enable(Context context, boolean enable) {
        // A true request is ignored unless the context reports a debuggable app.
        enabled = enable && SystemInfo.isDebuggable(context);

        // Listeners are added only once the monitor is initialized, so enable must run after
        // initialization. Each successful call adds another pair of listeners, so repeated calls
        // log every event several times.
        if (enabled && MonitorManager.isInitialized()) {
            MonitorManager.getLifecycle().addListener(new LifecycleLogListener());
            ServerHelper.addListener(new TransmissionLogListener());
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logConfiguration() {

        DebugLog.log(DebugLog.LogCategory.CONFIGURATION,
                " \n#############################################\n" +
                        "## Initializing " + TAG + " SDK " + "9.0.2" + " ##\n" +
                        "#############################################\n" +
                        "## configuration file:   " + (MonitorManager.getConfig().isProduction() ? "production" : "pre-production") + "\n" +
                        "## anonymized opt-in:    " + NetPerformContext.isPersonalizationAvailable() +"\n" +
                        "## personalized opt-in:  " + NetPerformContext.isPersonalized() + "\n" +
                        "#############################################" );

        DebugLog.log(DebugLog.LogCategory.PERMISSIONS, "Checking required permissions");
        // The boolean result is discarded; the call runs before the missing-permission list is
        // read.
        MonitorManager.getPermissionChecker().hasRequiredPermissions();
        List<String> missingPermissions = MonitorManager.getPermissionChecker().getMissingPermissions();

        // With nothing missing, the message stays empty and an empty line is still logged.
        StringBuilder message = missingPermissions.isEmpty()
                ? new StringBuilder()
                : new StringBuilder("Permissions required but not granted: \n");

        for (String missingPermission: missingPermissions) {
            message.append("   -> ").append(missingPermission).append(" \n");
        }

        DebugLog.log(DebugLog.LogCategory.PERMISSIONS, message.toString());

        DebugLog.log(DebugLog.LogCategory.PERMISSIONS, "Checking \"usage access\" permission");
        String message0 = "";
        // Status values not listed here leave message0 empty.
        switch (NetPerformContext.Permissions.getPermissionStatus() ) {
            case GRANTED:
                message0 = "\"Usage access\" is granted.";
                break;

            case MISSING_MANIFEST_DECLARATION:
                message0 = "\"Usage access\" not granted due to missing manifest declaration.";
                break;

            case PERMISSION_NOT_GRANTED:
                message0 = "\"Usage access\" not granted by the user.";
                break;
        }

        DebugLog.log(DebugLog.LogCategory.PERMISSIONS, message0);
    }

    private static class LifecycleLogListener implements LifecycleStateMachine.StateListener {
        @Override
        public void onStateEntered(LifecycleStateMachine.State state) {
            String text = "";
            switch (state) {
                case ACTIVE:
                    text = "active";
                    break;

                // HEARTBEAT and INACTIVE are both logged as inactive.
                case HEARTBEAT:
                case INACTIVE:
                    text = "inactive";
                    break;

                case STARTING:
                    text = "starting";
                    break;

                case UNKNOWN:
                    text = "unknown";
                    break;
            }

            DebugLog.log(DebugLog.LogCategory.LIFECYCLE, TAG + " is now " + text);
        }

        /**
         * Idle and state-exit events are not logged.
         */
        @Override
        public void onIdle() {

        }

        @Override
        public void onStateExited(LifecycleStateMachine.State state) {

        }
    }

    /**
     * Overrides only the start, success and failure callbacks of the base listener.
     */
    private static class TransmissionLogListener extends EmptyTransmissionListener {
        @Override
        public void onFailure(@NonNull TransmissionResult result) {
            DebugLog.log(DebugLog.LogCategory.TRANSMISSION, "Message transmission to: " + result.getUrl() + " failed!");
        }

        @Override
        public void onStart(@NonNull TransmissionResult result) {
            DebugLog.log(DebugLog.LogCategory.TRANSMISSION, "Message transmission to: " + result.getUrl() + " started!");
        }

        @Override
        public void onSuccess(@NonNull TransmissionResult result) {
            DebugLog.log(DebugLog.LogCategory.TRANSMISSION, "Message transmission to: " + result.getUrl() + "  successful!");
        }
    }

    public static class DebugLog {
        public enum LogCategory {
            LIFECYCLE, PERMISSIONS, CONFIGURATION, TRANSMISSION, SPEEDTEST, ERROR
        }

        /**
         * The tag is TAG, a dot and the category name, so PERMISSIONS messages log under TAG +
         * ".PERMISSIONS". Messages are dropped while logging is disabled.
         */
        public static void log (LogCategory category, String message) {
            if (enabled) {
                Log.d(TAG + "." + category.name(), message);
            }
        }
    }
}
