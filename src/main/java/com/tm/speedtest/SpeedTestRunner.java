/*
 * Runs a configurable sequence of network measurements on one Handler and turns their results into
 * a history record and an uploaded text report. runPhase picks the next enabled stage, which
 * starts a task or worker thread that posts numbered messages back to handleMessage. That method
 * folds each stage's figures into the HistoryEntry and fields, then forwards every message code
 * with a progress value and a Bundle to the EventListener. Each stage writes brace-tagged text
 * into logBuilder, which is then appended to resultBuilder; finishTest stores the record and
 * transmits resultBuilder inside buildReport's output.
 */
package com.tm.speedtest;

import android.content.Context;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.network.apis.LocationApi;
import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.autotest.AutoTestConfig;
import com.tm.cell.CellSnapshot;
import com.tm.cell.CellSnapshot2;
import com.tm.location.LocationTracker;
import com.tm.monitoring.SignalSnapshotBuilder;
import com.tm.monitoring.TmMonitor;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.UidTrafficStats;
import com.tm.monitoring.feedback.FeedbackRequest;
import com.tm.observer.RadioListener;
import com.tm.observer.SpeedTestRegistry;
import com.tm.permission.PermissionFlags;
import com.tm.prefs.local.SpeedTestPrefs;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.signal.rosignal.SignalInfo;
import com.tm.speedtest.history.HistoryEntry;
import com.tm.speedtest.history.SpeedTestHistory;
import com.tm.speedtest.history.TestTrigger;
import com.tm.speedtest.results.ConnectionResult;
import com.tm.speedtest.results.HttpQueryResult;
import com.tm.speedtest.results.PingStats;
import com.tm.speedtest.results.QueryResult;
import com.tm.speedtest.results.UpnpQueryResult;
import com.tm.speedtest.tasks.DnsLookupTask;
import com.tm.speedtest.tasks.IadStatusTask;
import com.tm.speedtest.tasks.IcmpPingTask;
import com.tm.speedtest.tasks.PreDownloadTask;
import com.tm.speedtest.tasks.SpeedTask;
import com.tm.speedtest.tasks.RepeatedHttpTask;
import com.tm.speedtest.tasks.ServerConfigTask;
import com.tm.speedtest.tasks.SpeedCollector;
import com.tm.speedtest.tasks.TaskResult;
import com.tm.speedtest.tasks.UpnpLinkPropertiesTask;
import com.tm.speedtest.tasks.VideoTestTask;
import com.tm.speedtest.utils.ChunkSizeProvider;
import com.tm.speedtest.utils.ConnectionResults;
import com.tm.speedtest.utils.DnsRequestCollector;
import com.tm.speedtest.utils.DnsRequestResult;
import com.tm.speedtest.utils.NetworkSnapshot;
import com.tm.speedtest.utils.PingUtils;
import com.tm.speedtest.utils.WebTestClient;
import com.tm.speedtest.utils.RouterVendorCache;
import com.tm.speedtest.utils.SampleSeries;
import com.tm.speedtest.utils.targets.TargetManager;
import com.tm.speedtest.utils.video.VideoItem;
import com.tm.speedtest.utils.video.VideoStream;
import com.tm.transmission.ServerHelper;
import com.tm.transmission.TransmissionRequest;
import com.tm.util.NetworkTechnologyCalculator;
import com.tm.util.time.TimeUtils;
import com.tm.wifi.WifiInfoSnapshot;
import com.ixvoza.netperform.speedtest.SpeedTestAveragingMode;
import com.ixvoza.netperform.speedtest.SpeedTestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the Handler callback for every stage message, as a RadioListener for signal updates
 * and as the callback of the server feedback request. The Handler is built with the constructing
 * thread's Looper, so handleMessage runs on that thread.
 */
public final class SpeedTestRunner implements Handler.Callback, RadioListener, FeedbackRequest.ResultCallback2 {

    /**
     * Derived from testStartTime in startTest and written into the config block as "uid".
     */
    private String testId;

    /**
     * Created only for automatic runs that have GPS permission; getLocation uses its fix when
     * LocationApi.isBetter prefers it over the monitor's last location.
     */
    private LocationTracker locationTracker;

    /**
     * Server feedback JSON, replaced by an empty object at each reset; handleFritzboxResponse
     * reads "res" and the "fbk" array from it.
     */
    private JSONObject feedback;
    /**
     * Website URL chosen when the website stage starts; getTargetUrl falls back to the target
     * manager's website test while this is null or empty.
     */
    private String targetUrl;

    /**
     * Task and thread of the stage now running; stopTests cancels and clears them only if the
     * thread is still alive.
     */
    private SpeedTask task;
    private Thread worker;
    /**
     * Last signal update that carried the DATA service domain; feeds every stage snapshot and the
     * level sent as message 24.
     */
    private SignalInfo signalInfo;
    /**
     * Record filled during the run and created lazily by getOrCreateHistory; most result steps
     * skip their history writes and detailed log text while it is null.
     */
    private HistoryEntry history;
    /**
     * Result of the last router query, replaced on every UPnP or HTTP response even when parsing
     * fails.
     */
    private QueryResult wifiResult;

    /**
     * Created on the first download or upload stage and then reused, so stream count, averaging
     * mode and timeout come from the config at that moment.
     */
    private SpeedCollector downloadTask;
    private SpeedCollector uploadTask;

    private VideoTestTask videoTest;

    /**
     * The app's UID, used to read per-UID byte counters around the website stage.
     */
    private final int appUid;

    /**
     * finishTest adds the record to SpeedTestHistory only when this and the config's store flag
     * are both true.
     */
    public boolean storeToDb = true;

    /**
     * Snapshots added at reset and at the start of each enabled stage; finishTest keeps the one
     * NetworkTechnologyCalculator.selectBest picks.
     */
    private List<NetworkSnapshot> cellInfoList = new ArrayList<>();
    private final SpeedTestPrefs prefs = SpeedTestPrefs.INSTANCE;
    private WifiInfoSnapshot wifiInfo = null;
    /**
     * Router type cached per SSID; UNKNOWN lets a query run when config.isIadTae is set, and a
     * response handler may then record the learned type.
     */
    private RouterVendorCache.RouterType wifiVendor = RouterVendorCache.RouterType.UNKNOWN;
    private final Context context;
    private final SpeedTestConfig config;
    /**
     * Set once per test in startTest; drives the daily counters, the stage snapshots and the
     * history timestamp.
     */
    private long testStartTime;
    /**
     * Byte caps for download and upload, also reported in kilobytes in the config block.
     */
    private final ChunkSizeProvider limits;
    private final Handler handler;
    /**
     * Reset at the start of each stage; website sample offsets are measured from it and
     * getStartTime returns it.
     */
    private long startTime;
    private final TargetManager targets;

    /**
     * Holds 128 slots, but only slot 0 is used, by the website timing messages 402 and 403; stage
     * starts clear every slot.
     */
    private final SampleSeries[] samples;
    /**
     * When it has entries, buildReport places its message before the result text.
     */
    private final com.tm.util.logging.SpeedTestLog logger;
    /**
     * Registered in phase 0 and unregistered in phase 11.
     */
    private final SpeedTestRegistry eventRegistry;
    /**
     * The -1 defaults mean "not measured yet"; stage starts and resetState set these to 0 instead.
     */
    private double icmpAvgDelay = -1.0;
    private double icmpMinDelay = -1.0;
    private double icmpMaxDelay = -1.0;
    private double avgDelay = -1.0;
    private double minDelay = -1.0;
    private double maxDelay = -1.0;
    private double icmpBest3of5Delay;
    /**
     * Mean of the three fastest HTTP pings when exactly five were taken, otherwise 0.
     */
    private double trimmedDelay;

    /**
     * Website duration in milliseconds from the first request timestamp to the end time.
     */
    private int lastUrlTime = -1;
    /**
     * Error of the stage just finished, taken from a collector, a connection result or an error
     * message 501 to 509; computeDelay clears it after logging, and finishTest reads it for the
     * legacy flag.
     */
    private int errorCode;

    /**
     * Error code of the last ICMP result; with exit-on-error set, a positive value ends the test
     * after the ping and router stages.
     */
    private int responseCode;

    /**
     * Copy of the HTTP ping error, kept because computeDelay clears errorCode before finishTest
     * can read it.
     */
    private int resultCode;
    private int downloadResult = -1;
    private int uploadResult = -1;
    /**
     * Number of sample series in use; 0 makes message 402 create the series in slot 0.
     */
    private int activeCount;

    /**
     * Counts finishUrlTimes calls; message 403 is handled only while this is 0, so only the first
     * website completion is logged.
     */
    private int urlCount = 0;
    String errorMessage;

    /**
     * Client-side download figures from SpeedCollector, logged as clientResultAvg, B50 and B60; -1
     * until a download result is collected.
     */
    private int clientAvg = -1;

