package com.tm.bgtraffic;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.UsageStatsProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Class which performs speed analysis on the traffic samples collected during a traffic session and reports the result.
 * This task is intended to run in a background thread, because one step, to find a candidate with significantly more traffic, requires waiting
 * up to one minute.
 */
public class SpeedAnalysisTask implements Runnable {

  /**
   * The first three fields are set in run before analyze uses them.
   */
  TrafficSample2 first;
  TrafficSample2 second;
  TrafficSample2 last;
  int rxKb;
  int txKb;
  int rxSpeedKbits;
  int txSpeedKbits;
  int appRxKb;
  int appTxKb;
  int appRxSpeedKbits;
  int appTxSpeedKbits;
  int maxImportance = -1;
  int radioState = -1;
  int score = 0;
  @NonNull TreeSet<Integer> topSpeeds = new TreeSet<>();
  private TrafficSample topApp = null;
  private String foregroundApp = "";
  private String tag;
  private List<TrafficSample2> samples;
  private final Message2 report;
  private final BgTrafficCollector monitor;

  SpeedAnalysisTask(List<TrafficSample2> samples, String tag, Message2 report, BgTrafficCollector trafficMonitor) {
    this.samples = samples;
    this.tag = tag;
    this.report = report;
    this.monitor = trafficMonitor;
  }

  static int mobileStatus(TrafficSample2 first2) {
    Boolean o = first2.screenOn;
    return o == null
        ? -1
        : o
            ? 1
            : 0;
  }

  /**
   * Bytes times 8 over milliseconds gives kbit/s, e.g. 125000 bytes in 1000 ms gives 1000.
   */
  static int speedKbits(TrafficSample2 a, TrafficSample2 b, boolean isRxHigher) {
    long dt = b.timestamp - a.timestamp;
    // Equal or reversed timestamps give speed 0 rather than dividing.
    if (dt <= 0) {
      return 0;
    }
    long dB = isRxHigher
        ? b.rxBytes - a.rxBytes
        : b.txBytes - a.txBytes;
    return (int) (dB * 8 / dt);
  }

  @Nullable
  static TrafficSample findSignificant(TrafficSample2 second2, TrafficSample2 last2, @Nullable BgTrafficCollector trafficMonitor) {
    TrafficSample topApp = findTopApp(second2.appTraffic, last2.appTraffic);
    // Waiting is tried only when a collector exists and the second sample has app traffic to
    // compare against.
    if (topApp == null && trafficMonitor != null && !second2.appTraffic.isEmpty()) {
      // no candidate yet: sample the apps again after a minute
      topApp = sampleAgain(second2, last2, trafficMonitor);
    }

    // return null if there is no candidate or it is missing in one of the samples
    if (topApp == null
        || !second2.appTraffic.containsKey(topApp.uid)
        || !last2.appTraffic.containsKey(topApp.uid)) {
      return null;
    }
    long timeDeltaTimeRxKb = (last2.rxBytes - second2.rxBytes) / 1000;
    long timeDeltaTimeTxKb = (last2.txBytes - second2.txBytes) / 1000;
    long topAppRxKb = (last2.appTraffic.get(topApp.uid).rxBytes - second2.appTraffic.get(topApp.uid).rxBytes) / 1000;
    long topAppTxKb = (last2.appTraffic.get(topApp.uid).txBytes - second2.appTraffic.get(topApp.uid).txBytes) / 1000;

    // return the candidate only if it caused more than 70% of the device traffic in the dominant direction
    if ((timeDeltaTimeRxKb > timeDeltaTimeTxKb && topAppRxKb * 10 > timeDeltaTimeRxKb * 7)
        || (timeDeltaTimeRxKb < timeDeltaTimeTxKb && topAppTxKb * 10 > timeDeltaTimeTxKb * 7)) {
      return topApp;
    } else {
      return null;
    }
  }

