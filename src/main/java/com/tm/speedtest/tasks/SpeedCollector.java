/*
 * Runs a multi-stream download or upload throughput test and turns the per-stream transfer records
 * into speed figures and a text report. Each SpeedTask gets its own SampleBuffer. A single monitor
 * thread drains an event queue that holds either progress percentages queued by updateLimits or a
 * stop sentinel. On each progress event it merges the buffers into one interval Sample, stores it
 * with a TrafficStats snapshot and posts running and overall speeds to the Handler. The run ends
 * after recordError has been called once per stream, when stop is called, or when an idle poll
 * finds a limit reached; done then collects connection logs, posts the final message and cancels
 * the streams.
 */
package com.tm.speedtest.tasks;

import android.net.TrafficStats;
import android.os.Handler;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.speedtest.utils.targets.DownlinkTarget;
import com.tm.speedtest.utils.targets.UplinkTarget;
import com.tm.util.Codec;
import com.tm.util.ErrorLogger;
import com.tm.util.GTable;
import com.tm.util.time.TimeUtils;
import com.ixvoza.netperform.speedtest.SpeedTestAveragingMode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Each SpeedTask receives this collector, its own SampleBuffer and the shared results list, while
 * the monitor thread alone builds Samples and posts Handler messages.
 */
public final class SpeedCollector {


    /**
     * Put on the queue by stop and by the final recordError; it cannot collide with progress
     * values, which lie between 1 and 100.
     */
    private static final Integer STOP_SIGNAL = -999;
    /**
     * The default is replaced by maxTasks in the constructor and sizes every per-stream array.
     */
    private int threadCount = 2;
    /**
     * timestamps, totalBytes and mobileBytes form a 150-slot history of elapsed-realtime stamps
     * and TrafficStats counters, filled up to sampleCount and read pairwise as differences by
     * writeResults.
     */
    private long[] timestamps;
    private long[] totalBytes;
    private long[] mobileBytes;
    /**
     * Interval samples in arrival order, filled up to bucketCount; slots past it stay null.
     */
    private Sample[] samples;
    private Sample[] aggregatedSamples;
    private final SampleBuffer[] buffers;
    private final Thread[] threads;
    private final SpeedTask[] tasks;
    /**
     * Synchronized because it is handed to every task and is also appended to by the monitor
     * thread when a limit stops the run.
     */
    private final List<TaskResult> results;

    private int sampleCount;
    /**
     * Upload only: the byte total consumed by the previous buildSample call, which is paired with
     * the next interval.
     */
    private int prevTotal;
    private int bucketCount;
    private int aggregatedCount;

    /**
     * Capacity 100: offers from updateLimits are dropped when it is full, while put of the
     * sentinel waits for space.
     */
    private final ArrayBlockingQueue<Integer> eventQueue;
    private int durationMs;
    private long firstSampleTime;
    private final Handler handler;
    /**
     * Wall-clock start, printed in the dt{} part of writeResults.
     */
    private long startTime;
    /**
     * Elapsed-realtime start, used by monitorLoop for the twice-duration cut-off.
     */
    private long startMillis;
    /**
     * Limit in bytes; getDataLimitMb shifts it right by 20, so 10485760 gives 10.
     */
    private long dataLimit;
    private boolean download;
    private final Message2 connLog = new Message2();

    /**
     * Set by startMonitor before the thread starts and cleared when monitorLoop exits, so a second
     * start while a monitor runs spawns no new one.
     */
    private boolean running;
    /**
     * Streams that have not yet called recordError; reset to threadCount for each run.
     */
    private int remainingTasks;
    /**
     * Highest percentage already queued; only a rise queues a new event, so each percent triggers
     * at most one sample.
     */
    private int maxProgress;
    /**
     * Speed over the last 15 samples; it is also the value sent with the final done message.
     */
    private int recentSpeed;
    /**
     * End of the last consumed interval; the next sample needs an entry ending at least 100 ms
     * after it.
     */
    private long baseTime;
    private int[] errorCodes;
    private String[] errorMessages;
    private String targetName;
    private final TestLimits limits = new TestLimits();
    private String logTag;
    private SpeedTestAveragingMode testConfig;

    /**
     * Orders Samples by speed, highest first, with nulls last (see compareSamples).
     */
    private final Comparator<Sample> sortByBytes = (x, y) -> compareSamples(x, y);

