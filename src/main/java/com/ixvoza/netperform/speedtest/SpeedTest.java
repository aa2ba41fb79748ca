/*
 * Runs one speed test session through a SpeedTestEngine, executing download, upload, HTTP ping,
 * ICMP ping, website and retry phases one after another and forwarding progress and results to a
 * SpeedTestListener. start posts the first step and starts the engine; the engine then reports
 * numbered events to the callback, and the task-finished handlers build a result from engine
 * values, notify the listener and call runStep to launch the next pending phase. Per-phase state
 * (error code, instant measures, start environment) is reset when a phase starts and read by
 * fillResult when it ends. Cancelling or ending the session clears the listener, so later events
 * notify nobody.
 */
package com.ixvoza.netperform.speedtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.CellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sdk.cell.CellInfo;
import com.sdk.core.SdkManager;
import com.sdk.device.DeviceInfo;
import com.sdk.device.telephony.TelephonyInfo;
import com.sdk.network.NetworkState;
import com.sdk.radio.RatMapper;
import com.sdk.speedtest.ExtendedListener;
import com.sdk.speedtest.MeasureValues;
import com.sdk.speedtest.SpeedTestEngine;
import com.sdk.speedtest.SpeedTestEventListener;
import com.sdk.speedtest.TestConfig;
import com.sdk.speedtest.WebTestClient;
import com.sdk.tracing.timing.PerformanceTracer;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.NetPerformException;
import com.ixvoza.netperform.speedtest.result.DataTransferResult;
import com.ixvoza.netperform.speedtest.result.PingResult;
import com.ixvoza.netperform.speedtest.result.TaskResult;
import com.ixvoza.netperform.speedtest.result.WebsiteResult;

/**
 * Class performing Speedtest configured by {@link TestConfig}.
 * <p>
 * Speedtest may be canceled at any moment by calling {@link #cancel()} method.
 */
public class SpeedTest extends PerformanceTest {

    /**
     * Ordinals index taskRepeats: DOWNLOAD through PING_ICMP map to slots 0 to 3, while WEBSITE
     * has no slot and is driven by pendingWebsite instead.
     */
    public enum TaskType {
        DOWNLOAD,
        UPLOAD,
        PING_HTTP,
        PING_ICMP,
        WEBSITE
    }

    private SpeedTestEnvironment startEnvironment;

    /**
     * Holds any event code from 501 to 509, or 508 when no WebView is available; any positive
     * value marks the current phase's result invalid, and runStep clears it to 0 before each
     * phase.
     */
    private int errorCode;

    /**
     * Refreshed from the engine on every captureEnvironment call, so it holds the location read at
     * the most recent phase start or end.
     */
    private Location location;

    private final SpeedTestEventListener callback;

    /**
     * How many times each task should be performed
     * <p>
     * Order procedure is set by {@link #tasks} field.
     */
    private int[] taskRepeats = { 0, 0, 0, 0 };

    /**
     * Order procedure for speedtest engine tasks.
     */
    private TaskType[] tasks = {
            TaskType.DOWNLOAD,
            TaskType.UPLOAD,
            TaskType.PING_HTTP,
            TaskType.PING_ICMP,
            TaskType.WEBSITE
    };

    /**
     * Last two instant measures, stored alternately
     */
    private int[] instantMeasures = new int[] { Integer.MIN_VALUE, Integer.MIN_VALUE };

    /**
     * Instant value index
     */
    private int instantIndex = 0;

    /**
     * Pending website tests
     */
    private int pendingWebsite;

    /**
     * Pending website load step
     */
    private int websiteStep;

    /**
     * Pending instant measurement
     */
    private int pendingInstant;

    /**
     * Pending speedtest retries
     */
    private int pendingRetries;

    /**
     * Listener that is notified about speedtest results events
     */
    @Nullable
    private SpeedTestListener listener;

    private final SpeedTestEngine engine;

    /**
     * Each result object is replaced by a new one when its task finishes and stays null if that
     * task never finished.
     */
    private DataTransferResult downloadResult;

    private DataTransferResult uploadResult;

    private PingResult pingResult;

    private PingResult httpPingResult;

    private WebsiteResult webResult;