  /**
   * Returns the {@link TrafficSample} of the UID that sent or received the most data between both samples.
   *
   * @param first2 sample
   * @param last2  sample
   * @return the account with the most bytes or null (if no heavy traffic generator could be identified)
   */
  @Nullable
  static TrafficSample findTopApp(HashMap<Integer, TrafficSample> first2, HashMap<Integer, TrafficSample> last2) {
    if (first2 == null || first2.isEmpty() || last2 == null || last2.isEmpty()) {
      return null;
    }
    TrafficSample topApp = null;
    // Starting at 0 means a UID without a positive delta is never chosen; on equal deltas the
    // first entry in HashMap order is kept.
    long topData = 0;
    for (Map.Entry<Integer, TrafficSample> f : first2.entrySet()) {
      if (!last2.containsKey(f.getKey())) {
        continue;
      }
      TrafficSample l = last2.get(f.getKey());
      long rxDelta = l.rxBytes - f.getValue().rxBytes;
      long txDelta = l.txBytes - f.getValue().txBytes;
      if (rxDelta > txDelta && rxDelta > topData) {
        topData = rxDelta;
        topApp = f.getValue();
      } else if (rxDelta <= txDelta && txDelta > topData) {
        topData = txDelta;
        topApp = f.getValue();
      }
    }
    return topApp;
  }

  static TreeSet<Integer> speedSet(List<TrafficSample2> session, int size) {
    TreeSet<Integer> speeds = new TreeSet<>();
    if (size <= 0 || session == null || session.isEmpty()) {
      return speeds;
    }
    TrafficSample2 first2 = session.get(0);
    // One direction is chosen for the whole session by comparing total rx and tx growth.
    boolean isRxHigher = session.get(session.size() - 1).rxBytes - first2.rxBytes > session.get(session.size() - 1).txBytes - first2.txBytes;
    for (int i = 1; i < session.size(); i++) {
      speeds.add(speedKbits(session.get(i - 1), session.get(i), isRxHigher));
    }
    // The TreeSet drops duplicates and pollFirst removes the smallest, e.g. {50,100,300} with size
    // 2 keeps {100,300}.
    while (speeds.size() > size) {
      speeds.pollFirst();
    }
    return speeds;
  }

  private void updateAppSpeeds(@Nullable TrafficSample significantApp, TrafficSample2 second, TrafficSample2 last2) {
    // Only runs while the app is present in both maps.
    long dt = last2.timestamp - second.timestamp;
    if (significantApp != null
        && last2.appTraffic.containsKey(significantApp.uid)
        && second.appTraffic.containsKey(significantApp.uid)) {
      appRxKb = (int) (last2.appTraffic.get(significantApp.uid).rxBytes - second.appTraffic.get(significantApp.uid).rxBytes) / 1000;
      appTxKb = (int) (last2.appTraffic.get(significantApp.uid).txBytes - second.appTraffic.get(significantApp.uid).txBytes) / 1000;
      appRxSpeedKbits = (int) ((last2.appTraffic.get(significantApp.uid).rxBytes - second.appTraffic.get(significantApp.uid).rxBytes) * 8 / dt);
      appTxSpeedKbits = (int) ((last2.appTraffic.get(significantApp.uid).txBytes - second.appTraffic.get(significantApp.uid).txBytes) * 8 / dt);
    }
  }

  private void updateSpeeds(TrafficSample2 first2, TrafficSample2 last2) {
    long dt = last2.timestamp - first2.timestamp;
    long dRx = last2.rxBytes - first2.rxBytes;
    rxKb = (int) dRx / 1000;
    long dTx = last2.txBytes - first2.txBytes;
    txKb = (int) dTx / 1000;
    rxSpeedKbits = (int) (dRx * 8 / dt);
    txSpeedKbits = (int) (dTx * 8 / dt);
  }