    private int clientB50 = -1;
    private int clientB60 = -1;
    /**
     * Upload counterparts of the client download figures, filled by collectUploadResult.
     */
    private int clientUlAvg = -1;
    private int clientUlB50 = -1;
    private int clientUlB60 = -1;
    /**
     * Filled by the HTTP ping task and summarised by computeDelay when message 312 arrives.
     */
    private final ConnectionResults pingResults = new ConnectionResults();
    /**
     * Filled by the DNS task and written out by appendRequests on message 802.
     */
    private final DnsRequestCollector requestLog = new DnsRequestCollector();
    /**
     * Scratch text for one stage, cleared as most stages start and copied into resultBuilder when
     * the stage block is closed.
     */
    private final StringBuilder logBuilder = new StringBuilder(8192);
    /**
     * Report body for the whole test, cleared by resetState before the config block and again at
     * the end of finishTest.
     */
    private final StringBuilder resultBuilder = new StringBuilder();
    /**
     * Guarded by locking the listener object itself; see setListener, cancelListener and the end
     * of handleMessage.
     */
    private EventListener listener;
    /**
     * Handed to each VideoTestTask as it is created.
     */
    private MediaPlayer mediaPlayer;
    /**
     * These six hold byte counters at the website start and are overwritten with the deltas when
     * the website finishes.
     */
    private long rxUid;
    private long txUid;
    private long rxMobile;
    private long txMobile;
    private long rxTotal;
    private long txTotal;
    /**
     * Set by stopTests or finish(true); logged errors then read 500 and stage completion ends the
     * test. Cleared in finishTest and at the start of the download stage.
     */
    private boolean cancelled;
    /**
     * Stored by postState so that message 2 can report it as CANCEL_REASON.
     */
    private SpeedTestListener.SpeedTestCancelReason cancelReason = SpeedTestListener.SpeedTestCancelReason.NONE;
    /**
     * Set after a download with a history; its code is the key read from feedback entries, and
     * UNKNOWN's empty code is used when no download ran.
     */
    private NetworkType networkType = NetworkType.UNKNOWN;

    /**
     * Private; callers go through createDefault or createWithLogger. new Handler(this) needs a
     * Looper on the calling thread, so construction must happen on such a thread.
     */
    private SpeedTestRunner(@NonNull Context context, SpeedTestConfig config, com.tm.util.logging.SpeedTestLog logger) {
        this.context = context;
        this.config = config;
        this.limits = new ChunkSizeProvider(config);
        this.handler = new Handler(this);
        this.targets = new TargetManager(config);
        this.samples = new SampleSeries[128];
        this.appUid = context.getApplicationInfo().uid;
        this.logger = logger;
        this.eventRegistry = MonitorManager.getInstance().getObserverManager().getSpeedTestRegistry();
    }

    /**
     * Records the current network state, tagged with whether WiFi is connected, for finishTest's
     * best-network choice.
     */
    private void addCellInfo() {
        cellInfoList.add(NetworkSnapshot.createSnapshot(NetworkHelper.isWifiConnected()));
    }

    /**
     * Adds this test to today's WiFi or mobile counter. Example: the last test was earlier today
     * with WiFi 3 and mobile 1, and this one runs on mobile, so the stored values become 3 and 2.
     * If the last test fell on another day, the counters restart at 1 and 0.
     */
    private void updateStats() {
        int wifi;
        int mobile;
        boolean connected = NetworkHelper.isActiveNetworkMobile(false);
        if (connected) {
            wifi = 0;
            mobile = 1;
        } else {
            wifi = 1;
            mobile = 0;
        }
        long last_ts = prefs.getSpeedTestTs();
        long today = TimeUtils.startOfDay(testStartTime);
        // Only a stored timestamp from the same calendar day as testStartTime carries the old
        // counters forward.
        if (TimeUtils.startOfDay(last_ts) == today) {
            wifi += prefs.getDailySpeedTestCounterWifi();
            mobile += prefs.getDailySpeedTestCounterMobile();
        }
        prefs.setDailySpeedTestCounterWifi(wifi);
        prefs.setDailySpeedTestCounterMobile(mobile);
        // Saved last, so the next run compares its day against this test.
        prefs.setSpeedTestTs(testStartTime);
    }

    private void startVideoTest() {
        // Message 708 reaches the listener through the default case with progress 0 before the
        // video task starts.
        handler.sendEmptyMessage(708);
        videoTest = new VideoTestTask(config, handler, mediaPlayer);
        videoTest.startTest();
    }

    /**
     * Opens the WebDownload block. Timing then arrives through messages 402 and 403, which fill
     * the sample series reset here.
     */
    private void startWebDownload() {
        activeCount = 0;
        urlCount = 0;
        Arrays.fill(samples, null);
        startTime = SystemInfo.getNowMillis();
        logBuilder.setLength(0);

        // Without a history, nothing is logged, no baseline is taken and the URL is not chosen.
        if (history != null) {
            logBuilder.append("WebDownload{v{1}");
            logBuilder.append("dt{").append(TimeUtils.formatTimeWithOffset(startTime)).append("}");
            appendStage(SignalSnapshotBuilder.EnvironmentPhase.PRE);

            // For example, a stored download speed of 150 is below 200, so the stage is marked
            // skipped unless the website test is forced.
            final boolean skipped = !shouldRunWebsiteTest();
            logBuilder.append("skipped{").append(skipped).append("}");

            // A skipped block is closed and moved into the report at once.
            if (skipped) {
                logBuilder.append("}");
                resultBuilder.append(logBuilder.toString());
            } else {
                // All baselines are read at one moment so finishUrlTimes can turn them into deltas
                // for the same interval.
                final long now = SystemInfo.getNowMillis();
                rxUid = UidTrafficStats.getRxBytesAt(appUid, now);
                txUid = UidTrafficStats.getTxBytesAt(appUid, now);
                rxMobile = TrafficStats.getMobileRxBytes();
                txMobile = TrafficStats.getMobileTxBytes();
                rxTotal = TrafficStats.getTotalRxBytes();
                txTotal = TrafficStats.getTotalTxBytes();
                targetUrl = targets.getWebsiteTest().getTargetUrl();
                history.setWebsite(targetUrl);
            }
        }
    }

    /**
     * Summarises the HTTP ping connections and closes the PingHTTP block. Example with delays 40,
     * 30, 50, 45, 35: total 200, average 40, squared deviations 0, 100, 100, 25, 25 sum to 250,
     * and the square root of 250/5 logs as 7.07. The sorted values give the five-sample figure
     * (200 - 45 - 50) / 3 = 35.0.
     */
    private double computeDelay(@NonNull ConnectionResults results) {
        List<ConnectionResult> connections = results.getResults();
        final int size = connections.size();
        int[] values = new int[size];
        int[] lengths = new int[size];
        int minimum = 0;
        int maximum = 0;
        int total = 0;
        double variance = 0.0;
        double median = 0.0;
        double average;
        for (int i = 0; i < size; i++) {
            ConnectionResult result = connections.get(i);
            int delay = result.getTotalDuration();
            // A delay of 0 held as the minimum is replaced by the next delay, since 0 doubles as
            // "unset".
            if (minimum == 0)
                minimum = delay;
            minimum = Math.min(delay, minimum);
            maximum = Math.max(delay, maximum);
            // When several connections fail, the last one's code and message are kept.
            if (result.getErrorCode() > 0) {
                this.errorCode = result.getErrorCode();
                this.errorMessage = result.getErrorMessage();
            }
            values[i] = delay;
            // Uses the declared content length when positive, otherwise bytes read minus header
            // bytes.
            lengths[i] = (result.getContentLength() > 0) ? result.getContentLength() : result.getByteCount() - result.getHeaderLength();
            total += delay;
        }

        if (size > 0) {
            // Integer division truncates, so a total of 203 over 5 gives 40.
            average = (int) (total / size);
            for (int i = 0; i < size; i++) {
                double diff = values[i] - average;
                variance += diff * diff;
            }
            // The value kept under "variance" becomes the population standard deviation here.
            variance = Math.sqrt(variance / size);
            // For any count other than five the trimmed figure stays 0.0.
            if (size == 5) {
                // mean without the two slowest samples
                int[] sorted = Arrays.copyOf(values, size);
                Arrays.sort(sorted);
                median = (int) ((total - sorted[3] - sorted[4]) / 3.0);
            }
        } else {
            average = 0.0;
            variance = 0.0;
            median = 0.0;
        }
        // Copied before errorCode is cleared below.
        resultCode = errorCode;
        // Detail tags are written only for a run that is neither cancelled nor failed; otherwise
        // the block holds just the error tags.
        if (!cancelled) {
            if (resultCode == 0) {
                appendStage(SignalSnapshotBuilder.EnvironmentPhase.POST);
                logBuilder.append("delay{");
                for (int i = 0; i < size; i++) {
                    logBuilder.append(values[i]);
                    logBuilder.append("#");
                }
                if (size > 0) {
                    logBuilder.append(average);
                    logBuilder.append("#");
                    logBuilder.append(String.format(Locale.US, "%.2f", variance));
                }
                logBuilder.append("}");
                if (size > 0) {
                    logBuilder.append("len{");
                    for (int i = 0; i < size; i++) {
                        logBuilder.append(lengths[i]);
                        logBuilder.append("#");
                    }
                    logBuilder.append("}");
                }
                for (int i = 0; i < size; i++) {
                    logBuilder.append("conn{");
                    logBuilder.append(connections.get(i).buildMessage());
                    logBuilder.append("}");
                }
            }
        }
        appendErrorCode();
        errorCode = 0;
        errorMessage = "";
        logBuilder.append("}");
        resultBuilder.append(logBuilder.toString());
        // A cancelled run is ended here by posting message 1.
        if (cancelled) {
            finish(false);
        }

        // These fields are updated even after an error or cancel.
        avgDelay = average;
        minDelay = minimum;
        maxDelay = maximum;
        final int deviation = (int) variance;
        trimmedDelay = median;
        if (history != null) {
            history.setHttpAvgDelay(average);
            history.setHttpMinDelay(minDelay);
            history.setHttpMaxDelay(maxDelay);
            history.setHttpStdDev(deviation);
        }

        return average;
    }