    /**
     * Creates new implementation of speedtest.
     */
    SpeedTest(Context context, @NonNull SpeedTestListener listener, TestConfig config) throws NetPerformException {
        super(context, config);
        // Every event first goes to dispatchTaskUpdate for progress reporting and then to the
        // switch; codes not listed there matter only if they fall in the error range checked after
        // it.
        this.callback = new SpeedTestEventListener() {
            @Override
            public void onEvent(int event, int step, Bundle extras) {
                dispatchTaskUpdate(event, step, extras);
                switch (event) {
                    // speedtest started
                    case 0:
                        if (SpeedTest.this.listener != null) {
                            SpeedTest.this.listener.onSpeedtestDidStart(Long.toString(SpeedTest.this.engine.getSpeedTestId()));
                        }
                        // Together with the handler message posted by start, this gives runStep
                        // two entry calls: whichever comes first consumes the pendingInstant
                        // branch and the other launches the first task phase.
                        runStep();
                        break;
                    // speedtest ended
                    case 1:
                        onSpeedtestEnded(extras);
                        break;
                    case 100:
                        onDownloadFinished();
                        break;
                    case 200:
                        onUploadFinished();
                        break;
                    case 300:
                        onPingIcmpFinished();
                        break;
                    case 312:
                        onPingHttpFinished();
                        break;
                    case 400:
                        onWebsiteFinished();
                        break;
                    // instant measure update
                    case 24:
                        if (extras.containsKey("INSTANT_MEASURE")) {
                            // The first update fills slot 0 and every later one slot 1: after
                            // values 10, 20, 30 the array holds {10, 30}. fillResult reads slot 0
                            // as start and slot 1 as end.
                            instantMeasures[instantIndex] = extras.getInt("INSTANT_MEASURE", 0);
                            instantIndex = 1;
                        }
                        break;
                    // task skipped
                    case 602:
                        onTaskSkipped();
                        break;
                    // final result
                    case 2000:
                        notifyFinalResult();
                        break;
                    case 1001:
                        if (SpeedTest.this.listener != null) {
                            SpeedTest.this.listener.onSpeedtestServerRequestDidStart();
                        }
                        break;
                    case 1000:
                        if (SpeedTest.this.listener != null) {
                            SpeedTest.this.listener.onSpeedtestServerRequestDidFinish();
                        }
                        break;
                    case 1002:
                        notifySkipped(SpeedTestListener.SkipReason.SERVER_NOT_AVAILABLE);
                        break;
                    case 1003:
                        notifySkipped(SpeedTestListener.SkipReason.IN_ROAMING);
                        break;
                }
                // error events
                if (event >= 501
                        && event <= 509) {
                    // Only the latest error code in this range is kept; it is not cleared here, so
                    // an error persists until runStep starts the next phase.
                    errorCode = event;
                }
            }
        };

        this.listener = listener;
        this.config = config;
        this.engine = SpeedTestEngine.create(context, config);
        this.engine.setEventListener(callback);

        // Repeat counts are fixed per task type: a config with only download and ICMP ping enabled
        // yields taskRepeats {2, 0, 0, 4}, so runStep runs 2 download tasks and later 4 ICMP
        // tasks.
        int idx = TaskType.DOWNLOAD.ordinal();
        if (config.isDownloadEnabled()) {
            taskRepeats[idx] = 2;
        }

        if (config.isUploadEnabled()) {
            taskRepeats[TaskType.UPLOAD.ordinal()] = 3;
        }

        if (config.isHttpPingEnabled()) {
            taskRepeats[TaskType.PING_HTTP.ordinal()] = 6;
        }

        if (config.isIcmpPingEnabled()) {
            taskRepeats[TaskType.PING_ICMP.ordinal()] = 4;
        }

        // pendingInstant starts at 0 so the first runStep call takes the instant branch, which
        // runs 0 tasks and sets it to -1 before any phase starts; website and retry counts are 5
        // and 10 when enabled and 0 otherwise.
        this.pendingInstant = 0;
        this.pendingWebsite = config.isWebsiteEnabled() ? 5 : 0;
        this.pendingRetries = config.isRetryEnabled() ? 10 : 0;
    }

    /**
     * Method that starts the speedtest.
     */
    @Override
    protected boolean start() {
        // The engine is started only after the preconditions pass and the first step message is
        // posted; when they fail, notifySkipped has already told the listener why.
        boolean started = super.start();
        if (started) {
            engine.start();
        }
        return started;
    }

    /**
     * Stops the speedtest.
     */
    @Override
    protected void cancel() {
        stopWithReason(SpeedTestListener.CancelReason.CANCELED_BY_USER);
    }