  private void analyze(List<TrafficSample2> samples) {
    // A screen-off first sample (status 0) adds 1 to the score.
    radioState = mobileStatus(first);
    if (radioState == 0) {
      score++;
    }
    maxImportance = maxImportance(samples);
    // maxImportance 3 adds 4 to the score.
    if (maxImportance == 3) {
      score += 4;
    }
    topSpeeds = speedSet(samples, 5);
    // May block for a minute in sampleAgain, and may replace last.appTraffic.
    topApp = findSignificant(second, last, monitor);
    if (topApp == null) {
      // no significant app found - fall back to the most recently used package
      foregroundApp = foregroundPackage(second, last);
    }

    // Runs after findSignificant, so the app speeds use the app traffic map that findSignificant
    // left on the last sample.
    updateSpeeds(first, last);
    updateAppSpeeds(topApp, second, last);
  }

  /**
   * Called with the first, second and last samples; true only when the last sample is more than
   * 2000 ms after the first, and the first has a non-zero timestamp.
   */
  static boolean isSignificant(TrafficSample2 second2, TrafficSample2 last2, TrafficSample2 second3) {
    if (second2 == null || last2 == null || second3 == null) {
      return false;
    }
    if (second2.timestamp == 0) {
      return false;
    }
    if (second3.timestamp - second2.timestamp > 2000) {
      return true;
    }
    return false;
  }

  /**
   * Takes the largest sampleId, -1 for a null or empty list.
   */
  static int maxImportance(List<TrafficSample2> session) {
    int maxImportance = -1;
    if (session != null && !session.isEmpty()) {
      for (TrafficSample2 sample : session) {
        if (sample.sampleId > maxImportance) {
          maxImportance = sample.sampleId;
        }
      }
    }
    return maxImportance;
  }

  private static TrafficSample sampleAgain(TrafficSample2 firstSample, TrafficSample2 lastSample, BgTrafficCollector trafficMonitor) {
    try {
      // An interruption is reported and the resample still happens at once.
      Thread.sleep(60000);
    } catch (InterruptedException e) {
      MonitorManager.reportException(e);
    }
    // Overwrites the shared last sample's app traffic, which updateAppSpeeds later reads.
    lastSample.appTraffic = trafficMonitor.collectSamples();
    return findTopApp(firstSample.appTraffic, lastSample.appTraffic);
  }

  @TargetApi(21)
  @Nullable
  private String foregroundPackage(TrafficSample2 second2, TrafficSample2 lastSample) {
    if (DeviceRuntime.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
      return null;
    }
    long dt = lastSample.timestamp - second2.timestamp;
    // The usage window is at least 10 s, ending at the last sample.
    dt = Math.max(dt, 10000L);
    UsageStatsProvider radioProvider = DeviceRuntime.getUsageStatsProvider();
    List<UsageStats> stats = radioProvider.queryUsageStats(
        UsageStatsManager.INTERVAL_BEST,
        lastSample.timestamp - dt,
        lastSample.timestamp);
    return packageOfLatest(stats);
  }

  @Nullable
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  private String packageOfLatest(List<UsageStats> list) {
    if (list.size() > 0) {
      SortedMap<Long, UsageStats> sorted = new TreeMap<>();
      // sort by lastUsed time
      for (UsageStats u : list) {
        // Entries with the same last-used time overwrite each other, so the later one in the list
        // wins.
        sorted.put(u.getLastTimeUsed(), u);
      }

      if (!sorted.isEmpty()) {
        return sorted.get(sorted.lastKey()).getPackageName();
      }
    }
    return null;
  }

  @NonNull
  String getForegroundApp() {
    return foregroundApp;
  }

  Message2 getReport() {
    return report;
  }

  @Nullable
  TrafficSample getTopApp() {
    return topApp;
  }

  @Override
  public void run() {
    // At least two samples are needed, because first and second must be distinct positions.
    if (samples == null || samples.size() < 2) {
      return;
    }
    first = samples.get(0);
    second = samples.get(1);
    last = samples.get(samples.size() - 1);
    if (!isSignificant(first, second, last)) {
      return;
    }
    analyze(samples);
    new TrafficReportSender(this, tag).send();
  }
}
