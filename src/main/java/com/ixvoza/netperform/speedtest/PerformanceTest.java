/*
 * Base for a test run that is gated by opt-in, remote deactivation and permissions, then driven
 * step by step through a Handler on the constructing thread. start checks the preconditions,
 * reports the first failing one through the subclass's notifySkipped, and posts message 9999;
 * handleMessage turns that message into a runStep call unless the service is disabled remotely.
 * The cancelled and finished flags are shared with subclasses, which read and set them while
 * running steps.
 */
package com.ixvoza.netperform.speedtest;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.sdk.core.SdkManager;
import com.sdk.speedtest.TestConfig;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.NetPerformException;

public abstract class PerformanceTest implements Handler.Callback {

    boolean cancelled = false;

    boolean finished = false;

    protected TestConfig config;

    /**
     * Throws NetPerformException before storing the context or config when SdkManager has no
     * instance.
     */
    protected PerformanceTest(Context context, TestConfig config) {
        if (SdkManager.getInstance() == null) {
            throw new NetPerformException("NetPerform is not initialized!");
        }

        this.context = context;
        this.config = config;
    }

    /**
     * Handler(Callback) binds to the looper of the thread that builds the test, so the message
     * posted by start is handled on that thread; building on a thread without a looper fails.
     */
    private final Handler handler = new Handler(this);

    protected Context context;

    protected abstract void notifySkipped(SpeedTestListener.SkipReason reason);

    /**
     * Checks the preconditions and schedules the first test step.
     *
     * @return false if not allowed tests to perform
     */
    protected boolean start() {
        if (!checkPreconditions()) return false;
        cancelled = false;
        handler.obtainMessage(9999).sendToTarget();
        return true;
    }

    protected void cancel() {
        cancelled = true;
        if (!NetPerformContext.isDisabledRemotely() && !finished) {
            return;
        }
    }

    /**
     * Checks run in this order and stop at the first failure, so an opted-out user who is also
     * missing permissions gets only DATA_COLLECTION_INACTIVE.
     */
    private boolean checkPreconditions() {
        if (!NetPerformContext.isOptedIn()) {
            notifySkipped(SpeedTestListener.SkipReason.DATA_COLLECTION_INACTIVE);
            return false;
        } else if (NetPerformContext.isDisabledRemotely()) {
            notifySkipped(SpeedTestListener.SkipReason.DEACTIVATED_REMOTELY);
            return false;
        } else if (!hasPermissions()) {
            notifySkipped(SpeedTestListener.SkipReason.MISSING_PERMISSIONS);
            return false;
        }
        return true;

    }

    protected boolean hasPermissions() {
        // Before API 23 permissions are granted at install time, so the check passes without
        // asking the permission manager.
        return Build.VERSION.SDK_INT < 23 || SdkManager.getPermissionManager().hasRequiredPermissions();

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Exceptions from a step are reported rather than rethrown, and false is returned in every
        // case.
        try {
            if (NetPerformContext.isDisabledRemotely()) {
                return false;
            }
            switch (msg.what) {
                case 9999:
                    runStep();
                    break;
            }
        } catch (Exception e) {
            SdkManager.reportException(e);
        }
        return false;
    }

    protected void runStep() {
        if (cancelled) {
            return;
        }
    }

    /**
     * Resolve test moment configuration
     *
     * @return {@link TestConfig}
     */
    protected static TestConfig resolveConfig() {
        // Falls back to a default TestConfig when SdkManager, its configuration or the speed test
        // configuration is missing, or when the conversion throws.
        TestConfig config = null;
        if (SdkManager.getInstance() != null && SdkManager.getConfiguration() != null
                && SdkManager.getConfiguration().getSpeedTestConfiguration() != null) {
            try {
                config = SdkManager.getConfiguration().getSpeedTestConfiguration().toTestConfig();
            } catch (Exception e) {
                SdkManager.reportException(e);
            }
        }
        if (config == null) {
            config = new TestConfig();
        }
        return config;
    }


}