    /**
     * Starts Speedtest.
     *
     * @return <code>true</code> when started successfully - <code>false</code> otherwise
     */
    public boolean startSpeedtest() {
        // The finally block records the timing even when start throws.
        long start = PerformanceTracer.now();
        try {
            return start();
        } finally {
            PerformanceTracer.trace("ROSpeedTest", "startSpeedtest", start, PerformanceTracer.now());
        }

    }

    /**
     * Notifies when speedtest has not started.
     *
     * @param reason the reason why Speedtest has not started
     */
     @Override
    protected void notifySkipped(SpeedTestListener.SkipReason reason) {
        if (listener != null) {
            listener.onSpeedTestDidNotStart(reason);
        }
    }

    /**
     * Cancels Speedtest.
     */
    public void cancelSpeedtest() {
        long start = PerformanceTracer.now();
        try {
            cancel();
        } finally {
            PerformanceTracer.trace("ROSpeedTest", "cancelSpeedtest", start, PerformanceTracer.now());
        }

    }

    /**
     * The listener hears about the cancel before being cleared, so engine events arriving
     * afterwards reach no listener; cancelledBySystem is true for every reason except
     * CANCELED_BY_USER.
     */
    private void stopWithReason(SpeedTestListener.CancelReason cancelReason) {
        super.cancel();
        engine.cancelledBySystem = cancelReason != SpeedTestListener.CancelReason.CANCELED_BY_USER;
        engine.interrupt();
        engine.stopMeasurements();
        if (listener != null) {
            listener.onSpeedtestDidCancel(Long.toString(engine.getSpeedTestId()), cancelReason);
        }
        listener = null;
        // The cancel is reported to the engine only while the test is not yet finished; without
        // permissions neither the report nor the finished flag is set.
        if (hasPermissions()) {
            if (!finished) {
                engine.reportCancel(cancelReason);
            }
            finished = true;
        }
    }

    @Override
    protected void runStep() {
        super.runStep();
        // This branch is taken only once per test: afterwards pendingInstant stays -1 and later
        // calls fall through to the phase logic.
        if (pendingInstant >= 0) {
            if (NetworkState.isRadioOn()) { //check if radio is on
                engine.runTasks(pendingInstant);
            } else {
                notifySkipped(SpeedTestListener.SkipReason.NETWORK_NOT_CONNECTED);
            }
            pendingInstant = -1;
            return;
        }

        // Run speedtest task
        errorCode = 0;
        instantMeasures[0] = Integer.MIN_VALUE;
        instantMeasures[1] = Integer.MIN_VALUE;
        instantIndex = 0;
        startEnvironment = captureEnvironment();

        // Only the first slot with a positive count is launched per call, and it is zeroed first
        // so the next call moves on; with {2, 0, 0, 4} the first call runs download, the next runs
        // ICMP ping, and the third finds all zero and continues to the website phase.
        for (int i = 0; i < taskRepeats.length; i++) {
            if (taskRepeats[i] > 0) {
                int repeat = taskRepeats[i];
                this.taskRepeats[i] = 0;
                if (NetworkState.isRadioOn()) { //check if radio is on
                    if (listener != null) {
                        listener.onSpeedtestTaskDidStart(tasks[i]);
                    }
                    engine.runTasks(repeat);
                } else {
                    // A radio that is off when a phase is due cancels the whole test rather than
                    // skipping that phase.
                    stopWithReason(SpeedTestListener.CancelReason.CANCELED_RADIO_OFF);
                }
                return;
            }
        }
        if (pendingWebsite > 0) {
            if (NetworkState.isRadioOn()) { //check if radio is on
                loadWebsite();
            } else {
                stopWithReason(SpeedTestListener.CancelReason.CANCELED_RADIO_OFF);
            }
            return;
        }
        if (pendingRetries > 0) {
            if (NetworkState.isRadioOn()) { //check if radio is on
                resumePending();
            } else {
                stopWithReason(SpeedTestListener.CancelReason.CANCELED_RADIO_OFF);
            }
            return;
        }
        // Reached only once every count is zero; the finished flag keeps the final result from
        // being dispatched again when later events call runStep.
        if (!finished) {
            engine.dispatchFinalResult();
        }
        finished = true;
    }