    /**
     * maxTasks fixes the stream count for the life of the object; the 150-slot arrays cap the
     * samples and counter snapshots one run keeps, and the bounds checks in onSample and
     * recordSample drop any beyond that.
     */
    public SpeedCollector(Handler handler, int maxTasks, SpeedTestAveragingMode filtering, boolean isDownload, int maxDurationMs) {
        this.handler = handler;
        this.testConfig = filtering;
        this.threadCount = maxTasks;
        download = isDownload;
        logTag = download ? "RO.STCollectorDL" : "RO.STCollectorUL";
        buffers = new SampleBuffer[threadCount];
        tasks = new SpeedTask[threadCount];
        threads = new Thread[threadCount];
        errorCodes = new int[threadCount];
        errorMessages = new String[threadCount];
        totalBytes = new long[150];
        mobileBytes = new long[150];
        timestamps = new long[150];
        samples = new Sample[150];
        aggregatedSamples = new Sample[150];
        // Filled now because aggregateSamples calls set on existing entries and never creates
        // them.
        for (int i = 0; i < aggregatedSamples.length; i++) {
            aggregatedSamples[i] = new Sample();
        }
        eventQueue = new ArrayBlockingQueue<>(100);
        results = Collections.synchronizedList(new ArrayList<>(threadCount));

        durationMs = maxDurationMs;

    }

    /**
     * Logs are gathered before cleanUp2 because cleanUp2 nulls the tasks, after which getConnLog
     * returns empty messages. The message type is 103 or 203 when a positive error code was
     * recorded, else 102 or 202, and it carries recentSpeed.
     */
    private void done() {
        ErrorLogger.verbose(logTag, "done()");
        sendLogs();
        int msgType = (getErrorCode() > 0)
                ? (download ? 103 : 203)
                : (download ? 102 : 202);

        handler.obtainMessage(msgType, recentSpeed).sendToTarget();

        cleanUp2();
    }


    /**
     * Span in ms from the earliest buffer start to the latest buffer end; 0 while no stream has
     * data.
     */
    private int getElapsedTime() {
        return (int) (getLastTime() - getFirstTime());
    }

    /**
     * Buffers without samples have lastTime 0 and are skipped; returns 0 when none has data.
     */
    private long getLastTime() {
        long maxEnd = 0;
        for (int i = 0; i < threadCount; i++) {
            long end = buffers[i].lastTime;
            if (end <= 0) continue;
            if (maxEnd == 0 || end > maxEnd) maxEnd = end;
        }
        return maxEnd;
    }

    /**
     * Each buffer proposes its first unread end at least 100 ms past baseTime; the latest proposal
     * becomes the cut, and every unread entry ending by the cut is consumed. Example: baseTime
     * 1000, ends 1050,1120 in one stream and 1090,1150 in another give proposals 1120 and 1150,
     * cut 1150, all four entries consumed, dt 150. Returns null when no stream has such an entry
     * yet.
     */
    private Sample buildSample() {
        if (baseTime == 0) {
            baseTime = getFirstTime();
        }
        long targetTime = 0;
        int totalBytes = 0;
        for (int i = 0; i < threadCount; i++) {
            long time = findTimestamp(buffers[i], baseTime, 100);
            // The first proposal is taken even if it is 0, but any larger one replaces it, so the
            // loop ends with the maximum.
            if (targetTime == 0) {
                targetTime = time;
            }
            if (time > targetTime) {
                targetTime = time;
            }
        }

        if (targetTime <= 0) return null;

        for (int i = 0; i < threadCount; i++) {
            SampleBuffer buffer = buffers[i];
            int endIdx = buffer.count;
            // readIndex only advances, so each entry is counted in exactly one sample.
            while (buffer.readIndex < endIdx && buffer.ends[buffer.readIndex] <= targetTime) {
                totalBytes += buffer.bytes[buffer.readIndex++];
            }
        }

        int dt = (int) (targetTime - baseTime);
        Sample c = new Sample();

        // set stores its first argument in bytes and its second in time, so bytes holds the
        // interval length in ms and time holds the byte count, matching the Delay ms and BUF bytes
        // columns in writeResults.
        if (download) {
            c.set(dt, totalBytes);
        } else {
            c.set(dt, prevTotal);
            prevTotal = totalBytes;
        }


        if (dt > 0) {
            baseTime = targetTime;
        }

        return c;
    }

