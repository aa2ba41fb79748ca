/*
 * Base for speed tests that start through a Handler message. The constructor fails unless
 * MonitorManager exists. start checks personalization, the heartbeat state and location permission
 * in that order and reports the first failure through setSkipReason. Otherwise it posts message
 * 9999, and handling that message calls runTest on the handler's thread. log writes each message
 * with its extras both to the debug log and to a SpeedTestLog kept by the instance.
 */
package com.ixvoza.netperform.speedtest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.speedtest.SpeedTestConfig;
import com.tm.speedtest.SpeedTestRunner;
import com.tm.util.NetPerformInitializer;
import com.tm.util.logging.LogEntry;
import com.tm.util.logging.SpeedTestLog;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.NetPerformException;

public abstract class BaseSpeedTest implements Handler.Callback {

    protected SpeedTestConfig speedTest;

    /**
     * Cleared by start and set by cancel.
     */
    boolean stopped = false;
    boolean ready = false;

    /**
     * new Handler(this) binds to the looper of the constructing thread, so instances must be built
     * on a thread that has a Looper, and runTest later runs on that thread.
     */
    private final Handler handler = new Handler(this);
    private SpeedTestLog logger = new SpeedTestLog();

    protected BaseSpeedTest(@NonNull Context context, @NonNull SpeedTestConfig speedTest) {
        if (MonitorManager.getInstance() == null) {
            throw new NetPerformException("NetPerform is not initialized!");
        }

        this.speedTest = speedTest;
    }

    /**
     * Returns at the first failing check, so only one skip reason is reported even if several
     * conditions fail.
     */
    private boolean checkPreconditions() {
        if (!NetPerformContext.isPersonalizationAvailable()) {
            setSkipReason(SpeedTestListener.SpeedTestNotStartReason.DATA_COLLECTION_INACTIVE);
            return false;
        }

        if (NetPerformContext.isHeartbeat()) {
            setSkipReason(SpeedTestListener.SpeedTestNotStartReason.DEACTIVATED_REMOTELY);
            return false;
        }

        if (!hasRequiredPermissions()) {
            setSkipReason(SpeedTestListener.SpeedTestNotStartReason.MISSING_PERMISSIONS);
            return false;
        }
        return true;
    }

    protected static SpeedTestConfig getSpeedTestInstance() {
        return SpeedTestRunner.getSettingsCopy();
    }

    protected abstract void setSkipReason(@NonNull SpeedTestListener.SpeedTestNotStartReason reason);

    protected void cancel() {
        stopped = true;

        if (NetPerformContext.isHeartbeat()) {
            return;
        }
    }

    protected void runTest() {
    }

    protected void onSkipped(Bundle bundle) {
        // Bundles without the skippedReason key are ignored; the int stored under it is mapped to
        // a reason by fromCode.
        if (bundle.containsKey("skippedReason")) {
            setSkipReason(SpeedTestListener.SpeedTestNotStartReason.fromCode(bundle.getInt("skippedReason")));
        }
    }

    void log(final String message, final Object... extras) {
        if (NetPerformInitializer.isEnabled()) {
            try {
                // With extras 1 and "a" the text becomes "extras = [1, a]"; with no extras it is
                // "extras = []".
                StringBuilder extrasStr = new StringBuilder("extras = [");
                for (int i = 0; i < extras.length; i++) {
                    extrasStr.append(extras[i]);
                    if (i < extras.length - 1)
                        extrasStr.append(", ");
                }
                extrasStr.append("]");

                NetPerformInitializer.DebugLog.log(
                        NetPerformInitializer.DebugLog.LogCategory.SPEEDTEST,
                        message + ": " + extrasStr.toString());


                // The same formatted extras go into this instance's SpeedTestLog with the current
                // time, readable through getLogger.
                logger.addEntry(new LogEntry(SystemInfo.getNowMillis(), message, extrasStr.toString()));

            } catch (Exception e) {
                MonitorManager.reportException(e);
            }
        }
    }

    protected boolean hasRequiredPermissions() {
        // Either fine or coarse location permission is enough.
        return MonitorManager.getPermissionChecker().hasFineLocation() || MonitorManager.getPermissionChecker().hasCoarseLocation();
    }

    SpeedTestLog getLogger() {
        return logger;
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        try {
            // In heartbeat state every message is ignored, including one posted before that state
            // began.
            if (NetPerformContext.isHeartbeat()) {
                return false;
            }

            // 9999 is the message posted by start() to run the test
            if (message.what == 9999) {
                runTest();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        // Returning false in every case leaves the message unconsumed by this callback.
        return false;
    }

    protected boolean start() {
        if (!checkPreconditions()) {
            return false;
        }

        // stopped is reset so that a test cancelled earlier can be started again.
        stopped = false;
        handler.obtainMessage(9999).sendToTarget();
        return true;
    }

}
