/*
 * Runs a data-transmission auto-test: abort() checks run conditions against the task's
 * DataConnConfig and, if they pass, builds a text payload from the monitoring core and the
 * auto-tester and hands it to ServerHelper with this object as the transmission listener. The
 * transmission callbacks report back to the AutoTestListener, and a successful upload stores the
 * current time so checkTransmitDelay can enforce the configured gap before the next one. start()
 * and dispose() do nothing; the work begins in abort().
 */
package com.tm.autotest;

import android.os.BatteryManager;

import androidx.annotation.NonNull;

import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.monitoring.TmMonitor;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.battery.BatteryStatus;
import com.tm.prefs.local.AppPrefs;
import com.tm.transmission.EmptyTransmissionListener;
import com.tm.transmission.ServerHelper;
import com.tm.transmission.TransmissionRequest;
import com.tm.transmission.TransmissionResult;

public class DataTransmissionTask extends EmptyTransmissionListener implements TaskExecutor {

    private DataConnConfig config;
    private AutoTestListener listener;
    private AutoTask result;


    /**
     * The config is taken from result.dataTask only when both listener and result are non-null;
     * otherwise it stays null and the battery, RAT and exclusion checks treat their limits as
     * unset.
     */
    DataTransmissionTask(AutoTestListener listener, AutoTask result) {

        this.result = result;
        this.listener = listener;
        if (this.result != null && this.listener != null) {
            this.config = result.dataTask;
        }

    }


    @Override
    public void onFailure(@NonNull TransmissionResult transmissionResult) {
        if (listener != null) {
            listener.onTaskProgress(result);
        }
    }

    @Override
    public void onSuccess(@NonNull TransmissionResult transmissionResult) {
        if (listener != null) {
            listener.onTaskAborted(result);
        }
        // Recorded only on success, so a failed upload does not push back the next allowed
        // transmission.
        AppPrefs.setAutoTestMsgTrans(SystemInfo.getNowMillis());

    }

    @Override
    public void start() {
    }

    @Override
    public void abort() {

        // On a failed check the reason goes into result.phase and the listener hears of it through
        // onTaskProgress; nothing is transmitted.
        CheckResult conditionsCheck = checkRunConditions();
        if (conditionsCheck != CheckResult.PASSED) {
            if (result != null) {
                result.state = TaskStatus.RUN_CONDITION_FAILED;
                result.phase = conditionsCheck;
                if (listener != null) {
                    listener.onTaskProgress(result);
                }
            }
            return;
        }

        if (MonitorManager.getInstance() == null) {
            return;
        }

        // Pre-sized at 500000 characters so the core message plus task info can be built without
        // repeated growth.
        final StringBuilder strBuffer = new StringBuilder(500000);
        final TmMonitor core = MonitorManager.getCore();
        if (core != null) {
            if (listener != null) {
                listener.onTaskFinished(result);
            }

            // The core's message is written first and the auto-tester's task info appended after
            // it, forming one payload.
            core.writeMessage(strBuffer);
            core.getAutoTester().appendTaskInfo(strBuffer);
            TransmissionRequest transmission = new TransmissionRequest(this).setIncidentsMode()
                    .setData(strBuffer.toString());

            if (config != null) {
                // The timeout is passed as stored, including -1 when none is configured.
                transmission.setTimeoutMillis(config.getTimeout());
            }

            ServerHelper.startTransmission(transmission);

        }
    }

    @Override
    public void dispose() {
    }

    /**
     * Checks run in a fixed order and the first failure is returned: connectivity, battery, RAT
     * family, RAT subtype, RAT exclusions, then transmission delay.
     */
    private CheckResult checkRunConditions() {
        if (!NetworkHelper.isNetworkConnected()) {
            return CheckResult.FAILED_REASON_RADIO_OFF;
        }
        // check battery conditions
        CheckResult result = checkBatteryLevel();
        if (result != CheckResult.PASSED) {
            return result;
        }
        // network check
        result = checkRatFamily();
        if (result != CheckResult.PASSED) {
            return result;
        }
        result = checkRatSubtype();
        if (result != CheckResult.PASSED) {
            return result;
        }

        result = checkRatExclusions();
        if (result != CheckResult.PASSED) {
            return result;
        }

        // check transmission delay
        result = checkTransmitDelay();
        if (result != CheckResult.PASSED) {
            return result;
        }

        return CheckResult.PASSED;
    }


