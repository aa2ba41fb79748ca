package com.ixvoza.netperform;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanberio.runtime.DeviceRuntime;
import com.tm.configuration.ConfigLoader;
import com.tm.configuration.CoreConfig;
import com.tm.lifecycle.LifecycleStateMachine;
import com.tm.lifecycle.RunOnActiveListener;
import com.tm.monitoring.MonitorManager;
import com.tm.permission.PermissionChecker;
import com.tm.permission.PermissionEntry;
import com.tm.permission.PermissionManager;
import com.tm.permission.UserPermission;
import com.tm.prefs.local.AutoTestPrefs;
import com.tm.prefs.local.DeviceIds;
import com.tm.util.NetPerformInitializer;
import com.tm.util.OptInManager;
import com.tm.util.ServiceChecker;
import com.tm.util.Validator;
import com.tm.util.logging.ApiLogger;

import java.util.List;

/**
 * The SDK-API for Android.
 * <p>
 */

@SuppressWarnings("WeakerAccess")
public class NetPerformContext
{
	
    //================================================================================
    // Public types
    //================================================================================

    /**
     * The {@link Environment2 Environments} available for use of the SDK.
     * <p>
     */
    @SuppressWarnings("WeakerAccess")
    public enum Environment2
    {
        /**
         * Pre-prod environment.
         * <p>
         */
        PRE_PRODUCTION,

        /**
         * Production environment.
         * <p>
         */
        PRODUCTION
    }

    /**
     * Return listener for the {@link #resetUserID(UserIdListener)} method.
     * <p>
     */
    public interface UserIdListener
    {
        /**
         * All possible reset result states.
         * <p>
         */
        enum ResetStatus
        {
            /**
             * Data collection is deactivated remotely.
             */
            DISABLED_REMOTELY,

            /**
             * The SDK is personalized.
             */
            PERSONALIZED,

            /**
             * The SDK lifecycle is not active.
             */
            INACTIVE
        }

        /**
         * Called to provide the new user id.
         *
         * @param id the new id after a successful reset.
         *
         * @see #resetUserID(UserIdListener)
         */
        void onUserId(String id);

        /**
         * Called to indicate that the user Id reset failed.
         *
         * @param status the reset result status.
         */
        @MainThread
        void onResetResult(ResetStatus status);
    }

    
    /**
     * Create and init the NetPerform context from a configuration file asset.
     * <p>
     *
     * @param context the application context.
     * @param configFile the name of the file asset from which the configuration will be read.
     * @throws Exception if the initialization fails.
     */
    
    public NetPerformContext(@NonNull Context context, @NonNull String configFile) throws Exception
    {
    	// The start time is taken before validation so that the recorded call range also covers
    	// calls that fail, and the finally block logs that range even when an exception
    	// propagates.
    	final long t0 = ApiLogger.currentTime();

        try
        {
            Validator.requireNotNull(context, "context");
            Validator.requireNotNull(configFile, "configFile");

            // The configuration is loaded before MonitorManager.init, so if loading throws, the
            // monitor is never initialised.
            MonitorManager.init(context, ConfigLoader.loadFromFile(context, configFile));
        }
        finally
        {
            ApiLogger.recordCallRange("NetPerformContext", "NetPerformContext", t0, ApiLogger.currentTime());
        }
    }
    

    /**
     *
     * Create and init the NetPerform context for the given environment.
     * <p>
     *
     * @param context the application context.
     * @param environment the SDKs environment to be used.
     * @throws NetPerformException if no configuration is available for the passed
     * <code>environment</code>.
     * @throws Exception if the initialization fails.
     *
     * @see Environment2
     * @see #start(StateListener)
     */
    public NetPerformContext(@NonNull Context context, @NonNull Environment2 environment) throws Exception
    {
        final long t0 = ApiLogger.currentTime();

        try
        {
            Validator.requireNotNull(context, "context");
            Validator.requireNotNull(environment, "environment");

            CoreConfig config = null;

            // Only these two constants reach the loader; any other value leaves config null and
            // ends in the default branch below.
            if (environment == Environment2.PRE_PRODUCTION ||
                    environment == Environment2.PRODUCTION)
            {
                config = ConfigLoader.loadFromEnvironment(context, environment);
            }

            // A null configuration is always turned into an exception that names the environment,
            // and MonitorManager.init is not called.
            if (config == null)
            {
                switch (environment)
                {
                    case PRE_PRODUCTION:
                        throw new NetPerformException("Invalid NetPerform initialization for PRE_PRODUCTION environment, please verify that your app's package name" +
                                " and debug build settings are in line with the pre-prod initialization policies.");
                    case PRODUCTION:
                        throw new NetPerformException("Invalid NetPerform initialization for PRODUCTION environment, please set your app's PlayStore package name in your build environment.");
                    default:
                        throw new NetPerformException("Invalid NetPerform initialization, please choose a proper environment.");
                }
            }
            else
                MonitorManager.init(context, config);
        }
        finally
        {
            ApiLogger.recordCallRange("NetPerformContext", "NetPerformContext", t0, ApiLogger.currentTime());
        }
    }