    @Override
    public void onCell(CellSnapshot2 cellSnapshot2, int i) {
    }

    @Override
    public void onSignal(SignalInfo signalInfo, int i) {
        // Updates without the DATA domain are ignored, keeping the previous signal.
        if (signalInfo != null && signalInfo.hasCellFlag(CellSnapshot.ServiceDomain.DATA)) {
            this.signalInfo = signalInfo;
        }
    }

    @Override
    public void onSuccess(@NonNull JSONObject jSONObject) {
        // Hops to the handler thread so handleFritzboxResponse runs there like the other result
        // handlers.
        handler.obtainMessage(601, jSONObject).sendToTarget();
    }

    @Override
    public void onFailure() {
        // An empty object skips parsing but still leads to message 602.
        handler.obtainMessage(601, new JSONObject()).sendToTarget();
    }

    public static SpeedTestRunner createDefault(@NonNull Context context, SpeedTestConfig config) {
        return new SpeedTestRunner(context, config, new com.tm.util.logging.SpeedTestLog());
    }

    public static SpeedTestRunner createWithLogger(@NonNull Context context, SpeedTestConfig config, com.tm.util.logging.SpeedTestLog logger) {
        return new SpeedTestRunner(context, config, logger);
    }

    /**
     * Appends a snapshot for the phase and, for PRE and POST only, posts the signal level as
     * message 24.
     */
    private void appendStage(SignalSnapshotBuilder.EnvironmentPhase stage) {
        com.tm.message.Message2 m = buildStageMessage(stage);
        logBuilder.append(m.toString());
        notifyMonitor(stage);
    }

    /**
     * Closes the PingICMP or PingGW block opened by the matching start method. A cancel logs code
     * 500 and omits the message; braces are stripped from the message because they delimit the
     * tags.
     */
    private void appendResponse(PingStats pingStats) {
        appendStage(SignalSnapshotBuilder.EnvironmentPhase.POST);
        String response = pingStats.getOutput();
        logBuilder.append("resp{");
        logBuilder.append(response);
        logBuilder.append("}");
        if (pingStats.errorCode > 0 || cancelled) {
            logBuilder.append("errorCode{");
            if (cancelled)
                logBuilder.append(500);
            else
                logBuilder.append(pingStats.errorCode);
            logBuilder.append("}");
            if (!cancelled && errorMessage != null && errorMessage.length() > 0) {
                logBuilder.append("errorMsg{");
                logBuilder.append(errorMessage.replace("{", "").replace("}", ""));
                logBuilder.append("}");
            }
        }
        logBuilder.append("}");
        resultBuilder.append(logBuilder.toString());
    }

    /**
     * Title, resolution and quality are set only when present; the six timing and volume figures
     * are always copied.
     */
    private void saveVideoResult(VideoTestTask videoTest, HistoryEntry history) {
        VideoItem videoItem = videoTest.getCurrentStream();
        if (videoItem != null) {

            if (videoItem instanceof VideoStream)
                history.setVideoQuality(((VideoStream) videoItem).getQuality());

            if (videoItem.getResolution() != null)
                history.setVideoResolution(videoItem.getResolution().getWidth() + "x" + videoItem.getResolution().getHeight());

            if (videoItem.getTitle().length() > 0)
                history.setVideoTitle(videoItem.getTitle());
        }
        history.setVideoLoadTime(videoTest.getLoadTime());
        history.setVideoThroughput(videoTest.getAverageRate());
        history.setVideoStallCount(videoTest.getStallCount());
        history.setVideoStallTime(videoTest.getStallTime());
        history.setVideoPlayTime(videoTest.getPlayTime());
        history.setVideoBytes(videoTest.getBytesTransferred());
    }

    /**
     * Writes one request tag per DNS result and closes both the requests tag and the DNSRequest
     * block.
     */
    private void appendRequests(DnsRequestCollector requestLog) {
        appendStage(SignalSnapshotBuilder.EnvironmentPhase.POST);
        logBuilder.append("requests{");
        for (DnsRequestResult result : requestLog.getResults()) {
            com.tm.message.Message2 message = new com.tm.message.Message2();
            result.handleMessage(message);
            logBuilder.append("request{");
            logBuilder.append(message.toString());
            logBuilder.append("}");
        }
        logBuilder.append("}");
        logBuilder.append("}");
        resultBuilder.append(logBuilder);
        // A cancelled run ends here after its DNS block is stored.
        if (cancelled)
            finish(false);
    }

    /**
     * The PRE snapshot goes into the task rather than the log; a failed start posts message 723,
     * which finishes the video stage.
     */
    private void runVideoRequest(VideoItem object) {
        if (videoTest != null) {
            SignalSnapshotBuilder.EnvironmentPhase pre = SignalSnapshotBuilder.EnvironmentPhase.PRE;
            videoTest.setPreData(buildStageMessage(pre));
            notifyMonitor(pre);
            if (!videoTest.start2(object, context)) {
                handler.sendEmptyMessage(723);
            }
        }
    }