    private CheckResult checkBatteryLevel() {
        // check battery level constrain
        int bl = -1;
        if (config != null) {
            bl = config.getBatteryLimit();
        }

        // -1 means no battery limit. Below the limit the test still passes while charging by AC,
        // USB or wireless; e.g. limit 30, level 20 and unplugged gives
        // FAILED_REASON_BATTERY_LEVEL.
        if (bl != -1) {
            final BatteryStatus bs = MonitorManager.getInstance().getBatteryState();
            final int batteryPlugged = bs.getPlugged();

            final int batteryLevel = bs.getLevel();
            if (batteryLevel < bl) {
                // check if battery is being charged.
                if (batteryPlugged == BatteryManager.BATTERY_PLUGGED_AC
                        || batteryPlugged == BatteryManager.BATTERY_PLUGGED_USB
                        || batteryPlugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    return CheckResult.PASSED;
                } else {
                    return CheckResult.FAILED_REASON_BATTERY_LEVEL;
                }
            }
        }

        return CheckResult.PASSED;
    }

    private CheckResult checkRatFamily() {
        // check RAT Family constrain
        int rf = -1;
        if (config != null) {
            rf = config.getRatFamily();
        }
        if (rf == -1) {
            return CheckResult.PASSED;
        }

        // With a family set, any connection that isMobileConnected reports as non-mobile fails; on
        // mobile the generation's ordinal must equal the configured value.
        if (NetworkHelper.isMobileConnected()) {
            if (NetworkHelper.getNetworkType().getGeneration().ordinal() == rf) {
                return CheckResult.PASSED;
            }
        }

        return CheckResult.FAILED_DATA_TRANS_NETWORK_TYPE;
    }

    private CheckResult checkRatSubtype() {
        // check RAT subtype constrain
        int rt = -1;
        if (config != null) {
            rt = config.getRatSubtype();
        }
        if (rt == -1) {
            return CheckResult.PASSED;
        }

        if (NetworkHelper.isMobileConnected()) {
            if (NetworkHelper.getNetworkType().getSubtype() == rt) {
                return CheckResult.PASSED;
            }
        }

        return CheckResult.FAILED_DATA_TRANS_NETWORK_TYPE;
    }

    private CheckResult checkTransmitDelay() {
        // check if enough time has elapsed prior to last transmission
        final long lastTataTs = AppPrefs.getAutoTestMsgTrans();
        final long nowTs = SystemInfo.getNowMillis();
        long delay = -1;

        if (config != null) {
            delay = config.getTransDelay();
        }
        // Strictly greater than: with a delay of 60000 ms, a run 60000 ms after the last success
        // fails and one at 60001 ms passes. With no config the delay is -1, so any non-negative
        // elapsed time passes.
        if (nowTs - lastTataTs > delay) {
            return CheckResult.PASSED;
        }

        return CheckResult.FAILED_DATA_TRANS_DELAY;
    }

    private CheckResult checkRatExclusions() {
        // fail if the current RAT subtype is excluded from data transmission
        int[] rtArray = new int[0];

        if (config != null) {
            rtArray = config.getRatSubtypeArray();
        }
        int rt;

        if (rtArray.length == 0) {
            return CheckResult.PASSED;
        }

        // Exclusions apply only on mobile connections; off mobile, or when the current subtype is
        // not listed, the check passes.
        if (NetworkHelper.isMobileConnected()) {
            rt = NetworkHelper.getNetworkType().getSubtype();

            for (int preferredRtSub : rtArray) {
                if (preferredRtSub == rt) {
                    return CheckResult.FAILED_DATA_TRANS_NETWORK_TYPE;
                }
            }
        }
        return CheckResult.PASSED;
    }

}