    private SpeedTestEnvironment captureEnvironment() {
        SpeedTestEnvironment env = new SpeedTestEnvironment();

        env.wifi = NetworkState.isWifi();

        try {
            TelephonyInfo ti = DeviceInfo.getTelephonyInfo();
            String plmn = ti.getNetworkOperator();
            // Falls back to the SIM operator when the network operator is null or shorter than an
            // MCC; if plmn is still null, the exception from length() is swallowed below and the
            // environment keeps only the wifi flag.
            if (null == plmn || plmn.length() < 3) {
                plmn = ti.getSimOperator();
            }
            int l = plmn.length();
            // The MCC shall always contain 3 digits
            // The MNC may contain 2 or 3 digits
            if (l >= 3) {
                // For "12345" this gives mcc "123" and mnc "45"; a three-character value sets mcc
                // only.
                env.mcc = plmn.substring(0, 3);
                if (l > 3) {
                    env.mnc = plmn.substring(3);
                }
            }

            // cellId and LAC are only available for a GSM cell location
            CellInfo cellInfo = SdkManager.getCellInfo(ti);
            CellLocation cellLocation = cellInfo.getCellLocation();
            if (cellLocation != null) {
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                    // Only the low 16 bits of the cell id are kept, so 0x12345 becomes 0x2345
                    // (9029).
                    env.cid = String.valueOf(gsmCellLocation.getCid() & 0xFFFF);
                    env.lac = String.valueOf(gsmCellLocation.getLac());
                }
            }

            env.rat = RatMapper.toRat(cellInfo.getNetworkType());
        } catch (Exception ignore) {
            //do nothing
        }
        // The location is read even when the telephony lookup above failed.
        location = engine.getLocation();
        return env;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebsite() {
        WebView webView = null;
        if (listener != null) {
            listener.onSpeedtestTaskDidStart(TaskType.WEBSITE);
            webView = listener.getWebView();
        }
        // With a WebView the engine runs the pending website tasks and the page load goes through
        // the engine's client; without one the phase is closed at once with a result made invalid
        // by error code 508.
        if (webView != null) {
            WebTestClient client = engine.getWebViewClient();
            webView.setWebViewClient(client);
            webView.setOnTouchListener(null);
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            webView.clearCache(true);
            if (config.isJavaScriptEnabled()) {
                webView.getSettings().setJavaScriptEnabled(true);
            }
            // pendingWebsite and websiteStep are reset before loading, so a repeated runStep skips
            // this phase and the first website finish event is accepted.
            engine.runTasks(pendingWebsite);
            pendingWebsite = 0;
            websiteStep = 0;
            try {
                // A failure to reset the client or load the URL is reported without rethrowing,
                // and no finish handler is called here.
                client.reset();
                webView.loadUrl(engine.getWebsiteUrl());
            } catch (Exception e) {
                SdkManager.reportException(e);
            }
        } else {
            reportNullWebView();
            pendingWebsite = 0;
            websiteStep = 0;
            onWebsiteFinished();
        }
    }

    private void reportNullWebView() {
        errorCode = 508;
        NullPointerException exception = new NullPointerException("WebView is null");
        Log.e("ROSpeedTest", "ROSpeedTestListener#getWebView returns null!", exception);
        SdkManager.reportException(exception);
    }

    /**
     * Gets unique Speedtest ID.
     *
     * @return an Speedtest ID. When disabled remotely, returns <code>null</code>.
     */
    public String getUniqueSpeedTestId() {
        // This and the following getters return null while the service is disabled remotely,
        // whatever the engine or the result fields hold.
        if (NetPerformContext.isDisabledRemotely()) {
            return null;
        }
        return engine != null ? engine.getUniqueId() : null;
    }

    /**
     * Gets URL of Speedtest server.
     *
     * @return an URL address of Speedtest server. When disabled remotely, returns <code>null</code>.
     */
    public String getSpeedtestServerURL() {
        if (NetPerformContext.isDisabledRemotely()) {
            return null;
        }
        return engine != null ? engine.getServerUrl() : null;
    }

    /**
     * Gets ISO country code of Speedtest server localization.
     *
     * @return an ISO country code of Speedtest server. When disabled remotely, returns <code>null</code>.
     */
    public String getSpeedtestServerIsoCountryCode() {
        if (NetPerformContext.isDisabledRemotely()) {
            return null;
        }
        return engine != null ? engine.getServerIsoCountryCode() : null;
    }