    /**
     * Message 1 runs finishTest and phase 11; the reason is stored first so message 2 can carry
     * it.
     */
    private void postState(SpeedTestListener.SpeedTestCancelReason reason) {
        cancelReason = reason;
        Message msg = new Message();
        msg.what = 1;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Stores the raw body Base64-encoded under IADHttp, then parses it. For a router type still
     * UNKNOWN, success records EASYBOX and failure NOT_SUPPORTED for the SSID, so later runs on
     * that SSID skip the Easybox query when it fails.
     */
    private void handleEasyboxResponse(String response) {
        if (response != null && response.length() > 0) {
            String encoded = Base64.encodeToString(response.getBytes(), Base64.NO_WRAP);
            resultBuilder.append("IADHttp{").append(encoded).append("}");
        }
        wifiResult = new HttpQueryResult(wifiInfo);
        final boolean success = wifiResult.parseResponse(response);
        if (history != null && success) {
            history.setQueryResult(wifiResult);
        }
        if (wifiInfo != null) {
            if (success && wifiVendor == RouterVendorCache.RouterType.UNKNOWN) {
                RouterVendorCache.getInstance().addPrefix(wifiInfo.getSsid(), RouterVendorCache.RouterType.EASYBOX);
            } else if (!success && wifiVendor == RouterVendorCache.RouterType.UNKNOWN) {
                RouterVendorCache.getInstance().addPrefix(wifiInfo.getSsid(), RouterVendorCache.RouterType.NOT_SUPPORTED);
            }
        }
    }

    private void appendVideoInfo(StringBuilder sb, VideoTestTask task) {
        com.tm.message.Message2 data = new com.tm.message.Message2();
        task.handleMessage(data);
        sb.append(data.toString());
    }

    /**
     * Writes nothing for an empty list.
     */
    private void appendIrqs(StringBuilder sb, List<TaskResult> tasks) {
        if (!tasks.isEmpty()) {
            com.tm.message.Message2 list = new com.tm.message.Message2();
            list.putElements("irqs", "irq", tasks);
            sb.append(list.toString());
        }
    }

    /**
     * An error ends the run as CANCELED_ERROR and marks it cancelled; the end itself happens when
     * message 1 is handled.
     */
    private void finish(boolean hasError) {
        postState(hasError ? SpeedTestListener.SpeedTestCancelReason.CANCELED_ERROR : SpeedTestListener.SpeedTestCancelReason.NONE);
        if (hasError)
            cancelled = true;
    }

    // Runs unless a downlink measurement from the last two hours is at or below the threshold.
    private boolean shouldRun(long countdown) {
        // Example: threshold 5000 and a last downlink of 3000 measured one hour ago returns false;
        // measured three hours ago returns true.
        if (countdown <= 0) {
            return true;
        } else {
            long lastValue = prefs.getLastMeasuredDownlinkSpeed();
            long lastTs = prefs.getLastMeasuredDownlinkSpeedTs();
            // The absolute difference also treats a stored time in the future as recent. The
            // window is 7,200,000 ms.
            if (Math.abs(SystemInfo.getNowMillis() - lastTs) > 2 * 60 * 60 * 1000) {
                return true;
            } else {
                return lastValue > countdown;
            }
        }
    }

    /**
     * Overwrites the last sample value with the end time and measures from the first request
     * timestamp. Example: first timestamp 1050 and end time 3050 give 2000. The size is kilobytes
     * received, for example a delta of 524,288 bytes gives 512. Without any 402 sample,
     * lastUrlTime keeps its earlier value.
     */
    private int finishUrlTimes(long time) {
        ++urlCount;
        if (activeCount > 0) {
            SampleSeries samples = this.samples[0];
            if (samples.getCount() > 0) {
                samples.getValues()[samples.getCount() - 1] = time;
                lastUrlTime = (int) (samples.getValues()[samples.getCount() - 1] - samples.getTimestamps()[0]);
                if (history != null) {
                    history.setWebsiteTime(lastUrlTime);
                    long now = SystemInfo.getNowMillis();
                    rxUid = UidTrafficStats.getRxBytesAt(appUid, now) - rxUid;
                    txUid = UidTrafficStats.getTxBytesAt(appUid, now) - txUid;
                    rxMobile = TrafficStats.getMobileRxBytes() - rxMobile;
                    txMobile = TrafficStats.getMobileTxBytes() - txMobile;
                    rxTotal = TrafficStats.getTotalRxBytes() - rxTotal;
                    txTotal = TrafficStats.getTotalTxBytes() - txTotal;
                    // The mobile counter is used on mobile data and the all-interface counter
                    // otherwise.
                    if (NetworkHelper.isActiveNetworkMobile(false))
                        history.setWebsiteSize((int) (rxMobile / 1024));
                    else
                        history.setWebsiteSize((int) (rxTotal / 1024));
                    logBuilder.append("urld{");
                    logBuilder.append("c{").append(samples.getCount()).append("}");
                    for (int i = 0; i < samples.getCount(); i++) {
                        logBuilder.append("u");
                        logBuilder.append(i);
                        logBuilder.append("{");
                        logBuilder.append(history.getWebsite());
                        logBuilder.append("#");
                        // Each request offset is measured from the stage start time, not from the
                        // first sample.
                        int startOffset = (int) (samples.getTimestamps()[i] - this.startTime);
                        logBuilder.append(startOffset);
                        logBuilder.append("}");
                    }
                    logBuilder.append("}");
                    logBuilder.append("stopt{").append(lastUrlTime).append("}");
                    logBuilder.append("rxUid{").append(rxUid).append("}");
                    logBuilder.append("txUid{").append(txUid).append("}");
                    logBuilder.append("rxM{").append(rxMobile).append("}");
                    logBuilder.append("txM{").append(txMobile).append("}");
                    logBuilder.append("rxW{").append(rxTotal).append("}");
                    logBuilder.append("txW{").append(txTotal).append("}");
                }
            }
        }

        // The block is always closed and stored, even with no samples.
        appendStage(SignalSnapshotBuilder.EnvironmentPhase.POST);
        appendErrorCode();
        logBuilder.append("}");
        resultBuilder.append(logBuilder.toString());
        return lastUrlTime;
    }

    private com.tm.message.Message2 buildStageMessage(SignalSnapshotBuilder.EnvironmentPhase stage) {
        return SignalSnapshotBuilder.buildMessage(stage, testStartTime, signalInfo, getLocation());
    }

    /**
     * While cancelled, 500 replaces the real code and the message is left out.
     */
    private void appendErrorCode() {
        if (errorCode > 0 || cancelled) {
            logBuilder.append("errorCode{");
            if (cancelled)
                logBuilder.append(500);
            else
                logBuilder.append(errorCode);
            logBuilder.append("}");
            if (!cancelled && errorMessage != null && errorMessage.length() > 0) {
                logBuilder.append("errorMsg{");
                logBuilder.append(errorMessage.replace("{", "").replace("}", ""));
                logBuilder.append("}");
            }
        }
    }

    /**
     * Passes the ending message code as the video status. Exceptions are reported, not thrown, so
     * handleMessage still notifies the listener.
     */
    private void finishVideo(int status) {
        try {
            if (videoTest != null) {
                videoTest.endVideo2(status);
                videoTest.setPostData(buildStageMessage(SignalSnapshotBuilder.EnvironmentPhase.POST));
                notifyMonitor(SignalSnapshotBuilder.EnvironmentPhase.POST);
                startTime = SystemInfo.getNowMillis();
                appendVideoInfo(resultBuilder, videoTest);
                saveVideoResult(videoTest, history);
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * After the ICMP step, icmpMinDelay, icmpAvgDelay and icmpMaxDelay hold the min, average and
     * max round-trip times, as the task runner reads them.
     */
    private void handleResult(PingStats pingStats) {
        // The ping's code and message are stored even for a cancelled run, so the exit-on-error
        // check after the ping sees them.
        responseCode = pingStats.errorCode;
        errorMessage = pingStats.errorMessage;
        if (!cancelled && responseCode == 0) {
            if (history != null) {
                icmpMinDelay = pingStats.minLatency;
                icmpAvgDelay = pingStats.averageLatency;
                icmpMaxDelay = pingStats.maxLatency;
                history.setIcmpMaxDelay(icmpMaxDelay);
                history.setIcmpAvgDelay(icmpAvgDelay);
                history.setIcmpMinDelay(icmpMinDelay);
                history.setIcmpPacketLoss(pingStats.packetLoss);
            }
            // The best-3-of-5 average is truncated to a whole number.
            icmpBest3of5Delay = (int) PingUtils.getAveragePing(pingStats);
        }
        appendResponse(pingStats);
    }

    /**
     * Stores the raw body Base64-encoded under UPnP. Only a successful parse for an UNKNOWN router
     * records FRITZBOX; a failure leaves the type UNKNOWN.
     */
    private void handleUpnpResponse(String response) {
        if (response != null && response.length() > 0) {
            String encoded = Base64.encodeToString(response.getBytes(), Base64.NO_WRAP);
            resultBuilder.append("UPnP{").append(encoded).append("}");
        }
        wifiResult = new UpnpQueryResult(wifiInfo);
        final boolean success = wifiResult.parseResponse(response);
        if (history != null && success)
            history.setQueryResult(wifiResult);
        if (wifiInfo != null && success && wifiVendor == RouterVendorCache.RouterType.UNKNOWN)
            RouterVendorCache.getInstance().addPrefix(wifiInfo.getSsid(), RouterVendorCache.RouterType.FRITZBOX);
    }

    /**
     * Reads "res" as an int first, so a missing or non-integer value skips all entries. Each
     * entry's "t" picks the field and the value is read under the network code. Example: after a
     * WiFi download, {"t":"d","w":12.7} sets feedback download to 12. A missing key throws and
     * skips the remaining entries; any exception is swallowed and 602 is still sent.
     */
    private void handleFritzboxResponse(JSONObject message) {
        feedback = message;
        String valueKey = networkType.code;
        if (feedback != null && feedback.length() > 0) {
            try {
                feedback.getInt("res");
                JSONArray entries = this.feedback.getJSONArray("fbk");
                for (int i = 0; i < entries.length(); ++i) {
                    JSONObject data = entries.getJSONObject(i);
                    String type = data.getString("t");
                    if ("d".equals(type)) {
                        history.setFeedbackDownload((int) data.getDouble(valueKey));
                    } else if ("u".equals(type)) {
                        history.setFeedbackUpload((int) data.getDouble(valueKey));
                    } else if ("p".equals(type)) {
                        history.setFeedbackPing((int) data.getDouble(valueKey));
                    } else if ("vl".equals(type)) {
                        history.setVideoFeedbackLoadTime((int) data.getDouble(valueKey));
                    } else if ("vs".equals(type)) {
                        history.setVideoFeedbackStallTime((int) data.getDouble(valueKey));
                    } else if ("vtp".equals(type)) {
                        history.setVideoFeedbackThroughput(data.getLong(valueKey));
                    }
                }
            } catch (Exception ignore) {
            }
        }
        handler.sendEmptyMessage(602);
    }

    /**
     * Emits the config block, which startTest writes first into a freshly cleared resultBuilder.
     * The counters are read after updateStats and so include this test; the limits are kilobytes,
     * for example 10,485,760 bytes give 10240.
     */
    private void appendConfig() {
        com.tm.message.Message2 result = new com.tm.message.Message2();
        com.tm.message.Message2 counter = new com.tm.message.Message2()
                .putInt("mobile", prefs.getDailySpeedTestCounterMobile())
                .putInt("wifi", prefs.getDailySpeedTestCounterWifi());
        com.tm.message.Message2 cfg = new com.tm.message.Message2()
                .putInt("v", config.getCfgVer())
                .putBoolean("dl", config.isFlagDl())
                .putBoolean("ul", config.isFlagUl())
                .putBoolean("pingIcmp", config.isFlagPing())
                .putBoolean("pingHttp", config.isFlagHttping())
                .putBoolean("website", config.isFlagWeb())
                .putBoolean("video", config.isFlagVideo())
                .putBoolean("queryFeedback", config.isFlagFeedback());

        com.tm.message.Message2 limits = new com.tm.message.Message2()
                .putLong("dlMaxkBytes", this.limits.getDownloadLimitBytes() / 1024L)
                .putLong("ulMaxkBytes", this.limits.getUploadLimitBytes() / 1024L);
        result.putMessage("SpeedTestConfig", new com.tm.message.Message2()
                .putInt("v", 2)
                .putInt("stType", config.getType().getCode())
                .putMessage("stCounter", counter)
                .putString("uid", testId)
                .putElement("targets", targets)
                .putMessage("cfg", cfg)
                .putMessage("limits", limits));

        resultBuilder.append(result.toString());
    }

    /**
     * The DNSRequest block opened here is closed by appendRequests when message 802 arrives.
     */
    private void startDnsTest() {
        String url = targets.getDnsTest().getTargetUrl();
        task = new DnsLookupTask(handler, requestLog, url, config.getDnsCnt(), config.getDnsLookup(), config.getDnsPort());
        worker = new Thread(task);
        startTime = SystemInfo.getNowMillis();
        logBuilder.setLength(0);
        logBuilder.append("DNSRequest{v{").append(1).append("}");
        logBuilder.append("url{").append(url).append("}");
        logBuilder.append("dt{").append(TimeUtils.formatTimeWithOffset(startTime)).append("}");
        appendStage(SignalSnapshotBuilder.EnvironmentPhase.PRE);
        worker.start();
    }

    /**
     * Resets the HTTP ping figures; the PingHTTP block opened here is closed by computeDelay on
     * message 312.
     */
    private void startPingHttp() {
        avgDelay = 0.0;
        minDelay = 0.0;
        maxDelay = 0.0;
        trimmedDelay = 0.0;
        resultCode = 0;
        responseCode = 0;
        activeCount = 0;
        Arrays.fill(samples, null);
        String target = targets.getHttpPingTest().getTargetUrl();
        task = new RepeatedHttpTask(handler, pingResults, target, config.getHttpPingCount(), config.getHttpPingTimeout());
        worker = new Thread(task);

        startTime = SystemInfo.getNowMillis();
        logBuilder.setLength(0);
        logBuilder.append("PingHTTP{v{").append(3).append("}");
        logBuilder.append("url{").append(target).append("}");
        logBuilder.append("dt{").append(TimeUtils.formatTimeWithOffset(startTime)).append("}");
        appendStage(SignalSnapshotBuilder.EnvironmentPhase.PRE);
        worker.start();
    }

    /**
     * On a failed precondition the reason code is posted as message 1002 and finishTest runs at
     * once, with no stage started.
     */
    private void beginTest() {
        targets.refresh();
        SpeedTestListener.SpeedTestNotStartReason error = SpeedTestPrecheck.checkPreconditions(targets.getDefaultTarget(), config);
        if (error == SpeedTestListener.SpeedTestNotStartReason.NONE) {
            startTest();
        } else {
            Message msg = handler.obtainMessage(1002, Integer.valueOf(error.getCode()));
            msg.sendToTarget();
            finishTest();
        }
    }

    /**
     * The timestamp is taken first because the history time, the test id and the daily counters
     * all derive from it. resetState must run before appendConfig, since it clears resultBuilder.
     */
    private void startTest() {
        testStartTime = SystemInfo.getNowMillis();
        history = getOrCreateHistory();
        history.setTimestamp(testStartTime);
        history.setAggregation(SpeedTestAveragingMode.fromCode(config.getTputMethod()));
        testId = IdGenerator.generateId(testStartTime);
        updateStats();
        PermissionFlags permissions = MonitorManager.getPermissionProvider();
        // Automatic runs track GPS only with permission, and otherwise drop any old tracker; they
        // also ask for a fresh cell update.
        if (config.getType() == TestTrigger.AUTOMATIC) {
            if (permissions.isLocationGps()) {
                if (locationTracker == null) {
                    locationTracker = new LocationTracker();
                }
                locationTracker.startProviderUpdates("gps");
            } else {
                if (locationTracker != null) {
                    locationTracker.stopUpdates();
                }
                locationTracker = null;
            }
            DeviceRuntime.getSignalProvider().requestCellUpdate();
        }
        if (permissions.getSpeedTestMode() != 0) {
            MonitorManager.getInstance().startLocationTracking(permissions.getSpeedTestMode());
        }
        resetState();
        appendConfig();
        // Message 0 reaches the listener through the default case.
        handler.sendEmptyMessage(0);
    }

    /**
     * Without a fix, latitude and longitude stay 0; without a history no request is made and an
     * empty result is posted instead.
     */
    private void requestLocation() {
        Location l = getLocation();
        if (history != null) {
            double lat = 0;
            double lon = 0;
            if (l != null) {
                lat = l.getLatitude();
                lon = l.getLongitude();
            }
            FeedbackRequest request = new FeedbackRequest();
            request.requestSpeedtest(this, lat, lon, 2000);
        } else {
            handler.obtainMessage(601, new JSONObject()).sendToTarget();
        }
    }

    /**
     * Ends the run: stores the record if enabled, then transmits the report. The position is
     * attached only when getAccurateLocation accepts its age.
     */
    private void finishTest() {
        unregisterListener();
        if (locationTracker != null)
            locationTracker.stopUpdates();
        if (history != null) {
            Location l = getAccurateLocation();
            if (l != null) {
                history.setLatitude(l.getLatitude());
                history.setLongitude(l.getLongitude());
            }
            MonitorManager.getInstance().stopLocationTracking();
            if (config.isFlagStoreToDb() && storeToDb) {
                NetworkSnapshot network = NetworkTechnologyCalculator.selectBest(cellInfoList);
                if (network != null)
                    history.setStats(network);
                history.setDownloadEnabled(config.isFlagDl());
                history.setUploadEnabled(config.isFlagUl());
                history.setHttpPingEnabled(config.isFlagHttping());
                history.setIcmpPingEnabled(config.isFlagPing());
                history.setWebsiteEnabled(config.isFlagWeb());
                history.setVideoEnabled(config.isFlagVideo());
                SpeedTestHistory.add(history);
            }
            TransmissionRequest request = new TransmissionRequest().setSpeedtestMode();
            if (config.getType() == TestTrigger.AUTOMATIC) {
                request.setType(TransmissionRequest.TransmissionType.AUTOSPEEDTEST);
            }
            // A non-cancelled run with any non-zero error, ping or HTTP code gets the legacy flag.
            if (!cancelled && (errorCode != 0 || responseCode != 0 || resultCode != 0)) {
                request.setLegacyFlag(true);
            }
            request.setData(buildReport());
            ServerHelper.startTransmission(request);
        }
        // Buffers and flags are cleared after the report is built, and a queued duplicate end
        // message 1 is dropped.
        logBuilder.setLength(0);
        resultBuilder.setLength(0);
        cancelled = false;
        errorCode = 0;
        activeCount = 0;
        Arrays.fill(samples, null);
        handler.removeMessages(1);
    }

    /**
     * Off WiFi, message 320 reaches the listener with no task started; on WiFi a PreDownloadTask
     * runs against the default target.
     */
    private void startInfoTaskDownload() {
        history = getOrCreateHistory();
        history.setTimestamp(testStartTime);
        if (!NetworkHelper.isWifiConnected()) {
            handler.obtainMessage(320, null).sendToTarget();
        } else {
            task = new PreDownloadTask(handler, targets.getDefaultTarget().getTargetUrl());
            worker = new Thread(task);
            worker.start();
        }
    }

    /**
     * Returns true when the website test is forced or every stored value reaches its threshold:
     * download 200, upload 100, download volume 153,600 and upload volume 76,800.
     */
    private boolean shouldRunWebsiteTest() {
        if (config.isFlagForcedWeb()) {
            return true;
        } else if (history == null) {
            return false;
        } else {
            return !(history.getDownloadSpeed() < 200) && !(history.getUploadSpeed() < 100) && !(history.getDownloadSize() < 150 * 1024) && !(history.getUploadSize() < 75 * 1024);
        }
    }

    /**
     * Repeats most of resetState but keeps resultBuilder, and clears the cancel flag. INIT and PRE
     * snapshots open the SpeedTestDL block; only PRE posts a signal level.
     */
    private void startDownloadTest() {
        cancelled = false;
        downloadResult = 0;
        uploadResult = 0;
        icmpAvgDelay = 0.0;
        icmpMinDelay = 0.0;
        icmpMaxDelay = 0.0;
        avgDelay = 0.0;
        minDelay = 0.0;
        maxDelay = 0.0;
        lastUrlTime = 0;
        networkType = NetworkType.UNKNOWN;
        clientB50 = -1;
        clientAvg = -1;
        clientUlB50 = -1;
        clientUlAvg = -1;
        activeCount = 0;
        errorCode = 0;
        feedback = new JSONObject();
        Arrays.fill(samples, null);
        logBuilder.setLength(0);
        logBuilder.append("SpeedTestDL{v{").append(4).append("}");
        logBuilder.append("tputcalc{").append(config.getTputMethod()).append("}");
        startTime = SystemInfo.getNowMillis();
        if (downloadTask == null) {
            downloadTask = new SpeedCollector(handler, config.getDlStreams(), SpeedTestAveragingMode.fromCode(config.getTputMethod()), true, config.getDlTimeoutMs());
        }
        appendStage(SignalSnapshotBuilder.EnvironmentPhase.INIT);
        appendStage(SignalSnapshotBuilder.EnvironmentPhase.PRE);
        downloadTask.startTest(targets.getDownlinkTest(), limits.getDownloadLimitBytes());
    }

    /**
     * Reads the collector's figures and closes the SpeedTestDL block. With a history, the speed
     * and its time are stored as the last downlink measurement that shouldRun consults.
     */
    private int collectDownloadResult() {
        SpeedCollector task = downloadTask;
        downloadResult = task.getSpeed();
        clientAvg = task.getOverallSpeed();
        clientB50 = task.getTrimmedSpeed40();
        clientB60 = task.getTrimmedSpeed30();
        int length = task.getTotalBytes();
        errorCode = task.getErrorCode();
        errorMessage = task.getErrorMessage();
        if (history != null) {
            history.setDownloadSpeed(downloadResult);
            history.setDownloadSize(length);
            prefs.setLastMeasuredDownlinkSpeed(downloadResult);
            prefs.setLastMeasuredDownlinkSpeedTs(history.getTimestamp());
            networkType = !NetworkHelper.isActiveNetworkMobile(false) ? NetworkType.WIFI : NetworkType.MOBILE;
            appendStage(SignalSnapshotBuilder.EnvironmentPhase.POST);
            logBuilder.append("maxDurationSec{").append(task.getDurationSeconds()).append("}");
            logBuilder.append("maxDataVolumeMB{").append(task.getDataLimitMb()).append("}");
            logBuilder.append("url{").append(task.getTargetName()).append("}");
            appendIrqs(logBuilder, task.getResults());
            logBuilder.append(task.toLogString());
            logBuilder.append("clientResultMain{").append(downloadResult).append("}");
            logBuilder.append("clientResultAvg{").append(clientAvg).append("}");
            logBuilder.append("clientResultB50{").append(clientB50).append("}");
            logBuilder.append("clientResultB60{").append(clientB60).append("}");
            task.writeResults(logBuilder);
            appendErrorCode();
        }

        logBuilder.append("}");
        resultBuilder.append(logBuilder.toString());
        boolean hasError = errorCode > 0;
        // Parsed as (error and exit-on-error) or cancelled, so a cancel ends the run even without
        // an error.
        if (hasError && config.isFlagExitOnError() || cancelled) {
            finish(hasError);
        }
        return downloadResult;
    }

    /**
     * Uses startMultiTest, unlike the download stage's startTest.
     */
    private void startUploadTest() {
        uploadResult = 0;
        activeCount = 0;
        Arrays.fill(samples, null);
        logBuilder.setLength(0);
        logBuilder.append("SpeedTestUL{v{").append(4).append("}");
        logBuilder.append("tputcalc{").append(config.getTputMethod()).append("}");
        startTime = SystemInfo.getNowMillis();
        if (uploadTask == null) {
            uploadTask = new SpeedCollector(handler, config.getUlStreams(), SpeedTestAveragingMode.fromCode(config.getTputMethod()), false, config.getUlTimeoutMs());
        }
        appendStage(SignalSnapshotBuilder.EnvironmentPhase.INIT);
        appendStage(SignalSnapshotBuilder.EnvironmentPhase.PRE);
        uploadTask.startMultiTest(targets.getUplinkTest(), limits.getUploadLimitBytes());
    }

    /**
     * Like collectDownloadResult, but the upload block has no duration or volume limit tags and
     * updates no stored speed.
     */
    private int collectUploadResult() {
        SpeedCollector task = uploadTask;
        uploadResult = task.getSpeed();
        clientUlAvg = task.getOverallSpeed();
        clientUlB50 = task.getTrimmedSpeed40();
        clientUlB60 = task.getTrimmedSpeed30();
        int size = task.getTotalBytes();
        errorCode = task.getErrorCode();
        errorMessage = task.getErrorMessage();
        if (history != null) {
            history.setUploadSpeed(uploadResult);
            history.setUploadSize(size);
            appendStage(SignalSnapshotBuilder.EnvironmentPhase.POST);
            logBuilder.append("url{").append(task.getTargetName()).append("}");
            appendIrqs(logBuilder, task.getResults());
            logBuilder.append(task.toLogString());
            logBuilder.append("clientResultMain{").append(uploadResult).append("}");
            logBuilder.append("clientResultAvg{").append(clientUlAvg).append("}");
            logBuilder.append("clientResultB50{").append(clientUlB50).append("}");
            logBuilder.append("clientResultB60{").append(clientUlB60).append("}");
            task.writeResults(logBuilder);
            appendErrorCode();
        }

        logBuilder.append("}");
        resultBuilder.append(logBuilder.toString());
        boolean hasError = errorCode > 0;
        if (hasError && config.isFlagExitOnError() || cancelled) {
            finish(hasError);
        }
        return uploadResult;
    }

    /**
     * For an autotest config, task info is appended to resultBuilder first; the report is then the
     * monitor header, the logger's entries and resultBuilder, in that order.
     */
    private String buildReport() {
        if (config instanceof com.tm.autotest.SpeedTestConfig) {
            TmMonitor monitor = MonitorManager.getCore();
            if (monitor != null) {
                monitor.getAutoTester().appendTaskInfo(resultBuilder);
            }
        }
        StringBuilder report = new StringBuilder(50000);
        TmMonitor core = MonitorManager.getCore();
        if (core != null) {
            core.appendHeader(report);
        }
        if (logger.hasEntries()) {
            com.tm.message.Message2 logMessage = new com.tm.message.Message2();
            logger.handleMessage(logMessage);
            report.append(logMessage.toString());
        }
        report.append(resultBuilder);
        return report.toString();
    }

    /**
     * Starts the URL ping; the PingICMP block and its cmd tag stay open until appendResponse runs
     * for message 304.
     */
    private void startPingIcmp() {
        logBuilder.setLength(0);
        icmpAvgDelay = 0.0;
        icmpMinDelay = 0.0;
        icmpMaxDelay = 0.0;
        icmpBest3of5Delay = 0.0;
        activeCount = 0;
        Arrays.fill(samples, null);
        String target = targets.getIcmpPingTest().getTargetUrl();
        task = new IcmpPingTask(handler, target, IcmpPingTask.PingType.ICMP_URL, config);
        worker = new Thread(task);
        startTime = SystemInfo.getNowMillis();
        logBuilder.setLength(0);
        logBuilder.append("PingICMP{v{").append(3).append("}");
        logBuilder.append("url{").append(target).append("}");
        logBuilder.append("cmd{").append("ping").append(" ").append(config.getPingIcmpParams()).append(" ").append(target).append("}");
        logBuilder.append("dt{").append(TimeUtils.formatTimeWithOffset(startTime)).append("}");
        appendStage(SignalSnapshotBuilder.EnvironmentPhase.PRE);
        worker.start();
    }

    /**
     * Runs only after the URL ping on WiFi; its result takes the non-URL branch of message 304.
     */
    private void startPingGateway() {
        String gateway = NetworkHelper.getGatewayAddress();
        task = new IcmpPingTask(handler, gateway, IcmpPingTask.PingType.ICMP_GATEWAY, config);
        worker = new Thread(task);
        startTime = SystemInfo.getNowMillis();
        logBuilder.setLength(0);
        logBuilder.append("PingGW{v{").append(3).append("}");
        logBuilder.append("url{").append(gateway).append("}");
        logBuilder.append("cmd{").append("ping").append(" ").append(config.getPingIcmpParams()).append(" ").append(gateway).append("}");
        logBuilder.append("dt{").append(TimeUtils.formatTimeWithOffset(startTime)).append("}");
        appendStage(SignalSnapshotBuilder.EnvironmentPhase.PRE);
        worker.start();
    }

    /**
     * Starts an IadStatusTask on the gateway when the SSID is known as EASYBOX, or is UNKNOWN with
     * isIadTae set. Returns true only when a thread was started, so the caller waits for its
     * result.
     */
    private boolean startFeedbackEasybox() {
        wifiInfo = DeviceRuntime.getWifiInfoProvider().getWifiState();
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSsid();
            wifiVendor = RouterVendorCache.getInstance().getRouterType(ssid);
            if (wifiVendor == RouterVendorCache.RouterType.UNKNOWN && config.isIadTae() || wifiVendor == RouterVendorCache.RouterType.EASYBOX) {
                String gate = NetworkHelper.getGatewayAddress();
                task = new IadStatusTask(handler, gate);
                worker = new Thread(task);
                worker.start();
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as startFeedbackEasybox, but for FRITZBOX routers, and queries UPnP link
     * properties.
     */
    private boolean startFeedbackFritzbox() {
        wifiInfo = DeviceRuntime.getWifiInfoProvider().getWifiState();
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSsid();
            wifiVendor = RouterVendorCache.getInstance().getRouterType(ssid);
            if (wifiVendor == RouterVendorCache.RouterType.UNKNOWN && config.isIadTae() || wifiVendor == RouterVendorCache.RouterType.FRITZBOX) {
                String gate = NetworkHelper.getGatewayAddress();
                task = new UpnpLinkPropertiesTask(handler, gate);
                worker = new Thread(task);
                worker.start();
                return true;
            }
        }
        return false;
    }

    private void startInfoTask() {
        task = new ServerConfigTask(handler);
        worker = new Thread(task);
        worker.start();
    }

    /**
     * Drops every pending handler message first so late messages from an earlier run cannot enter
     * this one; records the starting network snapshot.
     */
    private void resetState() {
        handler.removeCallbacksAndMessages(null);
        activeCount = 0;
        errorCode = 0;
        downloadResult = 0;
        uploadResult = 0;
        icmpAvgDelay = 0.0;
        icmpMinDelay = 0.0;
        icmpMaxDelay = 0.0;
        avgDelay = 0.0;
        minDelay = 0.0;
        maxDelay = 0.0;
        lastUrlTime = 0;
        networkType = NetworkType.UNKNOWN;
        clientB50 = -1;
        clientAvg = -1;
        clientUlB50 = -1;
        clientUlAvg = -1;
        activeCount = 0;
        errorCode = 0;
        feedback = new JSONObject();
        Arrays.fill(samples, null);
        resultBuilder.setLength(0);
        addCellInfo();
    }

    /**
     * Returns a clone of the monitor's speed test settings, or a default config when they are
     * missing or cloning fails; never null.
     */
    @NonNull
    public static SpeedTestConfig getSettingsCopy() {
        SpeedTestConfig copy = null;
        if (MonitorManager.getInstance() != null && MonitorManager.getConfig() != null && MonitorManager.getConfig().getSpeedTestSettings() != null) {
            try {
                copy = MonitorManager.getConfig().getSpeedTestSettings().clone();
            } catch (Exception e) {
                MonitorManager.reportException(e);
            }
        }

        if (copy == null) {
            copy = new SpeedTestConfig();
        }
        return copy;
    }

    /**
     * Handles each stage message, then forwards the code, possibly rewritten, with the progress
     * and Bundle to the listener. Some branches return early and skip the listener.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        // progress value passed to the listener
        int extra = 100;
        Bundle data = new Bundle();

        try {
            switch (what) {
                // End of test: finishTest runs, then phase 11 posts message 2.
                case 1:
                    finishTest();
                    runPhase(11);
                    extra = 0;
                    break;
                case 2:
                    // The cancel reason is added only when it differs from NONE.
                    if (cancelReason != SpeedTestListener.SpeedTestCancelReason.NONE)
                        data.putInt("CANCEL_REASON", cancelReason.getCode());
                    extra = 0;
                    break;
                case 24:
                    data.putInt("INSTANT_MEASURE", msg.arg1);
                    extra = 0;
                    break;
                case 98:
                    handleEasyboxResponse((String) msg.obj);
                    // Router stage finished; what becomes 304 so the listener sees the ping stage
                    // completion code.
                    if (responseCode > 0 && config.isFlagExitOnError() || cancelled)
                        finish(responseCode > 0);
                    else
                        handler.sendEmptyMessage(300);
                    what = 304;
                    break;
                case 99:
                    handleUpnpResponse((String) msg.obj);
                    // If the Easybox query starts, its reply continues the chain and the listener
                    // is not told about this message.
                    if (startFeedbackEasybox())
                        return false;
                    if (responseCode > 0 && config.isFlagExitOnError() || cancelled)
                        finish(responseCode > 0);
                    else
                        handler.sendEmptyMessage(300);
                    what = 304;
                    break;
                case 101:
                case 201: {
                    // The array holds progress, instant and average values, in that order.
                    int[] sp = (int[]) msg.obj;
                    extra = sp[0];
                    data.putLong("INSTANT_MEASURE", sp[1]);
                    data.putLong("AVERAGE_MEASURE", sp[2]);
                }
                break;
                case 102:
                case 103:
                    // Download finished; obj carries the instant value as an Integer.
                    data.putLong("AVERAGE_MEASURE", collectDownloadResult());
                    data.putLong("INSTANT_MEASURE", (Integer) msg.obj);
                    break;
                case 203:
                case 202: {
                    data.putLong("AVERAGE_MEASURE", collectUploadResult());
                    data.putLong("INSTANT_MEASURE", (Integer) msg.obj);
                }
                break;
                case 301: {
                    startPingIcmp();
                    extra = 0;
                }
                break;
                case 302:
                    // Starts a 500 ms tick of message 303 that reposts itself until message 304
                    // removes it.
                    handler.sendEmptyMessageDelayed(303, 500);
                    extra = 0;
                    break;
                case 303:
                    handler.sendEmptyMessageDelayed(303, 500);
                    extra = 0;
                    break;
                case 304: {
                    handler.removeMessages(303);
                    PingStats stats = (PingStats) msg.obj;
                    // A result for the ICMP target URL is the URL ping; any other URL, such as the
                    // gateway, is logged and followed by the Fritzbox, then the Easybox query.
                    if (targets.getIcmpPingTest().getTargetUrl().equals(stats.getUrl())) {
                        handleResult(stats);
                        if (NetworkHelper.isWifiConnected()) {
                            startPingGateway();
                            return false;
                        }
                    } else {
                        appendResponse(stats);
                        if (startFeedbackFritzbox() || startFeedbackEasybox())
                            return false;
                    }
                    // Reached when no further ping or router query was started; with exit-on-error
                    // a positive ping code ends the run, otherwise message 300 is posted.
                    if (responseCode > 0 && config.isFlagExitOnError() || cancelled)
                        finish(responseCode > 0);
                    else
                        handler.sendEmptyMessage(300);
                }
                break;
                case 311: {
                    int[] sp = (int[]) msg.obj;
                    extra = sp[0];
                    data.putLong("INSTANT_MEASURE", sp[1]);
                    data.putLong("AVERAGE_MEASURE", sp[2]);
                }
                break;
                case 312:
                    try {
                        // Exceptions are swallowed so the listener is still notified.
                        data.putLong("INSTANT_MEASURE", (long) computeDelay(pingResults));
                    } catch (Exception ignored) {
                    }
                    break;
                case 402: {
                    extra = 50;
                    SampleSeries series;
                    // The first timestamp creates a series of capacity 10 in slot 0. Stored
                    // timestamps return without notifying; once the series is full, the message
                    // reaches the listener with progress 50.
                    if (activeCount == 0) {
                        series = new SampleSeries(10);
                        this.samples[activeCount] = series;
                        ++activeCount;
                    } else {
                        series = this.samples[0];
                    }
                    if (series.getCount() >= 0 && series.getCount() < series.getTimestamps().length) {
                        series.getTimestamps()[series.getCount()] = (Long) msg.obj;
                        series.withCount(series.getCount() + 1);
                        return false;
                    }
                }
                break;
                case 403: {
                    // Only the first completion is processed; later ones return without notifying.
                    if (urlCount == 0) {
                        data.putLong("INSTANT_MEASURE", finishUrlTimes((Long) msg.obj));
                    } else {
                        return false;
                    }
                }
                break;
                case 501:
                case 502:
                case 503:
                case 505:
                case 506:
                case 507:
                case 509: {
                    // The error code is the message number itself.
                    errorCode = msg.what;
                    errorMessage = (String) msg.obj;
                    extra = 0;
                }
                break;
                case 600:
                    requestLocation();
                    extra = 0;
                    break;
                case 601:
                    handleFritzboxResponse((JSONObject) msg.obj);
                    extra = 0;
                    break;
                case 700:
                case 718:
                case 719:
                case 720:
                case 724: {
                    data.putLong("INSTANT_MEASURE", (Long) msg.obj);
                    extra = 0;
                }
                break;
                case 706: {
                    try {
                        Object obj = msg.obj;
                        // On any failure the video stage is finished through message 725.
                        runVideoRequest(obj != null ? (VideoItem) obj : null);
                    } catch (Exception e) {
                        MonitorManager.reportException(e);
                        handler.sendEmptyMessage(725);
                    }
                    extra = 0;
                }
                break;
                case 709:
                case 722:
                case 723:
                case 725:
                    finishVideo(what);
                    extra = 0;
                    break;
                case 716:
                case 717:
                case 721:
                    data.putLong("INSTANT_MEASURE", ((Integer) msg.obj).intValue());
                    extra = 0;
                    break;
                case 802:
                    try {
                        appendRequests(requestLog);
                    } catch (Exception ignored) {
                    }
                    extra = 0;
                    break;
                case 1000:
                    // Starts only when config.isStart(); phase 9 covers the opposite case.
                    if (config.isStart())
                        beginTest();
                    extra = 0;
                    break;
                case 1002:
                    data.putInt("skippedReason", (Integer) msg.obj);
                    extra = 0;
                    break;
                case 2001: {
                    if (targets != null && msg.getData() != null) {
                        targets.loadFromBundle(msg.getData());
                    }
                    extra = 0;
                }
                break;
                default:
                    extra = 0;
                    break;
            }
            // Re-reading under the lock that setListener and cancelListener take means a listener
            // removed while this waited is not called.
            EventListener current = listener;
            if (current != null) {
                synchronized (current) {
                    EventListener active = listener;
                    if (active != null)
                        active.onEvent(what, extra, data);
                }
            }
        } catch (Exception ex) {
            MonitorManager.reportException(ex);
        }
        return false;
    }

    void notifyMonitor(SignalSnapshotBuilder.EnvironmentPhase phase) {
        // True only for PRE or POST phases with a known signal.
        if (!(phase != SignalSnapshotBuilder.EnvironmentPhase.PRE && phase != SignalSnapshotBuilder.EnvironmentPhase.POST) && signalInfo != null && handler != null) {
            Message m = new Message();
            m.what = 24;
            m.arg1 = signalInfo.getLevel();
            handler.sendMessage(m);
        }
    }

    /**
     * Marks the run cancelled and stops the active work; no end message is posted here, since
     * stage completion sees the flag and calls finish.
     */
    public void stopTests() {
        cancelled = true;
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
            if (task != null) {
                task.cancel();
                task = null;
            }
            worker = null;
        }

        if (downloadTask != null) {
            downloadTask.stop();
        }

        if (uploadTask != null) {
            uploadTask.stop();
        }

        if (videoTest != null) {
            videoTest.cancel();
        }
    }

    public String getTargetUrl() {
        // Prefers the URL chosen at website start.
        return targetUrl != null && targetUrl.length() > 0 ? targetUrl : targets.getWebsiteTest().getTargetUrl();
    }

    public WebTestClient createProbe() {
        // The client posts to this runner's handler at the configured probe interval.
        return new WebTestClient(handler, config.getProbeInterval());
    }

    public int getDownloadResult() {
        return downloadResult;
    }

    public double getAvgDelay() {
        return avgDelay;
    }

    public double getTrimmedDelay() {
        return trimmedDelay;
    }

    public double getMinDelay() {
        return minDelay;
    }

    public QueryResult getWifiResult() {
        return wifiResult;
    }

    public Location getLocation() {
        Location location = MonitorManager.getLastLocation();
        if (locationTracker != null) {
            Location tracker = locationTracker.getLastLocation();
            // The tracker's fix replaces the monitor's only when LocationApi.isBetter says so.
            if (LocationApi.isBetter(tracker, location)) {
                location = tracker;
            }
        }

        return location;
    }

    public Location getAccurateLocation() {
        Location location = getLocation();
        // Positions with an age from LocationApi.getAge above 300 are rejected.
        if (location != null && LocationApi.getAge(location) <= 300) {
            return location;
        } else {
            return null;
        }
    }

    public int getMaxParallel() {
        return config.getMaxParallel();
    }

    public double getIcmpAvgDelay() {
        return icmpAvgDelay;
    }

    public double getIcmpBest3of5Delay() {
        return icmpBest3of5Delay;
    }

    public double getIcmpMinDelay() {
        return icmpMinDelay;
    }

    public void unregisterListener() {
        MonitorManager.getInstance().getObserverManager().removeSignalListener(this);
    }

    public long getStartTime() {
        return startTime;
    }

    public void cancelHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Starts the stage for a phase number, or recurses to the next one when it is disabled or
     * gated off. The chain is 2 download, 3 upload, 4 ICMP, 6 HTTP ping, 12 DNS, 5 website, 8
     * video, 10 feedback.
     */
    public void runPhase(int phase) {
        switch (phase) {
            case 0: {
                // Registers for events, then either fetches server config or posts message 1000
                // directly.
                eventRegistry.register(this);
                if (config.isRequestMapping())
                    startInfoTask();
                else
                    handler.sendEmptyMessage(1000);
                MonitorManager.getInstance().getObserverManager().addSignalListener(this);
            }
            break;
            case 1: {
                if (config.isFlagPing())
                    startInfoTaskDownload();
                else
                    runPhase(2);
            }
            break;
            case 2: {
                if (config.isFlagDl()) {
                    addCellInfo();
                    startDownloadTest();
                } else {
                    runPhase(3);
                }
            }
            break;
            case 3: {
                // Upload also requires shouldRun to pass with the auto upload threshold.
                if (config.isFlagUl() && shouldRun(config.getAutoUlEval())) {
                    addCellInfo();
                    startUploadTest();
                } else {
                    runPhase(4);
                }
            }
            break;
            case 4: {
                // Both ping stages use the same auto ping threshold.
                if (config.isFlagPing() && shouldRun(config.getAutoPingEval())) {
                    addCellInfo();
                    startPingIcmp();
                } else {
                    runPhase(6);
                }
            }
            break;
            case 5: {
                if (config.isFlagWeb() && shouldRun(config.getAutoWebEval())) {
                    addCellInfo();
                    startWebDownload();
                } else {
                    runPhase(8);
                }
            }
            break;
            case 6: {
                if (config.isFlagHttping() && shouldRun(config.getAutoPingEval())) {
                    addCellInfo();
                    startPingHttp();
                } else {
                    runPhase(12);
                }
            }
            break;
            case 8: {
                if (config.isFlagVideo() && shouldRun(config.getAutoVideoEval())) {
                    addCellInfo();
                    startVideoTest();
                } else {
                    runPhase(10);
                }
            }
            break;
            case 9: {
                if (!config.isStart())
                    beginTest();
            }
            break;
            case 10: {
                if (config.isFlagFeedback())
                    requestLocation();
                else if (handler != null) {
                    finish(false);
                }
            }
            break;
            case 11: {
                // Posts the final message 2 and stops receiving registry events.
                handler.sendEmptyMessage(2);
                eventRegistry.unregister(this);
            }
            break;
            case 12: {
                if (config.isFlagDnsRequest()) {
                    addCellInfo();
                    startDnsTest();
                } else {
                    runPhase(5);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Locks the old listener so that a delivery in progress finishes before the swap.
     */
    public void setListener(@NonNull EventListener listener) {
        EventListener current = this.listener;
        if (current == null) {
            this.listener = listener;
        } else {
            synchronized (current) {
                this.listener = listener;
            }
        }
    }

    /**
     * Ends the run with the given reason through message 1.
     */
    public void forwardState(SpeedTestListener.SpeedTestCancelReason reason) {
        postState(reason);
    }

    public int getLastUrlTime() {
        return lastUrlTime;
    }

    public int getUploadResult() {
        return uploadResult;
    }

    public void unregisterObserver() {
        MonitorManager.getInstance().getObserverManager().removeSignalListener(this);
    }

    public void cancelListener() {
        EventListener current = listener;
        // With no listener there is nothing to lock or clear.
        if (current == null) {
            return;
        }
        synchronized (current) {
            listener = null;
        }
    }

    public HistoryEntry getOrCreateHistory() {
        if (history == null) {
            // The creation time set here is overwritten with testStartTime in startTest.
            history = new HistoryEntry(SystemInfo.getNowMillis(), config.getType());
        }

        return history;
    }

    public long getTestStart() {
        return testStartTime;
    }

    /**
     * Ends the run normally, with reason NONE.
     */
    public void stop() {
        postState(SpeedTestListener.SpeedTestCancelReason.NONE);
    }

    /**
     * Each code is the key under which feedback entries hold the value for that network.
     */
    private enum NetworkType {
        MOBILE("m"),
        WIFI("w"),
        UNKNOWN("");

        final String code;

        NetworkType(String code) {
            this.code = code;
        }

    }
}
