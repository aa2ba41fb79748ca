/*
 * Runs a speed test as a chain of phases on a SpeedTestRunner engine, steered by the integer
 * events the engine sends to one EventListener. The constructor turns configuration flags into
 * phase codes. Each runTest call starts the next pending phase, and each finish handler builds a
 * result, reports it to the SpeedTestListener and calls runTest again. Phases therefore go
 * download, upload, HTTP ping, ICMP ping, DNS, website and feedback, and then the engine is
 * stopped. Each result pairs the environment captured before its phase with one taken at its end.
 * Finishing or cancelling drops the listener, so later events produce no callbacks.
 */
package com.ixvoza.netperform.speedtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.network.android.NetworkTypes;
import com.network.apis.NetworkHelper;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.TelephonyInfoProvider;
import com.tm.cell.CellSnapshot2;
import com.tm.cell.MobileCell;
import com.tm.monitoring.MonitorManager;
import com.tm.speedtest.EventListener;
import com.tm.speedtest.SpeedTestConfig;
import com.tm.speedtest.SpeedTestRunner;
import com.tm.speedtest.utils.StValueContainer;
import com.tm.speedtest.utils.WebTestClient;
import com.tm.util.logging.ApiLogger;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.NetPerformException;
import com.ixvoza.netperform.speedtest.result.PingResult;
import com.ixvoza.netperform.speedtest.result.TaskResult;
import com.ixvoza.netperform.speedtest.result.DataTransferResult;
import com.ixvoza.netperform.speedtest.result.WebsiteResult;

/**
 * Main business logic of the SpeedTest module
 */
public class SpeedTestTaskRunner extends BaseSpeedTest {

    /**
     * Executes phases by code and reports back through the event listener set in the constructor.
     */
    private final SpeedTestRunner speedTestEngine;
    private DataTransferResult downloadResult;
    private DataTransferResult uploadResult;
    private PingResult pingIcmpResult;
    private PingResult pingHttpResult;
    private WebsiteResult websiteResult;
    /**
     * Guards onWebsiteFinished, which acts only while this is 0. startWebsiteTest resets it, so
     * repeated finish events for one page yield a single result.
     */
    private int websiteFinishCount;
    /**
     * Holds the last error event in 501..509, or 508 from reportNullWebView. runTest resets it to
     * 0 before each phase, and populateResult marks a result invalid when it is above 0.
     */
    private int lastErrorCode;
    /**
     * Captured in runTest just before a phase starts; it becomes the start environment of that
     * phase's result.
     */
    private SpeedTestEnvironment connectionInfo;
    /**
     * Holds the phase codes still to run, indexed by SpeedTestTaskType ordinal, where 0 means not
     * pending. Its five slots cover DOWNLOAD to PING_DNS, while the website phase uses
     * websiteMeasureCode.
     */
    private int[] pendingMeasures = new int[]{0, 0, 0, 0, 0};
    /**
     * Stays 0 until the first runTest call starts that phase, then stays -1, so later calls walk
     * the measures.
     */
    private int pendingStartCode;
    private int websiteMeasureCode;
    private int feedbackPhaseCode;
    /**
     * Set to null once the test finishes or is cancelled, so every callback below checks it first.
     */
    @Nullable
    private SpeedTestListener listener;
    /**
     * Index i names the task started from pendingMeasures[i], so both arrays must follow the
     * SpeedTestTaskType order.
     */
    private SpeedTestTaskType[] taskOrder = new SpeedTestTaskType[]{
            SpeedTestTaskType.DOWNLOAD,
            SpeedTestTaskType.UPLOAD,
            SpeedTestTaskType.PING_HTTP,
            SpeedTestTaskType.PING_ICMP,
            SpeedTestTaskType.PING_DNS,
            SpeedTestTaskType.WEBSITE,
    };