    /**
     * Returns speedtest start timestamp, e.g. from engine.
     *
     * @return time in milliseconds
     */
    public Long getTimestamp() {
        // Also null when the engine has no session yet.
        if (!NetPerformContext.isDisabledRemotely()
                && engine != null && engine.getSession() != null) {
            return engine.getSession().getStartTimestamp();
        }
        return null;
    }

    /**
     * Get location.
     *
     * @return location. When disabled remotely, returns <code>null</code>.
     */
    public Location getLocation() {
        if (NetPerformContext.isDisabledRemotely()) {
            return null;
        }
        return location;
    }

    /**
     * Get DL results.
     *
     * @return DL result. When disabled remotely, returns <code>null</code>.
     */
    public DataTransferResult getDLResult() {
        if (NetPerformContext.isDisabledRemotely()) {
            return null;
        }
        return downloadResult;
    }

    /**
     * Get UL results.
     *
     * @return UL result. When disabled remotely, returns <code>null</code>.
     */
    public DataTransferResult getULResult() {
        if (NetPerformContext.isDisabledRemotely()) {
            return null;
        }
        return uploadResult;
    }

    public PingResult getPingResult() {
        if (NetPerformContext.isDisabledRemotely()) {
            return null;
        }
        return pingResult;
    }

    public PingResult getHttpPingResult() {
        if (NetPerformContext.isDisabledRemotely()) {
            return null;
        }
        return httpPingResult;
    }

    public WebsiteResult getWebResult() {
        if (NetPerformContext.isDisabledRemotely()) {
            return null;
        }
        return webResult;
    }

    /**
     * Maps progress event codes to a task by range, exclusive at the low end: 150 gives DOWNLOAD,
     * 305 gives PING_ICMP, 311 and 312 give PING_HTTP, 402 gives WEBSITE, while 100, 200, 310 and
     * 500 give null.
     */
    private static TaskType taskTypeFor(int event) {
        if (100 < event && event < 200) {
            return TaskType.DOWNLOAD;
        }
        if (200 < event && event < 300) {
            return TaskType.UPLOAD;
        }
        if (300 < event && event < 310) {
            return TaskType.PING_ICMP;
        }
        if (310 < event && event <= 312) {
            return TaskType.PING_HTTP;
        }
        if (400 < event && event <= 403) {
            return TaskType.WEBSITE;
        }
        return null;
    }

    /**
     * Each finish handler builds a fresh result, fills environment, timestamp and validity, adds
     * the engine's metrics, notifies the listener and then calls runStep to launch the next phase.
     */
    private void onDownloadFinished() {
        downloadResult = new DataTransferResult();
        fillResult(downloadResult);
        downloadResult.setThroughput(engine.getDownloadThroughput());
        downloadResult.setThroughputAverage(engine.getDownloadThroughputAverage());
        downloadResult.setThroughputBest50(engine.getDownloadThroughputBest50());
        if (listener != null) {
            listener.onSpeedtestTaskDidFinish(TaskType.DOWNLOAD, downloadResult);
        }
        runStep();
    }

    private void onUploadFinished() {
        uploadResult = new DataTransferResult();
        fillResult(uploadResult);
        uploadResult.setThroughput(engine.getUploadThroughput());
        uploadResult.setThroughputAverage(engine.getUploadThroughputAverage());
        uploadResult.setThroughputBest50(engine.getUploadThroughputBest50());
        if (listener != null) {
            listener.onSpeedtestTaskDidFinish(TaskType.UPLOAD, uploadResult);
        }
        runStep();
    }

    private void onPingHttpFinished() {
        httpPingResult = new PingResult();
        fillResult(httpPingResult);
        httpPingResult.setMinDelayMillis(engine.getHttpPingMin());
        httpPingResult.setAverageDelayMillis(engine.getHttpPingAverage());
        httpPingResult.setAverageDelayBest3of5Millis(engine.getHttpPingBest3of5());
        if (listener != null) {
            listener.onSpeedtestTaskDidFinish(TaskType.PING_HTTP, httpPingResult);
        }
        runStep();
    }

    private void onPingIcmpFinished() {
        pingResult = new PingResult();
        fillResult(pingResult);
        pingResult.setMinDelayMillis(engine.getIcmpPingMin());
        pingResult.setAverageDelayMillis(engine.getIcmpPingAverage());
        pingResult.setAverageDelayBest3of5Millis(engine.getIcmpPingBest3of5());
        if (listener != null) {
            listener.onSpeedtestTaskDidFinish(TaskType.PING_ICMP, pingResult);

            // ICMP details go only to ExtendedListener implementations, and only when the engine
            // has them.
            if (engine.getIcmpPingDetails() != null && listener instanceof ExtendedListener) {
                ((ExtendedListener)listener).onIcmpPingDetails(engine.getIcmpPingDetails());
            }
        }
        runStep();
    }

