/*
 * Captures short bursts of device-wide background traffic and turns them into text report entries.
 * A caller checks shouldSample against the baseline, then start() takes a PRE snapshot and a
 * self-rescheduling 200 ms tick appends raw byte-counter samples until about 10 s have passed. At
 * that point stop() takes a POST snapshot, records a report if the burst was large enough, and
 * returns to IDLE. Reports accumulate until appendReports writes them out and clears everything.
 * Cell, signal and roaming state reach the snapshots through the RadioListener callbacks, and the
 * state field keeps start, ticks and stop from overlapping.
 */
package com.tm.bgtraffic;

import android.net.TrafficStats;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.cell.CellSnapshot;
import com.tm.cell.CellSnapshot2;
import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.SignalSnapshotBuilder;
import com.tm.monitoring.SignalSnapshotBuilder.EnvironmentPhase;
import com.tm.observer.RadioListener;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.PackageInfoProvider;
import com.tm.scheduling.ScheduledTask;
import com.tm.scheduling.Schedulers;
import com.tm.signal.rosignal.SignalInfo;
import com.tm.transmission.ReportBuilder;
import com.tm.util.Codec;
import com.tm.util.GTable;
import com.tm.util.time.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class BackgroundTrafficMonitor2 implements RadioListener
{
    /**
     * Only IDLE, STARTING and RUNNING are assigned in this class: start() needs IDLE, the first
     * tick sets RUNNING, and stopSampling needs RUNNING.
     */
    public enum MonitorState
    {
        UNKNOWN,
        IDLE,
        STARTING,
        RUNNING,
        WAITING_FOR_LAST_SAMPLE
    }

    private MonitorState state = MonitorState.IDLE;

    /**
     * Pending one-shot tick; null until the first scheduleSampling call, and cancelled by
     * stopSampling.
     */
    @Nullable
    private ScheduledTask samplingTask;

    /**
     * Samples of the current run in time order: the PRE snapshot, the tick samples, then the POST
     * snapshot on stop(); emptied whenever a run ends.
     */
    private final List<TrafficSample2> samples = new ArrayList<>();

    private final List<String> reports = new ArrayList<>();

    /**
     * Elapsed realtime read once in start(); every tick measures the whole run against it.
     */
    private long lastSampleTime = 0;

    /**
     * Reports recorded in the current hour; countSessionHour keeps at most one key in it.
     */
    private HashMap<Long, Integer> sessionsPerHour = new HashMap<>(1);

    private TrafficSample2 baselineSample = new TrafficSample2();

    private BgTrafficCollector appTrafficCollector = new BgTrafficCollector();

    private SignalInfo signalStatus = SignalInfo.getCurrent();

    private boolean roaming = false;

    private CellSnapshot2 cellInfo = DeviceRuntime.getSignalProvider().getCellLocation();

    BackgroundTrafficMonitor2()
    {
        MonitorManager.getInstance().getObserverManager().addSignalListener(this);
    }

    /**
     * Leaves trigger, app traffic and signal at their defaults, which is how the report code later
     * tells tick samples apart from snapshots.
     */
    private TrafficSample2 createSample()
    {
        TrafficSample2 sample = new TrafficSample2();
        sample.timestamp = SystemInfo.getNowMillis();
        sample.rxBytes = TrafficStats.getTotalRxBytes();
        sample.txBytes = TrafficStats.getTotalTxBytes();

        return sample;
    }

    private void addSample(TrafficSample2 sample)
    {
        samples.add(sample);
    }

    private void runSampling()
    {
        state = MonitorState.RUNNING;

        TrafficSample2 sample = createSample();

        addSample(sample);

        // Sampling ends via stop() once getElapsedRealtime differs by more than 10,000 from the value
        // taken in start(). Otherwise another tick is queued.
        if (Math.abs(SystemInfo.getElapsedRealtime() - lastSampleTime) > 10 * 1000)
        {
            stop();
        }
        else
        {
            scheduleSampling();
        }
    }

    /**
     * One-shot task: each tick queues the next, so a run is a chain that ends when a tick calls
     * stop() instead.
     */
    private void scheduleSampling()
    {
        samplingTask = Schedulers.getEventScheduler2().scheduleDelayed(200, TimeUnit.MILLISECONDS, () -> this.runSampling());
    }

    /**
     * Returns how many leading samples belong to the burst, or 0 when there are too few samples or
     * the first window is not a burst. The run is cut into burstInterval windows whose rx+tx bytes
     * are summed; the boundary is the start of the first later window carrying less than half the
     * first window's bytes, else the full sample count. Example, 50 samples and 4 windows:
     * boundaries 0, 12, 24, 36, 49; windows of 2,000,000, 1,500,000 and 800,000 bytes return 24,
     * since 2,000,000 > 1,600,000.
     */
    private int findBurstIndex(int burstInterval)
    {
        int totalSamples = samples.size();

        int boundaryIndex = 0;

        if (totalSamples > burstInterval && burstInterval > 0)
        {
            // window boundaries: first sample, evenly spaced samples, last sample
            int[] sampleIndices = new int[burstInterval + 1];

            sampleIndices[0] = 0;
            sampleIndices[burstInterval] = totalSamples - 1;

            int interval = totalSamples / burstInterval;

            for (int i = 1; i < burstInterval; ++i)
            {
                sampleIndices[i] = i * interval;
            }

            long [] windowTraffic = new long [burstInterval];

            for (int i = 0; i < windowTraffic.length; ++i)
            {
                windowTraffic[i] += samples.get(sampleIndices[i + 1]).rxBytes - samples.get(sampleIndices[i]).rxBytes;
                windowTraffic[i] += samples.get(sampleIndices[i + 1]).txBytes - samples.get(sampleIndices[i]).txBytes;
            }

            if (isBurst(burstInterval, sampleIndices))
            {
                boundaryIndex = sampleIndices[burstInterval] + 1;

                for (int i = 1; i < windowTraffic.length; ++i)
                {
                    if (windowTraffic[0] > windowTraffic[i] * 2)
                    {
                        boundaryIndex = sampleIndices[i];
                        break;
                    }
                }
            }
        }

        return boundaryIndex;
    }

    void resetBaseline()
    {
        baselineSample = createSample();
        state = MonitorState.IDLE;
    }

   /**
    * Builds a boundary sample: device totals plus per-app counters, network type, the latest cell,
    * operator, roaming, signal and a trigger message for the phase. The non-null trigger and app
    * map are what the report code picks out.
    */
   private TrafficSample2 takeSnapshot(EnvironmentPhase triggerPoint)
    {
        TrafficSample2 begin = createSample();

        begin.appTraffic = appTrafficCollector.collectSamples();
        begin.activeNetworkMobile = NetworkHelper.isActiveNetworkMobile(false);
        begin.cellSnapshot = cellInfo;

        // Without a device part the operator name keeps its empty default.
        if (begin.cellSnapshot.getDevice() != null)
        {
            begin.operatorName = cellInfo.getDevice().getOperatorName();
        }

        begin.roaming = roaming;
        begin.signalSnapshot = (this.signalStatus != null) ? signalStatus.toMessage() : new Message2();

        cellInfo.getNetworkTypeId();
        begin.trigger = SignalSnapshotBuilder.createMessage(triggerPoint);

        return begin;
    }

    /**
     * Writes every stored report inside one bgds{...} block, then clears reports and samples so
     * each report goes out once; with no reports nothing is written or cleared.
     */
    void appendReports(StringBuilder sb)
    {
        if (reports.isEmpty())
        {
            return;
        }

        sb.append("bgds{");
        {
            for (String report : reports)
            {
                sb.append(report);
            }
        }
        sb.append("}");

        clearSamples();
    }

    /**
     * Returns the UID whose combined rx+tx growth between the two snapshots is largest. UIDs
     * missing from begin are skipped and growth must exceed zero, so null comes back when no
     * shared app grew. Example: UID 10 going from 100/50 to 900/250 grew 1,000 bytes and beats one
     * that grew 400.
     */
    private Integer findBusiestApp(TrafficSample2 begin, TrafficSample2 end)
    {
        long maxUsage = 0;
        Integer maxUid = null;

        for (Map.Entry<Integer, TrafficSample> appEntry : end.appTraffic.entrySet())
        {
            if (begin.appTraffic.containsKey(appEntry.getKey()))
            {
                TrafficSample startCount = begin.appTraffic.get(appEntry.getKey());
                long usage = appEntry.getValue().rxBytes - startCount.rxBytes + appEntry.getValue().txBytes - startCount.txBytes;
                if (usage > maxUsage)
                {
                    maxUsage = usage;
                    maxUid = appEntry.getKey();
                }
            }
        }
        return maxUid;
    }

    /**
     * Counts one report for the current hour; a new hour wipes the old entry and restarts from 0.
     */
    private void countSessionHour()
    {
        long sessionHour = TimeUtils.truncateToHour(SystemInfo.getNowMillis());
        if (!sessionsPerHour.containsKey(sessionHour))
        {
            sessionsPerHour.clear();
            sessionsPerHour.put(sessionHour, 0);
        }
        int sessionCount = sessionsPerHour.get(sessionHour);
        sessionsPerHour.put(sessionHour, sessionCount + 1);
    }

    /**
     * True when rx grew by more than 1,000,000 bytes or tx by more than 500,000 since begin. Once
     * more than five reports exist for the current hour it stays false until the hour changes.
     * Null arguments give false.
     */
    private boolean isSignificantChange(TrafficSample2 begin, TrafficSample2 end)
    {
        if (begin != null && end != null)
        {
            long sessionHour = TimeUtils.truncateToHour(SystemInfo.getNowMillis());
            if (sessionsPerHour.containsKey(sessionHour) && sessionsPerHour.get(sessionHour) > 5)
            {
                return false;
            }
            long rxdiff = end.rxBytes - begin.rxBytes;
            long txdiff = end.txBytes - begin.txBytes;

            if (rxdiff > 1 * 1000 * 1000 || txdiff > .5 * 1000 * 1000)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether a finished run earns a report: first and last sample at least 1000 ms apart,
     * and rx grown by at least 3,000,000 bytes or tx by at least 1,000,000.
     */
    private boolean hasEnoughData()
    {
        if (samples.isEmpty())
        {
            return false;
        }
        int lastIndex = samples.size();

        TrafficSample2 first = samples.get(0);
        TrafficSample2 last = samples.get(lastIndex - 1);

        long timeDiff = last.timestamp - first.timestamp;
        long rxDiff = last.rxBytes - first.rxBytes;
        long txDiff = last.txBytes - first.txBytes;

        if (timeDiff < 1000)
        {
            return false;
        }

        return rxDiff >= 3 * 1000 * 1000 || txDiff >= 1 * 1000 * 1000;
    }

    private void appendSampleInfo(StringBuilder sb, Map.Entry<Long, TrafficSample2> sample)
    {
        if (sample == null)
        {
            return;
        }
        sb.append(sample.getValue().trigger.toString());
    }

    /**
     * Only takeSnapshot sets a trigger, so the filter keeps the PRE and POST samples; the
     * time-keyed TreeMap yields the earliest and latest, whose trigger messages are appended. A
     * single qualifying sample has its trigger appended twice.
     */
    private void appendBoundarySamples(StringBuilder sb)
    {
        if (samples.isEmpty())
        {
            return;
        }
        TreeMap<Long, TrafficSample2> significantSamples = new TreeMap<>();

        for (TrafficSample2 sample : samples)
        {
            if (sample.cellSnapshot != null && sample.operatorName != null && sample.trigger != null)
            {
                significantSamples.put(sample.timestamp, sample);
            }
        }

        if (!significantSamples.isEmpty())
        {
            appendSampleInfo(sb, significantSamples.firstEntry());
            appendSampleInfo(sb, significantSamples.lastEntry());
        }
    }

    /**
     * Writes the run's start time in dt{...} and a DetailedBGT table of deltas between consecutive
     * samples 1 to burstIndex − 1: time in milliseconds as 16-bit values, rx and tx bytes as
     * 32-bit values, each column Base64-encoded. A burstIndex of 0 or 1 writes no deltas.
     */
    private void appendDetailedTraffic(StringBuilder sb, int burstIndex)
    {
        if (samples.isEmpty())
        {
            return;
        }

        GTable gtable = null;

        ByteArrayOutputStream bbbuf = null;
        ByteArrayOutputStream rbuf = null;
        ByteArrayOutputStream tbuf = null;

        DataOutputStream bb = null;
        DataOutputStream r = null;
        DataOutputStream t = null;

        try
        {
            sb.append("dt{");
            {
                long initialSample = samples.get(0).timestamp;
                String formatted = TimeUtils.formatTimeWithOffset(initialSample);
                sb.append(formatted);
            }
            sb.append("}");

            bbbuf = new ByteArrayOutputStream(burstIndex * 2); // short
            rbuf = new ByteArrayOutputStream(burstIndex * 4); // int
            tbuf = new ByteArrayOutputStream(burstIndex * 4); // int

            bb = new DataOutputStream(bbbuf);
            r = new DataOutputStream(rbuf);
            t = new DataOutputStream(tbuf);

            for (int i = 1; i < burstIndex; ++i)
            {
                long timestampDiff = samples.get(i).timestamp - samples.get(i - 1).timestamp;
                long rxDiff = samples.get(i).rxBytes - samples.get(i - 1).rxBytes;
                long txDiff = samples.get(i).txBytes - samples.get(i - 1).txBytes;

                // The casts narrow each delta to the width declared for its column below.
                bb.writeShort((int) timestampDiff);
                r.writeInt((int) rxDiff);
                t.writeInt((int) txDiff);
            }

            bb.flush();
            r.flush();
            t.flush();

            gtable = new GTable("DetailedBGT", burstIndex, 0, 0);

            gtable.addColumn("Timestamp", "ms", "ui16",
                    Base64.encodeToString(bbbuf.toByteArray(), Base64.NO_WRAP));

            gtable.addColumn("Rx", "bytes", "i32",
                    Base64.encodeToString(rbuf.toByteArray(), Base64.NO_WRAP));

            gtable.addColumn("Tx", "bytes", "i32",
                    Base64.encodeToString(tbuf.toByteArray(), Base64.NO_WRAP));

            gtable.writeTo(sb);
        }
        catch (Exception e)
        {
            MonitorManager.reportException(e);
        }
        finally
        {
            Codec.closeQuietly(bbbuf);
            Codec.closeQuietly(rbuf);
            Codec.closeQuietly(tbuf);
            Codec.closeQuietly(bb);
            Codec.closeQuietly(r);
            Codec.closeQuietly(t);
        }
    }

    /**
     * Appends an app{...} block with the sample's time and a DetailedBGT_Apps table holding one
     * UID's package name and its cumulative rx and tx counters as stored in that sample. Called
     * for both start and end snapshots, so the pair shows that app's growth. Nothing is appended
     * without a package info provider.
     */
    private void appendAppTraffic(StringBuilder sb, TrafficSample2 sample, int maxUid)
    {
        if (samples.isEmpty())
        {
            return;
        }

        PackageInfoProvider packageInfoProvider = DeviceRuntime.getPackageInfoProvider();

        if (packageInfoProvider == null)
        {
            return;
        }

        sb.append("app{");
        {
            GTable gtable = null;

            ByteArrayOutputStream rxbuf = null;
            ByteArrayOutputStream txbuf = null;
            ByteArrayOutputStream namebuf = null;

            DataOutputStream dsNamebuf = null;
            DataOutputStream dsRxbuf = null;
            DataOutputStream dsTxbuf = null;

            try
            {
                namebuf = new ByteArrayOutputStream();
                rxbuf = new ByteArrayOutputStream(samples.size() * 4); // int
                txbuf = new ByteArrayOutputStream(samples.size() * 4); // int

                dsNamebuf = new DataOutputStream(namebuf);
                dsRxbuf = new DataOutputStream(rxbuf);
                dsTxbuf = new DataOutputStream(txbuf);

                int entries = 0;

                sb.append("dt{");
                {
                    sb.append(TimeUtils.formatTimeWithOffset(sample.timestamp));
                }
                sb.append("}");

                if (sample.appTraffic != null)
                {
                    entries = sample.appTraffic.size();

                    if (sample.appTraffic.containsKey(maxUid))
                    {
                        TrafficSample appTraffic = sample.appTraffic.get(maxUid);
                        // Braces are escaped because the report nests its sections in braces and a
                        // raw name could close one early; writeUTF prefixes the name with its
                        // 2-byte length.
                        dsNamebuf.writeUTF(ReportBuilder.escapeBraces(packageInfoProvider.getNameForUid(appTraffic.uid)));
                        dsRxbuf.writeInt((int)appTraffic.rxBytes);
                        dsTxbuf.writeInt((int)appTraffic.txBytes);
                    }
                }
                dsNamebuf.flush();
                dsRxbuf.flush();
                dsTxbuf.flush();

                if (entries > 0)
                {
                    gtable = new GTable("DetailedBGT_Apps", entries, 0, 0);

                    gtable.addColumn("PackageName", "", "utf8",
                            Base64.encodeToString(namebuf.toByteArray(), Base64.NO_WRAP));

                    gtable.addColumn("Rx", "bytes", "i32",
                            Base64.encodeToString(rxbuf.toByteArray(), Base64.NO_WRAP));

                    gtable.addColumn("Tx", "bytes", "i32",
                            Base64.encodeToString(txbuf.toByteArray(), Base64.NO_WRAP));

                    gtable.writeTo(sb);
                }
            }
            catch (Exception e)
            {
                MonitorManager.reportException(e);
            }
            finally
            {
                Codec.closeQuietly(namebuf);
                Codec.closeQuietly(rxbuf);
                Codec.closeQuietly(txbuf);
                Codec.closeQuietly(dsNamebuf);
                Codec.closeQuietly(dsRxbuf);
                Codec.closeQuietly(dsTxbuf);
            }
        }
        sb.append("}");
    }

    /**
     * Picks the earliest and latest samples with per-app counters, which only takeSnapshot fills
     * in this class, and writes the busiest app's counters from both. Fewer than two such samples,
     * or no app growth, writes nothing.
     */
    private void appendAppSummary(StringBuilder sb)
    {
        if (samples.isEmpty())
        {
            return;
        }

        TreeMap<Long, TrafficSample2> entriesWithAppTraffic = new TreeMap<>();

        for (TrafficSample2 sample : samples)
        {
            if (sample.appTraffic == null || sample.appTraffic.isEmpty())
            {
                continue;
            }

            entriesWithAppTraffic.put(sample.timestamp, sample);
        }

        if (entriesWithAppTraffic.size() > 1)
        {
            TrafficSample2 startSample = entriesWithAppTraffic.firstEntry().getValue();
            TrafficSample2 endSample = entriesWithAppTraffic.lastEntry().getValue();

            Integer busiestUid = findBusiestApp(startSample, endSample);
            if (busiestUid != null)
            {
                appendAppTraffic(sb, startSample, busiestUid);
                appendAppTraffic(sb, endSample, busiestUid);
            }
        }
    }

    /**
     * Ends a run; ignored unless RUNNING, so a stop before the first tick has run has no effect.
     * With false it takes a POST snapshot, makes it the new baseline and may record a report; with
     * true the samples are dropped unreported. Either way the list is emptied and the state
     * returns to IDLE.
     */
    private void stopSampling(boolean collectedEnoughSamples)
    {
        if (state != MonitorState.RUNNING)
        {
            return;
        }

        if (samplingTask != null)
        {
            samplingTask.cancel();
        }

        if (!collectedEnoughSamples)
        {
            // The POST snapshot has to be in the list before recordBurstReport, which reads it as
            // the last sample and uses its trigger and app counters.
            baselineSample = takeSnapshot(EnvironmentPhase.POST);

            addSample(baselineSample);

            recordBurstReport();
        }

        samples.clear();

        state = MonitorState.IDLE;
    }

    /**
     * Tests only the first window: rx growth of at least 3,000,000 / burstIntervals bytes or tx
     * growth of at least 1,000,000 / burstIntervals; with 4 windows that is 750,000 or 250,000.
     */
    private boolean isBurst(int burstIntervals, int []sampleIndices)
    {
        long rxDiff = samples.get(sampleIndices[1]).rxBytes - samples.get(sampleIndices[0]).rxBytes;
        long txDiff = samples.get(sampleIndices[1]).txBytes - samples.get(sampleIndices[0]).txBytes;

        return (rxDiff >= 3000000 / burstIntervals) || (txDiff >= 1000000 / burstIntervals);
    }

    private void clearSamples()
    {
        samples.clear();
        reports.clear();

        state = MonitorState.IDLE;
    }

    /**
     * Cheap gate for starting a run: compares current totals with baselineSample, and is false
     * while a run is in progress.
     */
    boolean shouldSample()
    {
        if (state != MonitorState.IDLE)
        {
            return false;
        }

        TrafficSample2 newSample = createSample();

        return isSignificantChange(baselineSample, newSample);
    }

    /**
     * Only from IDLE. The collector is refreshed before the PRE snapshot, the run start is stamped
     * for the 10 s limit, and the first tick is queued 200 ms later; the state stays STARTING
     * until that tick runs.
     */
    public void start()
    {
        if (state != MonitorState.IDLE)
        {
            return;
        }

        state = MonitorState.STARTING;

        appTrafficCollector.refreshRunningApps();

        lastSampleTime = SystemInfo.getElapsedRealtime();

        TrafficSample2 sample = takeSnapshot(EnvironmentPhase.PRE);

        addSample(sample);

        scheduleSampling();
    }

    public void stop()
    {
        stopSampling(false);
    }

    public void finish()
    {
        stopSampling(true);
    }

    /**
     * When hasEnoughData passes, builds one e{...} entry: n{burstIndex}, the boundary triggers,
     * the delta table and the busiest-app summary. The closing brace is appended in finally so a
     * failure inside still leaves balanced braces, and the hourly session count is bumped first.
     */
    private void recordBurstReport()
    {
        if (hasEnoughData())
        {
            countSessionHour();

            int totalBurstIntervals = 4;
            int burstIndex = findBurstIndex(totalBurstIntervals);

            StringBuilder sb = new StringBuilder();
            sb.append("e{");
            {
                try
                {
                    sb.append("n{");
                    {
                        sb.append(burstIndex);
                    }
                    sb.append("}");

                    appendBoundarySamples(sb);
                    appendDetailedTraffic(sb, burstIndex);
                    appendAppSummary(sb);
                }
                catch (Exception e)
                {
                    MonitorManager.reportException(e);
                }
                finally
                {
                    sb.append("}");
                }
            }
            reports.add(sb.toString());
        }
    }

    @Override
    public void onSignal(SignalInfo info, int source)
    {
        if (info.hasCellFlag(CellSnapshot.ServiceDomain.DATA))
        {
            this.signalStatus = info;
        }
    }

    /**
     * The cell is replaced only for data-domain cells, but roaming is re-read on every cell
     * callback.
     */
    @Override
    public void onCell(CellSnapshot2 cellInfo, int source)
    {
        if (cellInfo.hasCellType(CellSnapshot.ServiceDomain.DATA))
        {
            this.cellInfo = cellInfo;
        }

        this.roaming = NetworkHelper.isRoamingNow();
    }
}