    /**
     * Start the NetPerform context.
     * The <code>stateListener</code> will be informed of the states the SDK runs through.
     * <p>
     * Note that, if the SDK is already running, <code>stateListener</code> will be called immediately
     * with {@link StateListener#onReady()}.
     *
     * @param stateListener The user-supplied listener to be informed of the SDK's state/lifecycle.
     *
     * @see NetPerformContext.Permissions
     */
    @SuppressWarnings("WeakerAccess")
    public static void start(@NonNull StateListener stateListener)
    {
        ApiLogger.recordCall("NetPerformContext", "start", ApiLogger.currentTime());
        Validator.requireNotNull(stateListener, "stateListener");
        
        // When the lifecycle is already running, onReady is called synchronously on the caller's
        // thread; otherwise the start is handed to the monitor.
        if (MonitorManager.getLifecycle().isActive())
            stateListener.onReady();
        else
        	MonitorManager.getInstance().handleStartSignal(stateListener);
    }

    /**
     * Start the NetPerform context with personalized data collection.
     * The <code>stateListener</code> will be informed of the states the SDK runs through.
     * <p>
     * If data collection was deactivated remotely, <code>stateListener</code> is called with
     * {@link StateListener.ErrorType#DEACTIVATED_REMOTELY}.
     * If the SDK is already personalized, <code>stateListener</code> is called with
     * {@link StateListener#onActivated()}.
     * <p>
     *
     * @param stateListener The user-supplied listener to be informed of the SDK's state/lifecycle.
     * @param phoneNumber the user's phone number. If <code>null</code> an empty String will be used instead.
     *
     * @throws NetPerformException if parameter <code>stateListener</code> is <code>null</code>.
     *
     * @see NetPerformContext.Permissions
     */
    @SuppressWarnings("WeakerAccess")
    public static void startPersonalized(@NonNull final StateListener stateListener, final String phoneNumber)
            throws NetPerformException
    {
        ApiLogger.recordCall("NetPerformContext", "startPersonalized", ApiLogger.currentTime());
        
        Validator.requireNotNull(stateListener, "stateListener");

        // The remote deactivation check comes first, so no start or consent request happens while
        // in HEARTBEAT.
        if (isHeartbeat())
        {
            stateListener.onError(StateListener.ErrorType.DEACTIVATED_REMOTELY);
            return;
        }

        // Without opt-in, the SDK is started first and consent is requested from onReady; start
        // errors are forwarded unchanged to the caller's listener.
        if (!isPersonalizationAvailable())
        {
            // This anonymous listener only adapts start results: readiness triggers the consent
            // request and errors pass straight through.
            start(new NetPerformStopCallback() {
                @Override
                public void onReady()
                {
                    requestPersonalizationConsent(stateListener, phoneNumber);
                }

                @Override
                public void onError(@NonNull final ErrorType errorType)
                {
                    stateListener.onError(errorType);
                }
            });
        }
        else
        {
            // Request the consent once the lifecycle is active
            RunOnActiveListener.attach(MonitorManager.getLifecycle(), () -> startPersonalizedFlow(stateListener, phoneNumber));
        }
    }

    /**
     * Only forwards to requestPersonalizationConsent; it is the target of the run-on-active
     * callback.
     */
    private static void startPersonalizedFlow(@NonNull final StateListener stateListener, final String phoneNumber)
    {
        requestPersonalizationConsent(stateListener, phoneNumber);
    }