    /**
     * Signal values taken from event 24: slot 0 for the start of a phase and slot 1 for its end.
     * Integer.MIN_VALUE means no value arrived.
     */
    private int[] instantMeasures = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};
    private int instantMeasureIndex = 0;

    /**
     * Creates a runner for the given listener and configuration.
     *
     * @param context  the context
     * @param listener receives the test callbacks
     * @param config   the test configuration
     */
    SpeedTestTaskRunner(@NonNull Context context, @NonNull SpeedTestListener listener, @NonNull SpeedTestConfig config) throws NetPerformException {
        super(context, config);
        // Every event first goes to notifyTaskProgress, which reports only codes inside a task's
        // progress range; the switch then handles lifecycle and finish codes.
        EventListener eventListener = (event, progress, extra) -> {
            notifyTaskProgress(event, progress, extra);
            switch (event) {
                case 0:
                    if (this.listener != null) {
                        this.listener.onSpeedtestDidStart(Long.toString(SpeedTestTaskRunner.this.speedTestEngine.getTestStart()));
                        log("onSpeedtestDidStart", SpeedTestTaskRunner.this.speedTestEngine.getTestStart());
                    }
                    // Event 0 announces the test, keyed by its start time, and then moves on to
                    // the first phase.
                    runTest();
                    break;
                case 2:
                    onSpeedtestFinished(extra);
                    break;
                case 24:
                    if (extra.containsKey("INSTANT_MEASURE")) {
                        this.instantMeasures[this.instantMeasureIndex] = extra.getInt("INSTANT_MEASURE", 0);
                        // The first update stays in slot 0 and later ones overwrite slot 1.
                        this.instantMeasureIndex = 1;
                    }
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
                case 602:
                    handleTestStart();
                    break;
                case 802:
                    proceed();
                    break;
                // Codes 102 and 103 both end the download; with 103 the chain can stop there (see
                // onDownloadFinished).
                case 102:
                case 103:
                    onDownloadFinished(event);
                    break;
                case 202:
                case 203:
                    onUploadFinished(event);
                    break;
                case 1000:
                    if (this.listener != null) {
                        this.listener.onSpeedtestServerRequestDidFinish();
                        log("onSpeedtestServerRequestDidFinish");
                    }
                    break;
                case 1001:
                    if (this.listener != null) {
                        this.listener.onSpeedtestServerRequestDidStart();
                        log("onSpeedtestServerRequestDidStart");
                    }
                    break;
                case 1002:
                    onSkipped(extra);
                    break;
                default:
                    break;
            }
            // remember the last error event
            if (event >= 501 && event <= 509) {
                lastErrorCode = event;
            }
        };

        this.listener = listener;
        // The inherited speedTest field holds the same configuration, and later checks such as
        // isSkip and isWebpagesJsEnabled read it from there.
        this.speedTest = config;
        this.speedTestEngine = SpeedTestRunner.createWithLogger(context, config, getLogger());
        this.speedTestEngine.setListener(eventListener);

        int download = SpeedTestTaskType.DOWNLOAD.ordinal();
        if (config.isFlagDl()) {
            // Each enabled measure puts its engine phase code in its task slot; e.g. with only
            // download and ICMP ping on, the array becomes {2, 0, 0, 4, 0}.
            pendingMeasures[download] = 2;
        }
        if (config.isFlagUl()) {
            pendingMeasures[SpeedTestTaskType.UPLOAD.ordinal()] = 3;
        }
        if (config.isFlagHttping()) {
            pendingMeasures[SpeedTestTaskType.PING_HTTP.ordinal()] = 6;
        }
        if (config.isFlagPing()) {
            pendingMeasures[SpeedTestTaskType.PING_ICMP.ordinal()] = 4;
        }
        if (config.isFlagDnsRequest()) {
            pendingMeasures[SpeedTestTaskType.PING_DNS.ordinal()] = 12;
        }

        // Code 0 is the phase the first runTest call starts, before any measure.
        pendingStartCode = 0;
        // A code of 0 marks the website or feedback phase as not wanted, and runTest skips it.
        websiteMeasureCode = config.isFlagWeb() ? 5 : 0;
        feedbackPhaseCode = config.isFlagFeedback() ? 10 : 0;
    }

    /**
     * Snapshots the current connection: the Wi-Fi flag from NetworkHelper, MCC and MNC from the
     * operator string, and cell data from the current cell. For an operator of "12345", mcc
     * becomes "123" and mnc "45", while a three-character value leaves mnc null. An exception
     * inside the try leaves the remaining fields null instead of failing the phase.
     */
    private SpeedTestEnvironment buildConnectionInfo() {
        SpeedTestEnvironment connectionInfoBuilder = new SpeedTestEnvironment();
        connectionInfoBuilder.wifi = NetworkHelper.isWifiConnected();
        try {
            TelephonyInfoProvider phoneStateInfo = DeviceRuntime.getSignalProvider();
            String operator = phoneStateInfo.getSubscriberId();
            // Falls back to the SIM MCC+MNC when the subscriber id is shorter than 3 characters.
            if (operator.length() < 3) {
                operator = phoneStateInfo.getSimMccMnc();
            }
            if (operator.length() >= 3) {
                connectionInfoBuilder.mcc = operator.substring(0, 3);
                if (operator.length() > 3) {
                    connectionInfoBuilder.mnc = operator.substring(3);
                }
            }
            CellSnapshot2 cellID = MonitorManager.getCellInfo(phoneStateInfo);
            if (cellID != null) {
                // Cell id and area code come only from mobile cells, while any cell still gives
                // the network type name.
                if (cellID instanceof MobileCell) {
                    MobileCell mobileCell = (MobileCell)cellID;
                    connectionInfoBuilder.cid = formatCellId(mobileCell.getCellId());
                    connectionInfoBuilder.lac = String.valueOf(mobileCell.getAreaCode());
                }
                connectionInfoBuilder.rat = NetworkTypes.getNetworkName(cellID.getNetworkTypeId());
            }
        } catch (Exception e) {
        }
        speedTestEngine.getAccurateLocation();
        return connectionInfoBuilder;
    }

    /**
     * Runs the feedback phase once. Clearing its code stops runTest from choosing it again, so the
     * next runTest call reaches the final stop branch.
     */
    private void startFeedbackTask() {
        speedTestEngine.runPhase(feedbackPhaseCode);
        feedbackPhaseCode = 0;
        // Only listeners that also implement the engine's own listener interface get onTestEnd.
        if (listener instanceof com.tm.speedtest.SpeedTestListener) {
            ((com.tm.speedtest.SpeedTestListener) listener).onTestEnd();
        }
    }

    /**
     * Code 508 makes the website result invalid, since populateResult requires lastErrorCode <= 0.
     * The exception is logged and reported, not thrown.
     */
    private void reportNullWebView() {
        lastErrorCode = 508;
        NullPointerException ex = new NullPointerException("WebView is null");
        Log.e("SpeedTest", "SpeedTestListener#getWebView returns null!", ex);
        MonitorManager.reportException(ex);
    }

    /**
     * Event 802 just continues with the next phase.
     */
    private void proceed() {
        runTest();
    }

    /**
     * Event 602 gives engine-level listeners onTestStart before the chain continues.
     */
    private void handleTestStart() {
        if (listener instanceof com.tm.speedtest.SpeedTestListener) {
            ((com.tm.speedtest.SpeedTestListener) listener).onTestStart();
        }
        runTest();
    }

    /**
     * Fills the HTTP ping result with the engine's minimum, average and trimmed delays, reports it
     * and starts the next phase.
     */
    private void onPingHttpFinished() {
        populateResult(pingHttpResult = new PingResult());
        pingHttpResult.setMinDelayMillis(speedTestEngine.getMinDelay());
        pingHttpResult.setAverageDelayMillis(speedTestEngine.getAvgDelay());
        pingHttpResult.setAverageDelayBest3of5Millis(speedTestEngine.getTrimmedDelay());
        if (listener != null) {
            SpeedTestTaskType httpType = SpeedTestTaskType.PING_HTTP;
            listener.onSpeedtestTaskDidFinish(httpType, pingHttpResult);
            log("onSpeedtestTaskDidFinish", httpType, pingHttpResult);
        }
        runTest();
    }

    /**
     * Handler called when ping phase is finished
     */
    private void onPingIcmpFinished() {
        // ICMP delays come from the engine's separate ICMP getters.
        populateResult(pingIcmpResult = new PingResult());
        pingIcmpResult.setMinDelayMillis(speedTestEngine.getIcmpMinDelay());
        pingIcmpResult.setAverageDelayMillis(speedTestEngine.getIcmpAvgDelay());
        pingIcmpResult.setAverageDelayBest3of5Millis(speedTestEngine.getIcmpBest3of5Delay());

        if (listener != null) {
            SpeedTestTaskType underlyingPingType = SpeedTestTaskType.PING_ICMP;
            listener.onSpeedtestTaskDidFinish(underlyingPingType, pingIcmpResult);
            log("onSpeedtestTaskDidFinish", underlyingPingType, pingIcmpResult);
            // The Wi-Fi query result goes out only after the ICMP ping, and only to listeners that
            // implement the engine's listener interface.
            if (speedTestEngine.getWifiResult() != null && listener instanceof com.tm.speedtest.SpeedTestListener) {
                ((com.tm.speedtest.SpeedTestListener) listener).onQueryResult(speedTestEngine.getWifiResult());
            }
        }
        runTest();
    }

    /**
     * Handler called when webpage phase is finished
     */
    private void onWebsiteFinished() {
        // The first finish event for a page builds the result. Any further one is ignored until
        // startWebsiteTest resets the count.
        if (websiteFinishCount == 0) {
            websiteFinishCount++;

            populateResult(websiteResult = new WebsiteResult());
            websiteResult.setDelay(speedTestEngine.getLastUrlTime());
            if (listener != null) {
                WebView webView = listener.getWebView();
                if (webView != null) {
                    // Removes the probe client that startWebsiteTest set on the listener's
                    // WebView.
                    webView.setWebViewClient(null);
                }
                listener.onSpeedtestTaskDidFinish(SpeedTestTaskType.WEBSITE, websiteResult);
                log("onSpeedtestTaskDidFinish", SpeedTestTaskType.WEBSITE, websiteResult);
            }
            runTest();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void startWebsiteTest() {
        WebView webView = null;
        if (listener != null) {
            listener.onSpeedtestTaskDidStart(SpeedTestTaskType.WEBSITE);
            webView = listener.getWebView();
        }

        if (webView != null) {
            WebTestClient wv = speedTestEngine.createProbe();
            webView.setWebViewClient(wv);
            webView.setOnTouchListener(null);
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            webView.clearCache(true);
            if (speedTest.isWebpagesJsEnabled()) {
                webView.getSettings().setJavaScriptEnabled(true);
            }

            // The code is cleared once the phase starts, so the next runTest moves on to feedback,
            // and the finish counter is reset so that the coming finish event counts.
            speedTestEngine.runPhase(websiteMeasureCode);
            websiteMeasureCode = 0;
            websiteFinishCount = 0;
            // A failure while starting the probe or loading the page is reported, not rethrown.
            try {
                wv.start();
                webView.loadUrl(speedTestEngine.getTargetUrl());
            } catch (Exception e) {
                MonitorManager.reportException(e);
            }
        } else {
            // Without a WebView the phase ends at once with an invalid result and the chain still
            // continues.
            reportNullWebView();
            websiteMeasureCode = 0;
            websiteFinishCount = 0;

            //finish fast
            onWebsiteFinished();
        }
    }

    /**
     * Maps progress event codes to tasks by range: 101-199 download, 201-299 upload, 301-309 ICMP
     * ping, 311-312 HTTP ping and 401-403 website. Codes such as 100, 300, 310 and 400 give null,
     * so those events get no progress callback.
     */
    private static SpeedTestTaskType taskTypeFromCode(int event) {
        if ((100 < event) && (event < 200)) {
            return SpeedTestTaskType.DOWNLOAD;
        } else if ((200 < event) && (event < 300)) {
            return SpeedTestTaskType.UPLOAD;
        } else if ((300 < event) && (event < 310)) {
            return SpeedTestTaskType.PING_ICMP;
        } else if ((310 < event) && (event <= 312)) {
            return SpeedTestTaskType.PING_HTTP;
        } else if ((400 < event) && (event <= 403)) {
            return SpeedTestTaskType.WEBSITE;
        } else {
            return null;
        }
    }

    @VisibleForTesting
    static String formatCellId(long cellId) {
        return Long.toHexString(cellId);
    }

    /**
     * Notifies the listener about the test progress
     *
     * @param phase   event code
     * @param percent progress
     * @param extra   bundle
     */
    private void notifyTaskProgress(int phase, double percent, Bundle extra) {
        // Download and upload report the bundle's average measure and other tasks the instant
        // measure, with a missing key reading as 0. The percent becomes a fraction, e.g. 45 gives
        // 0.45.
        SpeedTestTaskType task = taskTypeFromCode(phase);
        if (task != null && listener != null) {
            long measureValue =
                    task == SpeedTestTaskType.DOWNLOAD || task == SpeedTestTaskType.UPLOAD ?
                            extra.getLong("AVERAGE_MEASURE", 0L) :
                            extra.getLong("INSTANT_MEASURE", 0L);
            double progress = percent / 100;
            listener.onSpeedtestTask(task, progress, measureValue);
            log("onSpeedtestTask", task, progress, measureValue);
            // Engine-level listeners also get the average and instant values together in one
            // container.
            if (listener instanceof com.tm.speedtest.SpeedTestListener) {
                StValueContainer ivc = new StValueContainer();
                ivc.avgVal = extra.getLong("AVERAGE_MEASURE", 0L);
                ivc.instantVal = extra.getLong("INSTANT_MEASURE", 0L);

                ((com.tm.speedtest.SpeedTestListener) listener).onTestResult(task, progress, ivc);
            }
        }
    }

    /**
     * Cancels the base state, stops and detaches the engine, tells the listener once and then
     * drops it. Results are stored except after a user cancel. The engine's final state is
     * forwarded only when permissions are present and the runner was not already marked ready, so
     * it is not forwarded twice.
     */
    private void stopWithReason(SpeedTestListener.SpeedTestCancelReason reason) {
        super.cancel();
        speedTestEngine.storeToDb = reason != SpeedTestListener.SpeedTestCancelReason.CANCELED_BY_USER;
        speedTestEngine.stopTests();
        speedTestEngine.unregisterObserver();
        if (listener != null) {
            listener.onSpeedtestDidCancel(Long.toString(speedTestEngine.getTestStart()), reason);
            log("onSpeedtestDidCancel", speedTestEngine.getTestStart(), reason.name());
        }
        listener = null;
        if (hasRequiredPermissions()) {
            if (!ready) {
                speedTestEngine.forwardState(reason);
            }
            ready = true;
        }
    }

    /**
     * The start environment is the snapshot runTest took before the phase, while the end
     * environment is taken now. The two signal slots give the start and end strengths and stay
     * Integer.MIN_VALUE if no event 24 came. A result is valid only when the test was not stopped
     * and no error code was recorded since the phase began.
     */
    private void populateResult(TaskResult result) {
        result.setEnvironmentStart(connectionInfo);
        result.setEnvironmentEnd(buildConnectionInfo());
        result.getEnvironmentStart().setSignalStrength(instantMeasures[0]);
        result.getEnvironmentEnd().setSignalStrength(instantMeasures[1]);
        result.setTimestamp(speedTestEngine.getStartTime());
        result.setValid(!stopped && lastErrorCode <= 0);
    }

    /**
     * Handler called when download phase is finished
     */
    private void onDownloadFinished(int phase) {
        populateResult(downloadResult = new DataTransferResult());
        downloadResult.setThroughput(speedTestEngine.getDownloadResult());
        if (listener != null) {
            SpeedTestTaskType downloadType = SpeedTestTaskType.DOWNLOAD;
            listener.onSpeedtestTaskDidFinish(downloadType, downloadResult);
            log("onSpeedtestTaskDidFinish", downloadType + " " + downloadResult.toString());
        }

        // Event 103 with the config's skip flag set does not start the next phase. Event 102, or
        // 103 without the flag, continues the chain.
        if (phase != 103 || !speedTest.isSkip()) {
            runTest();
        }
    }

    /**
     * Reports a cancel when the bundle carries CANCEL_REASON and a normal finish otherwise. Reason
     * codes map through fromCode, so an unknown code such as 7 becomes CANCELED_ERROR. Afterwards
     * the engine's listener is cancelled and this one is dropped.
     */
    private void onSpeedtestFinished(Bundle extra) {
        speedTestEngine.unregisterObserver();
        if (listener != null) {
            String testStart = Long.toString(speedTestEngine.getTestStart());
            if (extra.containsKey("CANCEL_REASON")) {
                SpeedTestListener.SpeedTestCancelReason reason =
                        SpeedTestListener.SpeedTestCancelReason.fromCode(extra.getInt("CANCEL_REASON"));
                listener.onSpeedtestDidCancel(testStart, reason);
                log("onSpeedtestDidCancel", testStart, reason);
            } else {
                listener.onSpeedtestDidFinish(testStart);
                log("onSpeedtestDidFinish", testStart);
            }
        }
        speedTestEngine.cancelListener();
        listener = null;
    }

    private void onUploadFinished(int phase) {
        populateResult(uploadResult = new DataTransferResult());
        uploadResult.setThroughput(speedTestEngine.getUploadResult());
        if (listener != null) {
            SpeedTestTaskType uploadType = SpeedTestTaskType.UPLOAD;
            listener.onSpeedtestTaskDidFinish(uploadType, uploadResult);
            log("onSpeedtestTaskDidFinish", uploadType, uploadResult);
        }

        // Follows the same rule as the download, with 203 as the event that can stop the chain.
        if (phase != 203 || !speedTest.isSkip()) {
            runTest();
        }
    }

    /*---------------------------------------------------------------------------------------------
    PUBLIC ZONE
    ----------------------------------------------------------------------------------------------*/
    /**
     * Stops the SpeedTest if running
     */
    public void cancelSpeedtest() {
        // Records the call for API logging, then cancels it as a user cancel.
        ApiLogger.recordCall("SpeedTest", "cancelSpeedtest", ApiLogger.currentTime());
        cancel();
    }

    /**
     * Returns the result for download phase.
     *
     * @return querying result for download phase or null
     */
    @Nullable
    public DataTransferResult getDownloadResult() {
        // In heartbeat mode every result getter returns null, whatever results are stored.
        if (NetPerformContext.isHeartbeat()) {
            return null;
        }
        return downloadResult;
    }

    /**
     * Returns the result for https ping phase.
     *
     * @return querying result for https ping phase or null
     */
    @Nullable
    public PingResult getPingHttpResult() {
        if (NetPerformContext.isHeartbeat()) {
            return null;
        }
        return pingHttpResult;
    }

    /**
     * Returns the result for icmp ping phase.
     *
     * @return querying result for icmp ping phase or null
     */
    @Nullable
    public PingResult getPingIcmpResult() {
        if (NetPerformContext.isHeartbeat()) {
            return null;
        }
        return pingIcmpResult;
    }

    /**
     * Returns the id of the current SpeedTest.
     *
     * @return test id or null
     */
    @Nullable
    public Long getTestId() {
        // The test id is the timestamp of the engine's history; it is null in heartbeat mode or
        // when no history is returned.
        if (!NetPerformContext.isHeartbeat() && speedTestEngine != null
                && speedTestEngine.getOrCreateHistory() != null) {
            return speedTestEngine.getOrCreateHistory().getTimestamp();
        }
        return null;
    }

    /**
     * Returns the result for upload phase.
     *
     * @return querying result for upload phase or null
     */
    @Nullable
    public DataTransferResult getUploadResult() {
        if (NetPerformContext.isHeartbeat()) {
            return null;
        }
        return uploadResult;
    }

    /**
     * Starts the SpeedTest and returns false right away if not able to execute.
     *
     * @return true if and only if starting the process was successful
     */
    public boolean startSpeedTest() {
        // The finally block logs the call with its start and end times even when start() throws.
        long startTs = ApiLogger.currentTime();
        try {
            return start();
        } finally {
            ApiLogger.recordCallRange("SpeedTest", "startSpeedtest", startTs, ApiLogger.currentTime());
        }
    }


    /**
     * SPI EXTENSION
     */
    @Override
    protected void cancel() {
        // Every cancel through this class counts as a user cancel, so its results are not stored.
        stopWithReason(SpeedTestListener.SpeedTestCancelReason.CANCELED_BY_USER);
    }

    @Override
    protected void setSkipReason(@NonNull SpeedTestListener.SpeedTestNotStartReason reason) {
        // Only reports the reason to the listener; it neither stops the test nor changes any
        // state.
        if (listener != null) {
            listener.onSpeedTestDidNotStart(reason);
            log("onSpeedTestDidNotStart", reason);
        }
    }

    /**
     * The first call runs only the start phase (code 0), or reports NETWORK_NOT_CONNECTED when
     * offline, and then sets the code to -1. Later calls start the lowest pending measure; e.g.
     * with {2, 0, 0, 4, 0} one pass runs phase 2 as DOWNLOAD and the next runs 4 as PING_ICMP.
     * Once all measures are done, the website phase and then feedback follow, and last the engine
     * is stopped once.
     */
    @Override
    protected void runTest() {
        super.runTest();
        if (pendingStartCode >= 0) {
            if (NetworkHelper.isNetworkConnected()) {
                speedTestEngine.runPhase(pendingStartCode);
            } else {
                setSkipReason(SpeedTestListener.SpeedTestNotStartReason.NETWORK_NOT_CONNECTED);
            }
            pendingStartCode = -1;
            return;
        }

        // Reset before each phase so that error codes and signal values from one phase do not leak
        // into the next result.
        lastErrorCode = 0;
        this.instantMeasures[0] = Integer.MIN_VALUE;
        this.instantMeasures[1] = Integer.MIN_VALUE;
        this.instantMeasureIndex = 0;
        connectionInfo = buildConnectionInfo();
        //start the next pending measure, cancel if not connected
        for (int i = 0; i < pendingMeasures.length; i++) {
            if (pendingMeasures[i] > 0) {
                int code = pendingMeasures[i];
                // Cleared before running, so each measure starts at most once.
                pendingMeasures[i] = 0;

                if (NetworkHelper.isNetworkConnected()) {
                    if (listener != null) {
                        listener.onSpeedtestTaskDidStart(taskOrder[i]);
                        log("onSpeedtestTaskDidStart", taskOrder[i].toString());
                    }
                    //execute new action
                    speedTestEngine.runPhase(code);
                } else {
                    // Losing the network cancels the whole test as radio off rather than skipping
                    // just this measure.
                    stopWithReason(SpeedTestListener.SpeedTestCancelReason.CANCELED_RADIO_OFF);
                }
                return;
            }
        }
        if (websiteMeasureCode > 0) {
            if (NetworkHelper.isNetworkConnected()) {
                //start website test in the listener's WebView
                startWebsiteTest();
            } else {
                stopWithReason(SpeedTestListener.SpeedTestCancelReason.CANCELED_RADIO_OFF);
            }
        } else if (feedbackPhaseCode > 0) {
            if (NetworkHelper.isNetworkConnected()) {
                startFeedbackTask();
            } else {
                stopWithReason(SpeedTestListener.SpeedTestCancelReason.CANCELED_RADIO_OFF);
            }
        } else {
            if (!ready) {
                // end the runner only the first time as in case of cancellation the final state of the engine has been already forwarded
                speedTestEngine.stop();
            }
            ready = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean start() {
        // When the base start succeeds, the engine's listener is unregistered; the base result is
        // returned either way.
        boolean ready = super.start();
        if (ready) {
            speedTestEngine.unregisterListener();
        }
        return ready;
    }

    /**
     * Ordinals index pendingMeasures and taskOrder, so reordering the constants changes which
     * phase code belongs to which task.
     */
    public enum SpeedTestTaskType {
        /**
         * Download measurement.
         */
        DOWNLOAD,
        /**
         * Upload measurement.
         */
        UPLOAD,
        /**
         * Ping measurement over HTTP.
         */
        PING_HTTP,
        /**
         * Ping measurement over ICMP.
         */
        PING_ICMP,
        /**
         * Ping measurement over DNS.
         */
        PING_DNS,
        /**
         * Website loading.
         */
        WEBSITE
    }
}
