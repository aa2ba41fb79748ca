/*
 * Drives an automatic speed test as a sequence of phases on a com.tm.speedtest.SpeedTestRunner.
 * abort() checks network, battery and display conditions and, if they pass, posts message 9999 to
 * the worker handler, which calls runNextTest; completion events arriving in onEvent call
 * runNextTest again, starting the next test type whose pending phase code is non-zero. The very
 * first call runs phase 0, and the website phase loads a WebView page on the main thread instead.
 * start() stops and disposes the runner, and event code 2 marks the task successful.
 */
package com.tm.autotest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.VisibleForTesting;

import com.network.apis.NetworkHelper;
import com.tm.autotest.log.SkipLogEntry;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.battery.BatteryStatus;
import com.tm.scheduling.Schedulers;
import com.tm.speedtest.EventListener;
import com.tm.speedtest.utils.WebTestClient;
import com.tm.util.ErrorLogger;
import com.ixvoza.netperform.speedtest.SpeedTestListener.SpeedTestNotStartReason;

public class SpeedTestRunner implements Handler.Callback, TaskExecutor, EventListener {

    private AutoTask result;
    private Context context;
    private int batteryLimit;
    private com.tm.speedtest.SpeedTestRunner speedTest;
    private final Handler workerHandler;
    private final Handler uiHandler;
    /**
     * Indexed by TestType ordinal; each enabled type holds the phase code passed to runPhase, and
     * 0 means not enabled or already started.
     */
    private int[] pendingTypeCounts = {0, 0, 0, 0, 0, 0, 0};
    private AutoTestListener listener;
    private SpeedTestConfig config;
    private int startedCount;
    private boolean stopped;
    /**
     * Phase run on the next runNextTest call before any per-type entry; starts at 0 and becomes -1
     * once used.
     */
    private int pendingTestType;
    /**
     * Two-slot ring of the latest instant measurements from event 24, reset before each new test
     * type.
     */
    private int[] instantMeasureValues = {Integer.MIN_VALUE, Integer.MIN_VALUE};
    private int instantIndex = 0;

    public enum TestType {
        ROSTTypeDownload,
        ROSTTypeUpload,
        ROSTTypePingHttp,
        ROSTTypePing,
        ROSTTypeWebsite,
        ROSTTypeVideo,
        ROSTTypeDNSRequest
    }

    SpeedTestRunner(AutoTestListener listener, AutoTask result, Looper looper) {
        this.result = result;
        this.context = MonitorManager.getContext();
        this.listener = listener;
        this.workerHandler = new Handler(looper, this);
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.config = result != null ? result.speedTest : null;
        this.batteryLimit = (config != null) ? config.getBatteryLimit() : -1;
        this.speedTest = com.tm.speedtest.SpeedTestRunner.createDefault(context, config);
        this.speedTest.setListener(this);

        // E.g. with only download and ping enabled the array becomes {2, 0, 0, 4, 0, 0, 0}, so
        // download (phase 2) runs before ping (phase 4): order follows the enum, not the phase
        // code.
        if (config.isFlagDl()) {
            pendingTypeCounts[TestType.ROSTTypeDownload.ordinal()] = 2;
        }

        if (config.isFlagUl()) {
            pendingTypeCounts[TestType.ROSTTypeUpload.ordinal()] = 3;
        }

        if (config.isFlagHttping()) {
            pendingTypeCounts[TestType.ROSTTypePingHttp.ordinal()] = 6;
        }

        if (config.isFlagPing()) {
            pendingTypeCounts[TestType.ROSTTypePing.ordinal()] = 4;
        }

        if (config.isFlagWeb()) {
            pendingTypeCounts[TestType.ROSTTypeWebsite.ordinal()] = 5;
        }

        if (config.isFlagVideo()) {
            pendingTypeCounts[TestType.ROSTTypeVideo.ordinal()] = 8;
        }

        if (config.isFlagDnsRequest()) {
            pendingTypeCounts[TestType.ROSTTypeDNSRequest.ordinal()] = 12;
        }

        pendingTestType = 0;
    }

    /**
     * Acts only when the bundle carries skippedReason; the logger is cast to SkipLogEntry, so
     * result's logger must be one.
     */
    private void handleSkippedReason(Bundle params) {
        if(params.containsKey("skippedReason")){
            if(result != null){
                ((SkipLogEntry)result.getLogger()).setSkipReason(
                        SpeedTestNotStartReason.fromCode(
                                params.getInt("skippedReason")));
            }
        }
    }