    /**
     * If no MonitorManager instance exists, nothing happens and the listener is never called. If
     * already personalized, onActivated is reported and no new entry is added.
     */
    private static void requestPersonalizationConsent(@NonNull final StateListener stateListener, final String phoneNumber)
    {
        final MonitorManager monitorManager = MonitorManager.getInstance();

        if (monitorManager != null)
        {
            final PermissionManager permissionState = monitorManager.getPermissionState();
        if (isPersonalized())
        {
            stateListener.onActivated();
            return;
        }

            final PermissionEntry userPermission = new UserPermission();
			// A null phone number is stored as an empty string.
			userPermission.pendingData = phoneNumber == null ? "" : phoneNumber;
			userPermission.y1Enabled = true;
			userPermission.y2Enabled = true;
			userPermission.y3Enabled = true;
			userPermission.state = PermissionEntry.PermissionState.ON;

            // The listener is handed over with the entry; this method itself reports nothing
            // further on this path.
            permissionState.addIfAbsent(userPermission, stateListener);
        }
    }

    /**
     * Stop the NetPerform context.
     * The <code>stateListener</code> will be informed of the SDK's state.
     * <p>
     * Note that, if the SDK is not running, <code>stateListener</code> will be called immediately
     * with {@link StateListener#onNotRunning()}.
     *
     * @param stateListener The user-supplied listener to be informed of the SDK's state/lifecycle.
     * A new activation can be initiated by calling {@link #start(StateListener)}.
     *
     * @see NetPerformContext.Permissions
     */
    public static void stop(@NonNull StateListener stateListener)
    {
        ApiLogger.recordCall("NetPerformContext", "stop", ApiLogger.currentTime());
        Validator.requireNotNull(stateListener, "stateListener");
        
        // Mirrors start: onNotRunning is called synchronously when the lifecycle is not running.
        if (!MonitorManager.getLifecycle().isActive())
            stateListener.onNotRunning();
        else
        	MonitorManager.getInstance().handleStopSignal(stateListener);
    }
    
    /**
     * Stops the personalized data collection and notifies the listener.
     * <p>
     * If the SDK is not personalized, <code>stateListener</code> will be called immediately
     * with {@link StateListener#onNotPersonalized()}.
     * <p>
     *
     * @param stateListener The user-supplied listener to be informed of the SDK's state/lifecycle.
     * @param updatePersonalizedId <code>true</code> to request a new Personalized Identifier (MSISDN),
     * <code>false</code> to keep the current one.
     *
     * @throws NetPerformException if parameter <code>stateListener</code> is <code>null</code>.
     *
     * @see #startPersonalized(StateListener, String)
     */
    public static void stopPersonalized(@NonNull StateListener stateListener,
                                        boolean updatePersonalizedId) throws NetPerformException
    {
        // Only whether a new ID is requested goes into the log.
        ApiLogger.recordCallWithDetail("NetPerformContext", "stopPersonalized", (updatePersonalizedId) ? "new ID": "keep ID",
                ApiLogger.currentTime());

        Validator.requireNotNull(stateListener, "stateListener");

        if (isHeartbeat())
        {
            stateListener.onError(StateListener.ErrorType.DEACTIVATED_REMOTELY);
            return;
        }

        // isPersonalized also returns false under HEARTBEAT, so the heartbeat check above must
        // come first to report DEACTIVATED_REMOTELY instead of onNotPersonalized.
        if (!isPersonalized())
        {
            stateListener.onNotPersonalized();
            return;
        }

        // With no MonitorManager instance the call ends without any listener callback.
        final MonitorManager monitorManager = MonitorManager.getInstance();

        if (monitorManager != null)
        {
            final PermissionManager permissionState = monitorManager.getPermissionState();

            permissionState.setManualState(PermissionEntry.PermissionType.USER_ONLY,
                    updatePersonalizedId, stateListener);
        }
    }