    private void onWebsiteFinished() {
        // websiteStep lets only the first finish call of a website phase build a result and
        // advance; further calls do nothing until loadWebsite or the no-WebView path sets it back
        // to 0.
        if (websiteStep == 0) {
            websiteStep ++;
            webResult = new WebsiteResult();
            fillResult(webResult);
            webResult.setDelay(engine.getWebsiteDelay());
            if (listener != null) {
                WebView wb = listener.getWebView();
                if (wb != null) {
                    // Removing the engine's client stops the WebView from delivering further page
                    // events to it.
                    wb.setWebViewClient(null);

                }
                listener.onSpeedtestTaskDidFinish(TaskType.WEBSITE, webResult);
            }
            runStep();
        }
    }

    /**
     * A CANCEL_REASON extra turns the end into a cancel callback with the converted reason,
     * otherwise the listener gets a finish; the engine is released and the listener cleared either
     * way.
     */
    private void onSpeedtestEnded(Bundle extras) {
        engine.stopMeasurements();
        if (listener != null) {
            String stId = Long.toString(engine.getSpeedTestId());
            if (extras.containsKey("CANCEL_REASON")) {
                listener.onSpeedtestDidCancel(
                    stId, SpeedTestListener.CancelReason.fromInteger(extras.getInt("CANCEL_REASON"))
                );
            } else {
                listener.onSpeedtestDidFinish(stId);
            }
        }
        engine.release();

        listener = null;
    }

    /**
     * The start environment comes from the last runStep and the end environment is captured now;
     * instant slots 0 and 1 become the start and end values, staying Integer.MIN_VALUE when no
     * instant update arrived. A result is valid only if the test was not cancelled and no error
     * code was recorded in this phase.
     */
    private void fillResult(TaskResult result) {
        result.setEnvironmentStart(startEnvironment);
        result.setEnvironmentEnd(captureEnvironment());
        result.getEnvironmentStart().setInstantMeasure(this.instantMeasures[0]);
        result.getEnvironmentEnd().setInstantMeasure(this.instantMeasures[1]);
        result.setTimestamp(engine.getTimestamp());
        result.setValid(!cancelled && errorCode <= 0);
    }

    /**
     * Resumes pending tasks - retries.
     */
    private void resumePending() {
        // All retries are handed to the engine in one call and the count is zeroed, so the retry
        // phase runs only once.
        engine.runTasks(pendingRetries);
        pendingRetries = 0;
        if (listener instanceof ExtendedListener) {
            ((ExtendedListener)listener).onRetriesStarted();
        }
    }


    /**
     * A skipped task still advances to the next phase, as a finished one would.
     */
    private void onTaskSkipped() {
        if (listener instanceof ExtendedListener) {
            ((ExtendedListener)listener).onTaskSkipped();
        }
        runStep();
    }

    private void notifyFinalResult() {
        if (listener instanceof ExtendedListener
                && engine.getFinalResult() != null) {
            ((ExtendedListener)listener).onFinalResult(engine.getFinalResult());
        }
    }

    /**
     * step is a percentage reported as a fraction, so step 50 becomes 0.5; download and upload
     * report the average measure and the other tasks the instant one, with 0 when the key is
     * missing.
     */
    private void dispatchTaskUpdate(int event, double step, Bundle extras) {
        TaskType task = taskTypeFor(event);
        if (task != null && listener != null) {
            long value = task == TaskType.DOWNLOAD || task == TaskType.UPLOAD
                ? extras.getLong("AVERAGE_MEASURE", 0)
                : extras.getLong("INSTANT_MEASURE", 0);
            listener.onSpeedtestTask(task, step / 100d, value);

            if (listener instanceof ExtendedListener) {
                MeasureValues mb = new MeasureValues();
                mb.average = extras.getLong("AVERAGE_MEASURE", 0);
                mb.instant = extras.getLong("INSTANT_MEASURE", 0);
                ((ExtendedListener)listener).onTaskProgress(task, step / 100d, mb);
            }
        }
    }


}