    @Override
    public void start() {
        // Setting stopped first makes any later runNextTest call return at once.
        stopped = true;
        try {
            if (speedTest != null) {
                speedTest.stopTests();
                speedTest.stop();
            }
            dispose();
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    @VisibleForTesting
    static boolean matchesDisplayState(boolean isOn, SpeedTestConfig.DisplayState state) {
        switch (state) {
            case ANY: return true;
            case OFF: isOn = !isOn; /* fallthrough */
            case ON: return isOn;
            default:  return false;
        }
    }
    private CheckResult checkConditions() {
        if(!NetworkHelper.isNetworkConnected()) {
            return CheckResult.FAILED_REASON_RADIO_OFF;
        }

        // batteryLimit was read once in the constructor and is -1 without a config, so then any
        // level of 0 or more passes isBatteryOk.
        final BatteryStatus bs = MonitorManager.getInstance().getBatteryState();
        final int batteryPlugged = bs.getPlugged();
        if (!isBatteryOk(bs.getLevel(), batteryLimit, batteryPlugged)) {
            return CheckResult.FAILED_REASON_BATTERY_LEVEL;
        }

        if(!matchesDisplayState(MonitorManager.getInstance().getDeviceState().isScreenOn(), config.getDisplayState())){
            return CheckResult.FAILED_DISPLAY_STATE_EVALUATION;
        }

        return CheckResult.PASSED;
    }

    /**
     * Must run on the main thread, as a WebView has to be created and used there; postLoadTestPage
     * arranges that. startedCount is reset so the next website event advances the sequence.
     */
    private void loadTestPage() {
        try {
            RelativeLayout rl = new RelativeLayout(context);

            WebView web = new WebView(context);
            rl.addView(web);

            WebTestClient wc = speedTest.createProbe();
            web.setOnTouchListener(null);
            web.setWebViewClient(wc);
            final WebSettings settings = web.getSettings();
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            web.clearCache(true);

            speedTest.runPhase(5);

            if (speedTest.getOrCreateHistory() != null) {
                // JavaScript is enabled only when a history exists and the config allows it;
                // otherwise the WebView default stays.
                if(config.isWebpagesJsEnabled()) {
                    web.getSettings().setJavaScriptEnabled(true);
                }
            }
            startedCount = 0;
            web.loadUrl(speedTest.getTargetUrl());
        } catch (Throwable e) {
            MonitorManager.reportThrowable(e);
        }
    }

    /**
     * Each call starts at most one step: the pending phase if set, otherwise the first type with a
     * non-zero entry in enum order, otherwise it stops the speed test. The entry is cleared before
     * starting, so no type runs twice.
     */
    private void runNextTest() {
        if (stopped) return;

        if (pendingTestType >= 0) {
            speedTest.runPhase(pendingTestType);
            pendingTestType = -1;
            return;
        }

        instantMeasureValues[0] = Integer.MIN_VALUE;
        instantMeasureValues[1] = Integer.MIN_VALUE;
        instantIndex = 0;

        for (int i = 0; i < pendingTypeCounts.length; i++) {
            if (pendingTypeCounts[i] > 0) {
                int pendingTest = pendingTypeCounts[i];
                pendingTypeCounts[i] = 0;

                if (NetworkHelper.isNetworkConnected()) {
                    // retryCount receives the TestType ordinal of the test being started, e.g. 3
                    // for ping.
                    result.retryCount = i;
                    if(listener != null) {
                        listener.onTaskStarted(result);
                    }
                    if (pendingTest == 5 /* test web */) {
                        postLoadTestPage();
                    } else {
                        speedTest.runPhase(pendingTest);
                    }
                } else {
                    // Without connectivity the whole run is stopped through start() rather than
                    // moving to the next type.
                    this.start();
                }
                return;
            }
        }

        speedTest.stop();
    }

    private void onDownloadEvent() {
        runNextTest();
    }

    private void onDnsEvent() {
        runNextTest();
    }

    private void onPingHttpEvent() {
        runNextTest();
    }

    private void onPingEvent() {
        runNextTest();
    }

    /**
     * Sets SUCCESS and calls onTaskAborted only if not stopped, but disposes either way.
     */
    private void finishSuccessfully() {
        if (!stopped) {
            result.state = TaskStatus.SUCCESS;
            if(listener != null) {
                listener.onTaskAborted(result);
            }
        }

        dispose();
    }

    private void onUploadEvent() {
        runNextTest();
    }

    private void onVideoEvent() {
        runNextTest();
    }

    private void onWebsiteEvent() {
        // continue only on the first website event after the test page was loaded
        if (startedCount == 0) {
            startedCount++;
            runNextTest();
        }
    }

    /**
     * Bounds are exclusive except the upper ends of the website and DNS ranges: e.g. 150 is
     * download, 305 ping, 350 HTTP ping, 402 website and 500 DNS, while 300, 312 and 400 return
     * null.
     */
    private static TestType typeForCode(int pCode) {
        if (100 < pCode && pCode < 200) {
            return TestType.ROSTTypeDownload;
        }
        if (200 < pCode && pCode < 300) {
            return TestType.ROSTTypeUpload;
        }
        if (300 < pCode && pCode < 312) {
            return TestType.ROSTTypePing;
        }
        if (312 < pCode && pCode < 400) {
            return TestType.ROSTTypePingHttp;
        }
        if (400 < pCode && pCode <= 403) {
            return TestType.ROSTTypeWebsite;
        }
        if (400 < pCode && pCode <= 802) {
            return TestType.ROSTTypeDNSRequest;
        }
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void postLoadTestPage() {
        // Hands the page load to the main-thread handler, so the worker thread never builds the
        // WebView.
        uiHandler.post(this::loadTestPage);
    }


    @Override
    public void abort() {
        ErrorLogger.debug("RO.AutoTest.SpeedTest", "start speedtest");
        // Failed conditions are recorded in result and reported, then start() stops and disposes
        // the runner.
        CheckResult conditionsCheck = checkConditions();
        if(conditionsCheck != CheckResult.PASSED){
            if(result != null){
                result.state = TaskStatus.RUN_CONDITION_FAILED;
                result.phase = conditionsCheck;
                if(listener != null){
                    listener.onTaskProgress(result);
                }
                start();
            }
            return;
        }

        // stopped must be cleared before the first message is posted, or runNextTest would return
        // without starting anything.
        stopped = false;
        speedTest.unregisterListener();

        // 9999 is the only message handleMessage acts on; it begins the sequence on the worker
        // looper.
        workerHandler.sendEmptyMessage(9999);

        if(listener != null){
            listener.onTaskFinished(result);
        }

        ErrorLogger.debug("RO.AutoTest.SpeedTest", "speedtest started");
    }

    @Override
    public void dispose() {
        if(speedTest != null){
            speedTest.unregisterObserver();
            speedTest.cancelHandler();
            speedTest.cancelListener();
            speedTest = null;
        }

        // Clears every pending worker message, including a queued 9999.
        workerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message message) {
        try {
            switch (message.what) {
                case 9999:
                    runNextTest();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }

        return false;
    }

    @VisibleForTesting
    static boolean isBatteryOk(int batteryLevel, int batteryLimit, int batteryPlugged) {
        if(batteryLevel < batteryLimit) {
            return batteryPlugged == BatteryManager.BATTERY_PLUGGED_AC
                    || batteryPlugged == BatteryManager.BATTERY_PLUGGED_USB
                    || batteryPlugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        }
        return true;
    }

    @Override
    public void onEvent(int pEventCode, int pDirection, Bundle params) {
        switch (pEventCode) {
            case 300:
                onPingEvent();
                break;
            case 802:
                onDnsEvent();
                break;
            case 312:
                onPingHttpEvent();
                break;
            case 102:
                onDownloadEvent();
                break;
            case 202:
                onUploadEvent();
                break;
            case 709:
                onVideoEvent();
                break;
            case 400:
                onWebsiteEvent();
                break;
            case 1000:
                runNextTest();
                break;
            case 24:
                // Writes alternately into slots 0 and 1 as the index goes 0, 1, 0, ...; a missing
                // value stores 0.
                instantMeasureValues[instantIndex] = params.getInt("INSTANT_MEASURE", 0);
                instantIndex = (instantIndex + 1) % 2;
                break;
            case 1002:
                handleSkippedReason(params);
                break;   
            default:
                break;
        }

        // Codes 501 to 507 stop here and skip the completion handling below.
        if (pEventCode >= 501 && pEventCode <= 507) {
            return;
        }

        switch(pEventCode) {
            // Code 2 ends the run: the observer is unregistered, then finishSuccessfully reports
            // the result and disposes the speed test.
            case 2:
                speedTest.unregisterObserver();
                finishSuccessfully();
                break;
            default:
                typeForCode(pEventCode);
                break;
        }
    }
}