    /**
     * Update the personalized data collection Identifier, i.e. 
	 * associate data collection to a new MSISDN.
     * <p>
     * Has no effect if the SDK is not personalized.
     *
     * @param stateListener The user-supplied listener to be informed of the SDK's state/lifecycle.
     * @param phoneNumber the user's phone number. If <code>null</code> an empty String will be used instead.
     *
     * @see #stopPersonalized(StateListener, boolean)
     */
    public static void updatePhoneNumber(@NonNull StateListener stateListener, final String phoneNumber)
    {
        // Only the presence of a number is logged, never the number itself.
        ApiLogger.recordCallWithDetail("NetPerformContext", "updatePhoneNumber", describeMsisdn(phoneNumber),
                ApiLogger.currentTime());

        Validator.requireNotNull(stateListener, "stateListener");

        if (isHeartbeat())
        {
            stateListener.onError(StateListener.ErrorType.DEACTIVATED_REMOTELY);
            return;
        }

        // Returns without calling the listener when not personalized.
        if (!isPersonalized())
            return;

        final MonitorManager monitorManager = MonitorManager.getInstance();

        if (monitorManager != null)
        {
            final PermissionManager permissionState = monitorManager.getPermissionState();
            final PermissionEntry userPermission = permissionState
                    .findByType(PermissionEntry.PermissionType.USER_ONLY);

            // If no USER_ONLY entry exists, nothing is updated and the listener is not called.
            if (userPermission != null)
            {
			// As in startPersonalized, null becomes an empty string.
			userPermission.pendingData = phoneNumber == null ? "" : phoneNumber;
                permissionState.update(userPermission, stateListener);
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setCollectionEnabled(boolean enabled)
    {
        // This is an instance method, but it acts only on the context held by MonitorManager, not
        // on this object.
        NetPerformInitializer.enable(MonitorManager.getContext(), enabled);
    }

    /**
     * Requires that a constructor has created the MonitorManager instance; otherwise this throws.
     * Missing services are fatal, while missing permissions are only logged.
     */
    public void init() throws Exception
    {
        final MonitorManager monitor = MonitorManager.getInstance();

        if (monitor == null)
        {
            throw new NetPerformException("Invalid NetPerform initialization.");
        }

        if (!ServiceChecker.hasRequiredServices(MonitorManager.getContext()))
        {
            ApiLogger.recordCallWithDetail("NetPerformContext", "init", "missing service", ApiLogger.currentTime());
            throw new NetPerformException("Missing service declaration(s), Check if all required services are declared in your Manifest file.");
        }
        
        // Missing permission declarations are only logged
        if (!MonitorManager.getPermissionChecker().isManifestComplete())
        {
            ApiLogger.recordCallWithDetail("NetPerformContext", "init", "missing permission", ApiLogger.currentTime());
            NetPerformInitializer.DebugLog.log(NetPerformInitializer.DebugLog.LogCategory.ERROR, "Missing permission declaration(s), Check if all required permissions are declared in your Manifest file.");
        }
        
        ApiLogger.recordCall("NetPerformContext", "init", ApiLogger.currentTime());
        
        // The monitor is initialised before it is resumed, and the configuration is logged only
        // after both steps succeed.
        monitor.initialize();
        monitor.resumeMonitor();
        
        NetPerformInitializer.logConfiguration();
    }

    
    /**
     * Disable automatic speed tests.
     *
     * @return <code>true</code> if the setting was successfully applied.
     *
     * @see #enableAutoSpeedTest()
     */
    public static boolean disableAutoSpeedTest()
    {
        // Returns false when the permission provider is absent, when its check fails, or when it
        // throws.
        return applyAutoSpeedTest(false, "disableAutoSpeedTest");
    }


    /**
     * Enable automatic speed tests.
     *
     * @return <code>true</code> if the setting was successfully applied.
     *
     * @see #disableAutoSpeedTest()
     */
    public static boolean enableAutoSpeedTest()
    {
        return applyAutoSpeedTest(true, "enableAutoSpeedTest");
    }

    /**
     * Return if automatic speed tests are active.
     *
     * @return <code>true</code> if automatic speed tests are active,
     *         <code>false</code> otherwise.
     */
    public static boolean isAutoSpeedTestEnabled()
    {
        return AutoTestPrefs.INSTANCE.hasAutoTestOptIn();
    }

    /**
     * Check if personalized data collection is active in the SDK for the current device.
     * <p>
     * If data collection was deactivated remotely, the return value will always be
     * <code>false</code>.
     *
     * @return <code>true</code> if personalized data collection is active.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isPersonalized()
    {
        // Under HEARTBEAT this returns false before timing starts, so no call range is logged.
        if (isHeartbeat())
            return false;

        final long t0 = ApiLogger.currentTime();

        try
        {
            // Any exception is reported and treated as not personalized.
            return MonitorManager.hasUserOnlyPermission();
        }
        catch (Exception e)
        {
            MonitorManager.reportException(e);
            return false;
        }
        finally
        {
            ApiLogger.recordCallRange("NetPerformContext", "isPersonalized", t0, ApiLogger.currentTime());
        }
    }

    /**
     * Resets the user ID.
     * <p>
     * The new ID is provided to the listener through the {@link UserIdListener#onUserId(String)}
     * method.
     * If the reset is not possible, the reason is returned through
     * {@link UserIdListener#onResetResult(UserIdListener.ResetStatus)}.
     * <p>
     *
     * @param listener a listener that shall be called with the result.
     *
     * @throws NetPerformException if <code>listener</code> is <code>null</code>.
     *
     * @see #getUserID()
     */

    public static void resetUserID(@NonNull final UserIdListener listener) throws NetPerformException
    {
    	ApiLogger.recordCall("NetPerformContext", "resetUserID", ApiLogger.currentTime());

        Validator.requireNotNull(listener, "listener");
        
        // The checks run in a fixed order: remote deactivation, then personalization, then
        // lifecycle state. A reset is only attempted when the lifecycle is ACTIVE and a monitor
        // exists.
        if (isHeartbeat() && listener != null)
        {
            listener.onResetResult(UserIdListener.ResetStatus.DISABLED_REMOTELY);
            return;
        }

        if (isPersonalized())
        {
            listener.onResetResult(UserIdListener.ResetStatus.PERSONALIZED);
            return;
        }

        if (!isActive())
        {
            listener.onResetResult(UserIdListener.ResetStatus.INACTIVE);
            return;
        }
        
        
        final MonitorManager monitor = MonitorManager.getInstance();
        
        if (monitor != null)
        	monitor.resetUserId(listener);
        else
            listener.onResetResult(UserIdListener.ResetStatus.INACTIVE);
    }

    /**
     * Check if the SDK lifecycle is in the ACTIVE state.
     *
     * @return <code>true</code> if the lifecycle is active, <code>false</code> otherwise.
     *
     * @see #resetUserID(UserIdListener)
     */
    public static boolean isActive()
    {
        try
        {
            // If the lifecycle cannot be read, the exception is reported and false is returned.
            // This is the same fallback as in isHeartbeat, so both can be false at once.
            return (MonitorManager.getLifecycle().getState() == LifecycleStateMachine.State.ACTIVE);
        }
        catch (Exception e)
        {
            MonitorManager.reportException(e);
        }

        return false;
    }

    /**
     * Check if the SDK lifecycle is in the HEARTBEAT state, i.e. data collection was deactivated remotely.
     *
     * @return <code>true</code> if the lifecycle is in the HEARTBEAT state, <code>false</code> otherwise.
     */
    public static boolean isHeartbeat()
    {
        try
        {
            return (MonitorManager.getLifecycle().getState() == LifecycleStateMachine.State.HEARTBEAT);
        }
        catch (Exception e)
        {
            MonitorManager.reportException(e);
        }

        return false;
    }

    /**
     * Provides the anonymous user ID used by the SDK.
     * If not available, the call will return <code>null</code>.
     * <p>
     *
     * @return The current user ID used to identify data collection on the device.
     *
     * @see #resetUserID(UserIdListener)
     */
    @SuppressWarnings("WeakerAccess")
    public static String getUserID()
    {
        // Under HEARTBEAT, null is returned without logging a call range.
        if (isHeartbeat())
            return null;

        final long t0 = ApiLogger.currentTime();

        try
        {
            return DeviceIds.getRandomId2();
        }
        catch (Exception e)
        {
            MonitorManager.reportException(e);
        }
        finally
        {
            ApiLogger.recordCallRange("NetPerformContext", "getUserID", t0, ApiLogger.currentTime());
        }

        // Reached only when reading the ID threw an exception.
        return null;
    }

    /**
     * Log an Exception.
     *
     * @param exception the Exception to log.
     */
    @SuppressWarnings("WeakerAccess")
    public static void logException(Exception exception)
    {
        // A null exception is ignored silently.
        if (exception != null)
            MonitorManager.reportException(exception);
    }


    /**
     * Permission utilities for the SDK implementations.
     * <p>
     */
    public static class Permissions
    {
        /**
         * Used for the {@link #getPermissionStatus()} method.
         */
        @SuppressWarnings("WeakerAccess")
        public enum PermissionStatus
        {
            /**
             * All required permissions are granted.
             */
            GRANTED,

            /**
             * Some required permissions are missing in the app's Manifest.
             */
            MISSING_MANIFEST_DECLARATION,

            /**
             * Usage access is not currently granted.
             */
            PERMISSION_NOT_GRANTED
        }

        /**
         * Get the permissions required for correct SDK operation that are not granted.
         *
         * @return An array of permissions required by the SDK but not granted.
         * <code>null</code> if something went wrong.
         */

        @Nullable
        @SuppressWarnings("WeakerAccess")
        public static String[] getMissingPermissions()
        {
            // Returns null only on an exception; when nothing is missing, the result is an empty
            // array. The log label differs from the method name.
            final long t0 = ApiLogger.currentTime();

            try
            {
                final PermissionChecker permissionChecker = MonitorManager.getPermissionChecker();
                final List<String> permissions = permissionChecker.getMissingPermissions();

                return permissions.toArray(new String[permissions.size()]);
            }
            catch (Exception e)
            {
                MonitorManager.reportException(e);
            }
            finally
            {
                ApiLogger.recordCallRange("NetPerform.Permissions", "getRequiredPermissionsNotGranted", t0, ApiLogger.currentTime());
            }

            return null;
        }

        /**
         * Check if required Android runtime permissions are granted.
         *
         * @return <code>true</code> if all permissions are granted,
         *         <code>false</code> if some permissions are missing.
         */
        @SuppressWarnings("unused")
        public static boolean hasRequiredPermissions()
        {
            final long t0 = ApiLogger.currentTime();

            try
            {
                return MonitorManager.getPermissionChecker().hasRequiredPermissions();
            }
            catch (Exception e)
            {
                MonitorManager.reportException(e);
            }
            finally
            {
                ApiLogger.recordCallRange("NetPerform.Permissions", "hasRequiredPermissionsGranted", t0, ApiLogger.currentTime());
            }

            return false;
        }

        /**
         * Utility method to check if the app's runtime permissions need to be checked.
         *
         * @return <code>true</code> if application's runtime permissions will need to be checked.
         *
         * @see #getPermissionStatus()
         */
        public static boolean needsPermissionCheck()
        {
            // Below API 23 no check is needed. From API 24, the result depends only on usage
            // access. At exactly API 23 without usage access, isUsageAllowed(true) decides.
            final int apiLevel = DeviceRuntime.getSdkVersion();

            if (apiLevel < 23)
                return false;

            final PermissionChecker permissionChecker = MonitorManager.getPermissionChecker();
            final boolean hasUsageAccess = permissionChecker.checkUsageAccess();

            if (apiLevel >= 24)
                return !hasUsageAccess;

            // Android 6 check
            if (hasUsageAccess)
                return false;

            return MonitorManager.getPermissionChecker().isUsageAllowed(true);
        }

        /**
         * Get the current status of the required permissions.
         *
         * @return The permission status after all permissions to act upon have been checked.
         *
         * @see #needsPermissionCheck()
         */
        @SuppressWarnings({"unused", "WeakerAccess"})
        public static PermissionStatus getPermissionStatus()
        {
            // Manifest declarations are checked before usage access. GRANTED is also returned when
            // no check is needed at all.
            if (needsPermissionCheck())
            {
                final PermissionChecker permissionChecker = MonitorManager.getPermissionChecker();

                // -> Android permissions ->
                if (!permissionChecker.hasPackageUsageStats() || !permissionChecker.hasNetworkUsageHistory())
                    return PermissionStatus.MISSING_MANIFEST_DECLARATION;
                // <- Android permissions <-

                if (!permissionChecker.checkUsageAccess())
                    return PermissionStatus.PERMISSION_NOT_GRANTED;
            }

            return PermissionStatus.GRANTED;

        }
    }
    
    /**
     * Check if the user opted in.
     *
     * @return <code>true</code> if the user opted in, <code>false</code> otherwise or on error.
     */
    public static boolean isPersonalizationAvailable()
    {
    	try 
    	{
    		// An exception is reported and looks like "not opted in", which sends
    		// startPersonalized down the start-first path.
    		return OptInManager.isOptedIn();
    	}
    	
    	catch (Exception e)
    	{
    		MonitorManager.reportException(e);
    	}
    	
    	return false;
    }

    private static String describeMsisdn(@Nullable String msisdn)
    {
        // For example, null or "" gives "no MSISDN", and "0123" gives "with MSISDN".
        return ((msisdn != null && msisdn.length() > 0) ? "with MSISDN" : "no MSISDN");
    }

    private static boolean applyAutoSpeedTest(final boolean isEnabled, final String logMethod)
    {
        final long t0 = ApiLogger.currentTime();

        try
        {
            // The preference is written only when a provider exists and getLibraryName returns
            // true. In every other case, including an exception, the result is false and the
            // preference is unchanged.
            if (MonitorManager.getPermissionProvider() != null && MonitorManager.getPermissionProvider().isSpeedTestAuto())
            {
                AutoTestPrefs.INSTANCE.setAutoTestOptIn(isEnabled);
                return true;
            }
        }
        catch (Exception e)
        {
            MonitorManager.reportException(e);
        }
        finally
        {
            ApiLogger.recordCallRange("NetPerformContext", logMethod, t0, ApiLogger.currentTime());
        }

        return false;
    }
}