    /**
     * Runs on its own thread until running drops or the thread is interrupted. The 1 s poll
     * timeout acts as a watchdog: it refreshes the limits, which may queue a progress event for
     * the next turn, and ends the run once a limit is hit or the wall time exceeds twice
     * durationMs. Any exception inside a turn is swallowed and the loop carries on.
     */
    private void monitorLoop() {
        Thread thread = Thread.currentThread();
        while (running && !thread.isInterrupted()) {
            try {
                Integer val = eventQueue.poll(1000, TimeUnit.MILLISECONDS);

                if (val == null) {
                    int elapsed = (int) (SystemInfo.getElapsedRealtime() - startMillis);
                    updateLimits();
                    // With durationMs 10000 the wall-clock cut-off falls 20000 ms after
                    // startMillis, even when the streams have produced no data.
                    if (limits.isLimitReached() || elapsed > durationMs * 2) {
                        results.add(buildResult(elapsed, limits));
                        done();
                        break;
                    }
                }

                // A null value from the timeout path matches neither branch and just loops.
                if (STOP_SIGNAL.equals(val)) {
                    done();
                    break;
                } else {
                    if (val != null) {
                        // Any other value is a progress percentage queued by updateLimits.
                        onSample(val);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        running = false;
    }

    /**
     * Gives every stream a fresh 2048-entry buffer, which is why the start methods call it before
     * building the tasks that receive those buffers.
     */
    private void resetState() {
        for (int i = 0; i < threadCount; i++) {
            buffers[i] = new SampleBuffer(2048);
        }

        Arrays.fill(timestamps, 0L);
        Arrays.fill(totalBytes, 0L);
        Arrays.fill(mobileBytes, 0L);
        Arrays.fill(samples, null);
        Arrays.fill(errorCodes, 0);
        Arrays.fill(errorMessages, null);

        sampleCount = 0;
        bucketCount = 0;
        prevTotal = 0;
        remainingTasks = threadCount;
        maxProgress = 0;
        baseTime = 0;
        firstSampleTime = 0;
        // Drops any sentinel or progress value left from a previous run so the new monitor does
        // not stop at once.
        eventQueue.clear();
    }

    /**
     * running is set before start so the first check in monitorLoop passes.
     */
    private void startMonitor() {
        if (!running) {
            Thread thread = new Thread(this::monitorLoop);
            running = true;
            thread.start();
        }
    }

    /**
     * Trims only once there are at least 10 aggregates; with fewer it falls back to the plain
     * average over all samples, with minExceptionSkip as the divisor floor. The total passed on is
     * the summed interval length of all samples, and sorting works on a copy.
     */
    private int computeSpeed(double low, double high, int minExceptionSkip) {
        int total = aggregateSamples();
        if (aggregatedCount < 10) {
            return averageSpeed(samples, 0, bucketCount, minExceptionSkip);
        }
        Sample[] copy = new Sample[aggregatedCount];
        System.arraycopy(aggregatedSamples, 0, copy, 0, aggregatedCount);
        Arrays.sort(copy, sortByBytes);

        return trimmedAverage(copy, total, low, high);
    }

    /**
     * low 0.1 and high 0.4: skips the fastest tenth of the time and averages the next half.
     */
    private int trimmedSpeed40(int minException) {
        return computeSpeed(0.1, 0.4, minException);
    }

    /**
     * low 0.1 and high 0.3: skips the fastest tenth of the time and averages the next six tenths.
     */
    private int trimmedSpeed30(int minException) {
        return computeSpeed(0.1, 0.3, minException);
    }


    /**
     * Example: durationMs 10000 and dataLimit 10485760 with 2500 ms and 5242880 bytes give 25 and
     * 50, so 50. A dataLimit of 0 turns any positive byte count into infinity, which the int cast
     * and cap reduce to 100.
     */
    private int getProgress(int timeMs, int bytes) {
        int timePct = (int) (timeMs * 100d / durationMs);
        int dataPct = (int) (bytes * 100d / dataLimit);

        return Math.min(100, Math.min(100, Math.max(timePct, dataPct)));
    }

    /**
     * Descending by speed, so the fastest sample sorts first; a null sorts after any non-null.
     */
    private static int compareSamples(Sample a, Sample b) {
        if (a != null && b != null) {
            if (b.speed == a.speed) {
                return 0;
            } else {
                return a.speed > b.speed ? -1 : 1;
            }
        } else if (a == null && b == null) {
            return 0;
        } else {
            return a == null ? 1 : -1;
        }
    }

    /**
     * Expects samples sorted fastest first and totalBytes equal to the sum of their bytes fields
     * (interval ms). It skips samples until their summed ms reach low of the total, the crossing
     * one included, then sums ms and byte counts until the ms reach 1 - low - high of the total,
     * and returns bytes*8/ms. Example: total 2000 in aggregates of 250 with low 0.1 and high 0.4
     * gives thresholds 200 and 1000, so the first aggregate is skipped and the next four are
     * averaged.
     */
    private static int trimmedAverage(Sample[] samples, int totalBytes, double low, double high) {
        double total = (float) totalBytes;
        int lowThresh = (int) (low * total);
        int highThresh = (int) ((1.0 - low - high) * total);
        // With lowThresh 0 nothing is skipped.
        boolean ignoring = lowThresh > 0;

        int accumulated = 0;
        int weightedSum = 0;
        int timeSum = 0;

        for (Sample s : samples) {
            if (ignoring) {
                weightedSum += s.bytes;
                if (weightedSum >= lowThresh) {
                    ignoring = false;
                }
            } else {
                accumulated += s.bytes;
                timeSum += s.time;
                if (accumulated >= highThresh) {
                    break;
                }
            }
        }

        return accumulated > 0 ? (int) (timeSum * 8d / accumulated) : 0;
    }

    /**
     * Both bounds are inclusive after clamping. Callers pass bucketCount as the end, whose slot is
     * null and skipped, so getOverallSpeed covers all samples and the window from bucketCount - 15
     * covers the last 15. Example: bucketCount 20 reads slots 5 to 19 plus the empty slot 20.
     */
    private static int averageSpeed(Sample[] buckets, int startIndex, int endIndex, int minException) {
        startIndex = Math.max(0, startIndex);
        endIndex = Math.min(buckets.length - 1, endIndex);

        int totalBytes = 0;
        int totalTime = 0;

        for (int i = startIndex; i <= endIndex; i++) {
            Sample sample = buckets[i];
            if (sample != null) {
                totalBytes += sample.bytes;
                totalTime += sample.time;
            }
        }

        // minException is the lower bound of the divisor
        int denom = Math.max(totalBytes, minException);

        // Example: upload passes 750, so 300 ms of samples still divides by 750; with no samples
        // and a floor of 0 or -1 the result is 0.
        return denom > 0 ? (int) (totalTime * 8d / denom) : 0;
    }

    /**
     * The result is cached only once some buffer has started; until then each call rescans and
     * returns 0.
     */
    private long getFirstTime() {
        long time = firstSampleTime;
        if (time > 0) return time;
        for (int i = 0; i < threadCount; i++) {
            long start = buffers[i].firstTime;
            if (start <= 0) continue;
            time = (time == 0) ? start : Math.min(time, start);
        }
        firstSampleTime = time;
        return firstSampleTime;
    }

    /**
     * Scans from the read position without moving it and returns the first end at least minDiffMs
     * after start, or 0 if there is none.
     */
    private static long findTimestamp(SampleBuffer buffer, long start, int minDiffMs) {
        int i = buffer.readIndex;
        int endIdx = buffer.count;

        while (i < endIdx) {
            if ((int) (buffer.ends[i] - start) < minDiffMs) {
                i++;
            } else {
                return buffer.ends[i];
            }
        }
        return 0;
    }

    /**
     * Tasks of other types, and slots already nulled by cleanUp2, yield an empty message.
     */
    @NonNull
    private Message2 getConnLog(@NonNull SpeedTask task) {
        if (task instanceof MultiDownloadTask) {
            return ((MultiDownloadTask) task).getStatsMessage();
        } else if (task instanceof MultiUploadTask) {
            return ((MultiUploadTask) task).getStatsMessage();
        }

        return new Message2();
    }


    /**
     * The data limit is checked first, so when both limits are reached the result says
     * DATA_LIMIT_REACHED. If neither is, the stop came from the twice-duration cut-off and is
     * still reported as a duration limit, with the wall time and 2 × durationMs.
     */
    @NonNull
    private TaskResult buildResult(int time, TestLimits status) {
        TaskResult result = status.isDataLimitReached()
                ? new TaskResult(TaskResult.ResultReason.DATA_LIMIT_REACHED).setExtras(status.bytesTransferred, status.dataLimit) :
                (status.isDurationLimitReached()
                        ? new TaskResult(TaskResult.ResultReason.DURATION_LIMIT_REACHED).setExtras(status.elapsedMs, status.durationLimit)
                        : new TaskResult(TaskResult.ResultReason.DURATION_LIMIT_REACHED).setExtras(time, durationMs * 2));
        return result;
    }

    /**
     * Writes the stream count, elapsed time and total bytes, then one group of first, last, count,
     * timeSum and bytesSum per stream, e.g. mul{2#3000#5000000|a#b#c#d#e|a#b#c#d#e}.
     */
    private void appendStatus(StringBuilder sb) {
        sb.append("mul{");
        sb.append(threadCount);
        sb.append("#");
        sb.append(getElapsedTime());
        sb.append("#");
        sb.append(getTotalBytes());

        for (int i = 0; i < threadCount; i++) {
            sb.append("|");
            sb.append(buffers[i].firstTime);
            sb.append("#");
            sb.append(buffers[i].lastTime);
            sb.append("#");
            sb.append(buffers[i].count);
            sb.append("#");
            sb.append(buffers[i].timeSum);
            sb.append("#");
            sb.append(buffers[i].bytesSum);
        }
        sb.append("}");
    }

    /**
     * Modes other than the two trimmed ones use getOverallSpeed, which ignores minException.
     */
    private int selectSpeed(int minException) {
        switch (testConfig) {
            case SKIP_BEST10_WORST40:
                return trimmedSpeed40(minException);
            case SKIP_BEST10_WORST30:
                return trimmedSpeed30(minException);
            default:
                return getOverallSpeed();
        }
    }


    /**
     * Each task's stats message is tagged with its stream index and put under the key log of
     * connLog, which toLogString later wraps.
     */
    private void sendLogs() {
        if (tasks != null && tasks.length > 0) {
            for (int i = 0; i < tasks.length; i++) {
                Message2 msg = getConnLog(tasks[i]);
                msg.putInt("stream", i);
                connLog.putMessage("log", msg);
            }
        }
    }

    /**
     * Called from done on the monitor thread; it cancels and interrupts every stream and nulls the
     * slots, so later reads of tasks find none.
     */
    private void cleanUp2() {
        ErrorLogger.verbose(logTag, "cleanUp()");

        for (int i = 0; i < threadCount; i++) {
            if (tasks[i] != null) {
                ErrorLogger.verbose(logTag, "interrupt task " + i);
                tasks[i].cancel();
                tasks[i] = null;
            }

            if (threads[i] != null) {
                try {
                    ErrorLogger.verbose(logTag, "interrupt thread " + i);
                    threads[i].interrupt();
                    threads[i] = null;
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The argument is the progress percentage taken from the queue; it is sent unchanged as the
     * first element of the 101 or 201 message, followed by the last-15-sample speed and the speed
     * for the configured averaging mode. Nothing is recorded or sent when buildSample has no
     * interval ready.
     */
    private void onSample(int elapsed) {
        Sample sample = buildSample();

        if (sample == null) return;

        // Each sample also snapshots the device-wide TrafficStats counters (receive for download,
        // transmit for upload); once 150 entries exist further snapshots are dropped.
        if (sampleCount >= 0 && sampleCount < timestamps.length) {
            timestamps[sampleCount] = SystemInfo.getElapsedRealtime();

            if (download) {
                totalBytes[sampleCount] = TrafficStats.getTotalRxBytes();
                mobileBytes[sampleCount] = TrafficStats.getMobileRxBytes();
            } else {
                totalBytes[sampleCount] = TrafficStats.getTotalTxBytes();
                mobileBytes[sampleCount] = TrafficStats.getMobileTxBytes();
            }

            sampleCount++;
        }

        if (bucketCount >= 0 && bucketCount < samples.length) {
            samples[bucketCount] = sample;
            bucketCount++;
        }

        // Upload floors the recent-speed divisor at 750 ms; download uses no floor.
        int minException = download ? 0 : 750;

        recentSpeed = averageSpeed(samples, bucketCount - 15, bucketCount, minException);

        int testSpeed = selectSpeed(minException);

        int[] arr = new int[]{elapsed, recentSpeed, testSpeed};

        int msgType = download ? 101 : 201;
        handler.obtainMessage(msgType, arr).sendToTarget();
    }

    /**
     * Merges consecutive samples into aggregates whose bytes field (interval ms) reaches 200 with
     * a positive byte count; the last sample always closes an aggregate, however small. Example:
     * lengths 120, 110, 150 give aggregates of 230 and 150. Returns the summed interval length of
     * all samples, which trimmedAverage uses as its total.
     */
    private int aggregateSamples() {
        aggregatedCount = 0;
        int totalBytes = 0;
        int localBytes = 0;
        int localTime = 0;

        for (int i = 0; i < bucketCount; i++) {
            Sample sample = samples[i];
            totalBytes += sample.bytes;
            localBytes += sample.bytes;
            localTime += sample.time;

            boolean threshold = (localBytes >= 200 && localTime > 0);
            boolean isLast = (i == bucketCount - 1);

            if (threshold || isLast) {
                // Keeps the same field layout as buildSample: ms into bytes, byte count into time.
                aggregatedSamples[aggregatedCount].set(localBytes, localTime);
                aggregatedCount++;
                localBytes = 0;
                localTime = 0;
            }
        }
        return totalBytes;
    }

    /**
     * Returns the value in the last slot, or 0 when it is not positive. Because recordError writes
     * its first positive code into every empty slot, that slot holds the first error of the run.
     */
    public int getErrorCode() {
        int result = 0;
        for (int x : errorCodes) {
            result = (x > 0) ? x : 0;
        }

        return result;
    }

    /**
     * Returns the last non-null message, or an empty string; as with the codes, the first error
     * fills every slot.
     */
    public String getErrorMessage() {
        String err = null;
        for (String cur : errorMessages) {
            if (cur != null) {
                err = cur;
            }
        }

        return err == null ? "" : err;
    }

    public String toLogString() {
        return new Message2().putMessage("connLogs", connLog).toString();
    }

    public List<TaskResult> getResults() {
        return results;
    }

    public int getDataLimitMb() {
        return (int) (dataLimit >> 20);
    }

    public int getDurationSeconds() {
        return durationMs / 1000;
    }

    /**
     * A floor of -1 leaves the fallback divisor unbounded below, so a run without samples gives 0.
     */
    public int getTrimmedSpeed40() {
        return trimmedSpeed40(-1);
    }

    public int getTrimmedSpeed30() {
        return trimmedSpeed30(-1);
    }

    public int getOverallSpeed() {
        return averageSpeed(samples, 0, bucketCount, -1);
    }

    public int getSpeed() {
        return selectSpeed(-1);
    }

    public String getTargetName() {
        return targetName;
    }

    /**
     * Refreshing the limits can also queue a progress event and so trigger a sample on the monitor
     * thread.
     */
    boolean isLimitReached() {
        updateLimits();
        return limits.isLimitReached();
    }

    public int getTotalBytes() {
        int total = 0;
        for (int i = 0; i < threadCount; i++) {
            total += buffers[i].bytesSum;
        }

        return total;
    }

    /**
     * Elapsed time here comes from buffer timestamps, not the wall clock. A percentage is queued
     * only when it exceeds every earlier one, so events arrive in rising order and a full queue
     * drops one silently.
     */
    void updateLimits() {
        limits.dataLimit = dataLimit;
        limits.durationLimit = durationMs;

        int elapsed = getElapsedTime();
        int bytes = getTotalBytes();
        int pct = getProgress(elapsed, bytes);

        if (pct > maxProgress) {
            maxProgress = pct;
            try {
                eventQueue.offer(pct);
            } catch (Exception ignored) {
            }
        }

        limits.bytesTransferred = bytes;
        limits.elapsedMs = elapsed;
    }

    /**
     * Writes slot idx only while its byte counter is still 0, so the first write to a slot wins,
     * and raises sampleCount to cover idx; indexes outside 0 to 149 are ignored.
     */
    void recordTimestamps(int idx, long timestamp, long txdelta, long mobile) {
        if (idx >= 0 && idx < totalBytes.length) {
            if (totalBytes[idx] == 0) {
                timestamps[idx] = timestamp;
                totalBytes[idx] = txdelta;
                mobileBytes[idx] = mobile;
                sampleCount = Math.max(sampleCount, idx + 1);
            }
        }
    }

    /**
     * Every call, with or without an error, counts one stream as finished, and the call that
     * brings remainingTasks to zero queues the sentinel. A positive code and its message go into
     * every slot still 0, so the first error fills all slots and later ones change nothing.
     */
    void recordError(int code, String message) {
        if (code > 0) {
            for (int i = 0; i < threadCount; i++) {
                if (errorCodes[i] == 0) {
                    errorCodes[i] = code;
                    errorMessages[i] = message;
                }
            }
        }

        boolean last;
        // The lock makes decrement and test one step, so concurrent calls cannot read the same
        // count.
        synchronized (this) {
            last = --remainingTasks <= 0;
        }
        if (last) {
            try {
                eventQueue.put(STOP_SIGNAL);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Appends at sampleCount, the index onSample also uses, up to 150 entries.
     */
    void recordSample(long timestamp, long tx, long mobile) {
        if (sampleCount >= 0 && sampleCount < timestamps.length) {
            timestamps[sampleCount] = timestamp;
            totalBytes[sampleCount] = tx;
            mobileBytes[sampleCount] = mobile;
            sampleCount++;
        }
    }

    /**
     * resetState must run before the tasks are built because it creates the buffers they receive;
     * all streams share one download URL, and every thread is created before any starts.
     */
    public void startTest(DownlinkTarget target, long dataLimit) {
        startTime = SystemInfo.getNowMillis();
        startMillis = SystemInfo.getElapsedRealtime();

        targetName = target.buildFullDownlinkUrl();

        resetState();
        startMonitor();
        this.dataLimit = dataLimit;

        for (int i = 0; i < threadCount; i++) {
            tasks[i] = new MultiDownloadTask(this, buffers[i], targetName, results);
            threads[i] = new Thread(tasks[i]);
        }

        for (int i = 0; i < threadCount; i++) {
            threads[i].start();
        }
    }

    /**
     * Same sequence for upload, except that each stream gets its own URL from buildTestUrl(i)
     * while targetName records the test file URL.
     */
    public void startMultiTest(UplinkTarget target, long dataLimit) {
        startTime = SystemInfo.getNowMillis();
        startMillis = SystemInfo.getElapsedRealtime();

        resetState();
        startMonitor();
        this.dataLimit = dataLimit;

        targetName = target.getTestFileUrl();

        for (int i = 0; i < threadCount; i++) {
            tasks[i] = new MultiUploadTask(this, buffers[i], target.buildTestUrl(i), results);
            threads[i] = new Thread(tasks[i]);
        }

        for (int i = 0; i < threadCount; i++) {
            threads[i].start();
        }
    }

    /**
     * The monitor then finishes through done as on a normal end; put waits if the queue is full.
     */
    public void stop() {
        try {
            eventQueue.put(STOP_SIGNAL);
        } catch (Exception ignored) {
        }
    }

    /**
     * Appends the status, a dt{} start time and a table whose columns each get one row per entry
     * written: four leading rows from history slots 0 to 4, one row per sample, and for upload two
     * trailing rows, which is what capacity counts with tableId 0 or 2.
     */
    public void writeResults(StringBuilder sb) {
        appendStatus(sb);
        // Constant written into every row of the BUF requested column: 131072 for download, 1024
        // for upload.
        int timeout = download ? 128 * 1024 : 1024;
        String tableName = download ? "TableDL" : "TableUL";
        int tableId = download ? 0 : 2;

        DataOutputStream delayOut = null;
        DataOutputStream bufOut = null;
        DataOutputStream apiOut = null;
        DataOutputStream apiMobileOut = null;
        DataOutputStream requestedOut = null;
        ByteArrayOutputStream delayBytes = null;
        ByteArrayOutputStream bufBytes = null;
        ByteArrayOutputStream apiBytes = null;
        ByteArrayOutputStream apiMobileBytes = null;
        ByteArrayOutputStream requestedBytes = null;

        try {
            int capacity = bucketCount + 4 + tableId;
            // Four bytes per row for the i32 columns; the ui16 Delay column gets two per row.
            int initialSize = capacity * 4;
            sb.append("dt{");
            sb.append(TimeUtils.formatTimeWithOffset(startTime));
            sb.append("}");
            delayBytes = new ByteArrayOutputStream(capacity * 2);
            bufBytes = new ByteArrayOutputStream(initialSize);
            apiBytes = new ByteArrayOutputStream(initialSize);
            apiMobileBytes = new ByteArrayOutputStream(initialSize);
            requestedBytes = new ByteArrayOutputStream(initialSize);

            delayOut = new DataOutputStream(delayBytes);
            bufOut = new DataOutputStream(bufBytes);
            apiOut = new DataOutputStream(apiBytes);
            apiMobileOut = new DataOutputStream(apiMobileBytes);
            requestedOut = new DataOutputStream(requestedBytes);

            // Leading rows: Delay gets the gap between history stamps, API and APIMobile the
            // counter differences, and BUF 0; slots never written hold 0.
            for (int i = 1; i < 5; i++) {
                long delta = timestamps[i] - timestamps[i - 1];
                int bufVal = (int) (totalBytes[i] - totalBytes[i - 1]);
                int netVal = (int) (mobileBytes[i] - mobileBytes[i - 1]);
                // writeShort keeps only the low 16 bits of its argument.
                delayOut.writeShort((int) delta);
                bufOut.writeInt(0);
                apiOut.writeInt(bufVal);
                apiMobileOut.writeInt(netVal);
                requestedOut.writeInt(timeout);
            }

            // Per sample the bytes field (interval ms) goes to Delay and time (byte count) to BUF;
            // the counter differences come from history slot i + 5, since slots 0 to 4 fed the
            // leading rows, and are 0 past sampleCount.
            for (int i = 0; i < bucketCount; i++) {
                Sample s = samples[i];
                delayOut.writeShort(s.bytes);
                bufOut.writeInt(s.time);

                int idx = i + 5;
                int bytesDelta = 0;
                int mobileDelta = 0;
                if (idx > 0 && idx < sampleCount) {
                    bytesDelta = (int) (totalBytes[idx] - totalBytes[idx - 1]);
                    mobileDelta = (int) (mobileBytes[idx] - mobileBytes[idx - 1]);
                }
                apiOut.writeInt(bytesDelta);
                apiMobileOut.writeInt(mobileDelta);
                requestedOut.writeInt(timeout);

            }

            // Upload adds the last two history entries when they lie beyond bucketCount, with API
            // set to -1 and -2; otherwise it adds rows of zeros with -1 and -2 in API and
            // APIMobile.
            if (!download) {
                int statusIdx = sampleCount - 2;
                if (statusIdx > bucketCount && statusIdx > 0) {
                    delayOut.writeShort((int) (timestamps[statusIdx] - timestamps[statusIdx - 1]));
                    bufOut.writeInt((int) (totalBytes[statusIdx] - totalBytes[statusIdx - 1]));
                    apiOut.writeInt(-1);
                    apiMobileOut.writeInt((int) (mobileBytes[statusIdx] - mobileBytes[statusIdx - 1]));
                    requestedOut.writeInt(timeout);
                } else {
                    delayOut.writeShort(0);
                    bufOut.writeInt(0);
                    apiOut.writeInt(-1);
                    apiMobileOut.writeInt(-1);
                    requestedOut.writeInt(timeout);
                }

                statusIdx = sampleCount - 1;
                if (statusIdx > bucketCount && statusIdx > 0) {
                    delayOut.writeShort((int) (timestamps[statusIdx] - timestamps[statusIdx - 1]));
                    bufOut.writeInt((int) (totalBytes[statusIdx] - totalBytes[statusIdx - 1]));
                    apiOut.writeInt(-2);
                    apiMobileOut.writeInt((int) (mobileBytes[statusIdx] - mobileBytes[statusIdx - 1]));
                    requestedOut.writeInt(timeout);
                } else {
                    delayOut.writeShort(0);
                    bufOut.writeInt(0);
                    apiOut.writeInt(-2);
                    apiMobileOut.writeInt(-2);
                    requestedOut.writeInt(timeout);
                }
            }

            delayOut.flush();
            bufOut.flush();
            apiOut.flush();
            apiMobileOut.flush();
            requestedOut.flush();

            GTable table = new GTable(tableName, bucketCount, 4, tableId);
            // Each column is the Base64 of its stream without line breaks, added in this order.
            table.addColumn("Delay", "ms", "ui16", Base64.encodeToString(delayBytes.toByteArray(), Base64.NO_WRAP));
            table.addColumn("BUF", "bytes", "i32", Base64.encodeToString(bufBytes.toByteArray(), Base64.NO_WRAP));
            table.addColumn("API", "bytes", "i32", Base64.encodeToString(apiBytes.toByteArray(), Base64.NO_WRAP));
            table.addColumn("BUF requested", "bytes", "i32", Base64.encodeToString(requestedBytes.toByteArray(), Base64.NO_WRAP));
            table.addColumn("APIMobile", "bytes", "i32", Base64.encodeToString(apiMobileBytes.toByteArray(), Base64.NO_WRAP));

            table.writeTo(sb);
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            Codec.closeQuietly(apiBytes);
            Codec.closeQuietly(bufBytes);
            Codec.closeQuietly(requestedBytes);
            Codec.closeQuietly(delayBytes);

            Codec.closeQuietly(apiOut);
            Codec.closeQuietly(apiMobileOut);
            Codec.closeQuietly(bufOut);
            Codec.closeQuietly(requestedOut);
            Codec.closeQuietly(delayOut);

        }
    }

    /**
     * Values are only as fresh as the last updateLimits call; with a limit of 0 the matching check
     * is true at once.
     */
    class TestLimits {
        long bytesTransferred = 0;
        long dataLimit = 0;
        int elapsedMs = 0;
        int durationLimit = 0;

        boolean isDataLimitReached() {
            return bytesTransferred >= dataLimit;
        }

        boolean isDurationLimitReached() {
            return elapsedMs >= durationLimit;
        }

        boolean isLimitReached() {
            return isDurationLimitReached() || isDataLimitReached();
        }
    }

    /**
     * Append-only record of one stream's transfers as start, end and byte count, consumed by
     * buildSample through readIndex; bytesSum, timeSum, firstTime and lastTime feed the limits and
     * the status line.
     */
    public class SampleBuffer {
        long[] starts;
        long[] ends;
        int[] bytes;
        int count;
        int capacity;
        int bytesSum;
        int timeSum;
        int readIndex;
        long firstTime;
        long lastTime;

        SampleBuffer(int initialCap) {
            this.capacity = initialCap;
            this.starts = new long[initialCap];
            this.ends = new long[initialCap];
            this.bytes = new int[initialCap];
        }

        /**
         * Doubles all three arrays when full, e.g. the 2049th entry grows 2048 to 4096. firstTime
         * comes from the first non-zero start, lastTime from the latest end.
         */
        public void addSample(long start, long end, int byteCount) {
            if (count >= capacity) {
                int newCapacity = capacity * 2;

                starts = Arrays.copyOf(starts, newCapacity);
                ends = Arrays.copyOf(ends, newCapacity);
                bytes = Arrays.copyOf(bytes, newCapacity);
                capacity = newCapacity;

            }
            starts[count] = start;
            ends[count] = end;
            bytes[count] = byteCount;
            bytesSum += byteCount;
            timeSum += (int) (end - start);
            if (firstTime == 0) {
                firstTime = start;
            }
            lastTime = end;
            count++;
        }
    }

    /**
     * As filled by set, bytes holds an interval length in ms and time a byte count.
     */
    private class Sample {
        private int time;
        private int bytes;
        private int speed;

        /**
         * Byte count times 8 over milliseconds gives bits per ms, which equals kilobits per
         * second; e.g. 150000 bytes in 150 ms gives 8000, and a zero length gives 0.
         */
        void computeSpeed() {
            speed = bytes > 0 ? (int) (time * 8d / bytes) : 0;
        }

        /**
         * Recomputes speed on every call, so speed always matches the two fields.
         */
        void set(int b, int t) {
            bytes = b;
            time = t;
            computeSpeed();
        }
    }
}
