package com.tm.bgtraffic;

import com.tm.monitoring.SignalSnapshotBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that groups consecutive traffic samples into sessions. A session ends as soon as a new sample differs from the last one in
 * direction, timing, cell, network, source, mobile flag or radio. Sessions of at least three samples are then analysed by a
 * {@link SpeedAnalysisTask} in an own thread.
 */
public class TrafficSessionTracker {

  private BgTrafficCollector collector = new BgTrafficCollector();

  private String tag;
  TrafficDirection direction;
  ArrayList<TrafficSample2> samples;

  TrafficSessionTracker(String tag) {
    this.tag = tag;
    direction = TrafficDirection.UNKNOWN;
    samples = new ArrayList<>();
  }

  static TrafficDirection directionOf(TrafficSample2 a, TrafficSample2 b) {
    // a minus b with a as the newer sample; equal growth counts as upload.
    boolean isDownload = a.rxBytes - b.rxBytes > a.txBytes - b.txBytes;
    return isDownload
        ? TrafficDirection.DOWNLOAD
        : TrafficDirection.UPLOAD;
  }

  static boolean sameDirection(TrafficSample2 a, TrafficSample2 b, TrafficDirection direction) {
    return directionOf(a, b) == direction;
  }

  static boolean sameRadio(TrafficSample2 a, TrafficSample2 b) {
    return a.activeNetworkMobile == b.activeNetworkMobile;
  }

  static boolean sameMobileFlag(TrafficSample2 a, TrafficSample2 b) {
    // A null flag on either side never matches, so it ends the session.
    return a.screenOn != null && b.screenOn != null && b.screenOn == a.screenOn;
  }

  static boolean closeInTime(TrafficSample2 a, TrafficSample2 b) {
    long dRx = a.rxBytes - b.rxBytes;
    long dTx = a.txBytes - b.txBytes;
    long dt = a.timestamp - b.timestamp;
    // Integer division needs at least 2 bytes per ms, e.g. 1500 bytes in 1000 ms gives 1 and
    // fails.
    return dt != 0 && dt <= 2500 && (dRx / dt > 1 || dTx / dt > 1);
  }

  static boolean sameNetwork(TrafficSample2 a, TrafficSample2 b) {
    return a.operatorName != null
        && b.operatorName != null
        && b.operatorName.equals(a.operatorName);
  }

  static boolean sameSource(TrafficSample2 a, TrafficSample2 b) {
    return a.roaming == b.roaming;
  }

  static boolean sameCell(TrafficSample2 a, TrafficSample2 b) {
    // A missing cell snapshot on either sample ends the session.
    return a.cellSnapshot != null && b.cellSnapshot != null && b.cellSnapshot.equals(a.cellSnapshot);
  }

  /**
   * Discards the current samples without analysing them.
   */
  void flush() {
    reset();
  }

  public void add(TrafficSample2 sample) {
    if (samples.isEmpty()) {
      samples.add(sample);
      return;
    }
    TrafficSample2 last2 = samples.get(samples.size() - 1);
    // The direction is fixed by the second sample and then held for the whole session.
    if (direction == TrafficDirection.UNKNOWN) {
      direction = directionOf(sample, last2);
    }
    if (sameDirection(sample, last2, direction)
        && closeInTime(sample, last2)
        && sameCell(sample, last2)
        && sameNetwork(sample, last2)
        && sameSource(sample, last2)
        && sameMobileFlag(sample, last2)
        && sameRadio(sample, last2)) {
      samples.add(sample);
      if (samples.size() == 2) {
        // Captured on the second sample as the app traffic baseline for findSignificant.
        samples.get(1).appTraffic = collector.collectSamples();
      }
    } else {
      // The breaking sample starts the next session.
      flushSession();
      samples.add(sample);
    }
  }

  boolean flushSession() {
    boolean sent = false;
    // Sessions shorter than three samples are dropped.
    if (samples.size() >= 3) {
      // Copied so that the reset below does not clear the list the analysis thread uses; the
      // sample objects themselves are shared.
      List<TrafficSample2> sessionSamples = new ArrayList<>(samples);
      // The last sample gets fresh app traffic to compare with the second sample's baseline.
      sessionSamples.get(sessionSamples.size() - 1).appTraffic = collector.collectSamples();
      SpeedAnalysisTask analysis = new SpeedAnalysisTask(sessionSamples, tag,
          SignalSnapshotBuilder.createMessage(SignalSnapshotBuilder.EnvironmentPhase.POST), collector);
      new Thread(analysis).start();
      sent = true;
    }
    reset();
    return sent;
  }

  void stop() {
    collector.refreshRunningApps();
  }

  void reset() {
    samples.clear();
    direction = TrafficDirection.UNKNOWN;
  }

  enum TrafficDirection {
    UNKNOWN,
    DOWNLOAD,
    UPLOAD
  }
}
