package com.tm.monitoring.calls.ril;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.scheduling.ScheduledTask;
import com.tm.scheduling.Schedulers;
import com.tm.util.Codec;

import java.io.BufferedInputStream;
import java.util.concurrent.TimeUnit;

/**
 * Checks if the device should report call event data obtained through RIL.
 */
public class RilAvailabilityChecker {

    private static final int PROVIDER_VERSION_INT_MIN = 5300;
    private static final int BUFFER_SIZE = 90;
    private static final Object lock = new Object();
    private static final int PROVIDER_TIMEOUT = 10;

    /**
     * The availability of the reporter in the current environment
     */
    public enum Availability {
        UNKNOWN(-1),
        NOT_AVAILABLE(0),
        AVAILABLE(1),
        AVAILABLE_VIA_UPDATES(2);

        private final int value;

        Availability(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @NonNull
    private final Context context;

    @NonNull
    private Availability state = Availability.UNKNOWN;
    private ScheduledTask timeoutTask;
    private volatile Process probeProcess;

    RilAvailabilityChecker(@NonNull Context context) {
        this.context = context;
    }

    private void setState(Availability newState) {
        state = newState;
    }

    /**
     * Schedule a mechanism to stop the thread execution after PROVIDER_TIMEOUT seconds; the probe's
     * process is ended too, as an interrupt does not end a blocked read of its output
     *
     * @param thread the thread to observe
     */
    private void scheduleInterrupt(@NonNull Thread thread) {
        timeoutTask = Schedulers.getMainScheduler2().scheduleDelayed(PROVIDER_TIMEOUT, TimeUnit.SECONDS, () -> {
            thread.interrupt();
            Process process = probeProcess;
            if (process != null) {
                process.destroy();
            }
        });
    }

    /**
     * Checks if the provider package is installed in a recent enough version and its content
     * provider answers a query
     */
    private boolean checkProviderAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            int version = DeviceRuntime.getPackageInfoProvider().getPackageDetails(RilDataReader.tracingKey, PackageManager.GET_META_DATA).getVersionCode();
            if (version < PROVIDER_VERSION_INT_MIN) {
                return false;
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return false;
        }
        try {
            Cursor cursor = context.getContentResolver().query(Uri.parse(RilDataReader.providerUri), null, null, null, null);
            if (cursor == null) {
                return false;
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return false;
        }
    }

    private void startProbeThread() {
        Thread thread = new Thread(this::runProbe);
        scheduleInterrupt(thread);
        thread.start();
    }

    /**
     * Runs the probe command and checks whether it produces any output
     */
    private boolean probeRil() {
        boolean result = false;
        Process p;
        BufferedInputStream bufferedInputStream = null;
        try {
            p = probeProcess = Runtime.getRuntime().exec(CallLogCollector.shellCommand);
            bufferedInputStream = new BufferedInputStream(p.getInputStream());
            byte[] buffer = new byte[BUFFER_SIZE];
            int read = 0;
            while ((read = bufferedInputStream.read(buffer)) != -1) {
                if (read > 0) {
                    result = true;
                    break;
                }
            }

        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            Codec.closeQuietly(bufferedInputStream);
        }
        return result;
    }

    private void runProbe() {
        try {
            setState(probeRil() ? Availability.AVAILABLE : Availability.NOT_AVAILABLE);
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            cancelTimeout();
        }
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
    }

    /**
     * Checks if the device supports reporting call event data obtained through RIL.
     */
    void checkAvailability() {
        synchronized (lock) {
            if (checkProviderAvailable(context)) {
                setState(Availability.AVAILABLE_VIA_UPDATES);
            } else {
                startProbeThread();
            }
        }
    }

    Availability getState() {
        return state;
    }
}
