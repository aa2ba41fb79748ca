package com.tm.bgtraffic;

import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;

class TrafficReportSender {
  private final String tag;
  private final SpeedAnalysisTask analysis;

  TrafficReportSender(SpeedAnalysisTask analysis, String tag) {
    this.tag = tag;
    this.analysis = analysis;
  }

  private Message2 buildReport() {
    Message2 msg = new Message2();
    // duration is in ms, and topSpeeds is written highest first, joined with "|".
    Message2 block = new Message2().putTime("ts", analysis.first.timestamp).putLong("duration", analysis.last.timestamp - analysis.first.timestamp)
        .putInt("rxKb", analysis.rxKb)
        .putInt("txKb", analysis.txKb)
        .putInt("rxSpeedKbits", analysis.rxSpeedKbits)
        .putInt("txSpeedKbits", analysis.txSpeedKbits)
        .putMessage("significantApp", buildAppReport())
        .putDelimited("topSpeeds", "|", analysis.topSpeeds.descendingSet())
        .putInt("aud", analysis.maxImportance)
        .putInt("dis", analysis.radioState)
        .putInt("state", analysis.score)
        .putBoolean("isMobile", analysis.first.activeNetworkMobile)
        .putString("foregroundApp", analysis.getForegroundApp())
        .putAll(analysis.getReport());
    if (analysis.first.signalSnapshot != null) {
      // Sent in whole seconds and omitted when the difference is zero.
      long dRadio = analysis.first.timestamp - analysis.first.extraValue;
      if (dRadio != 0) {
        block.putLong("sigt", dRadio / 1000);
      }
      block.putAll(analysis.first.signalSnapshot);
    }
    if (MonitorManager.getCore() != null) {
      // The Wi-Fi state is added only when a core exists.
      block.putInt("ws", MonitorManager.getCore().getWifiTracker().getWifiState());
    }
    msg.putMessage("block", block);
    return msg;
  }

  private int getImportance() {
    int importance = -1;
    if (analysis.getTopApp() != null) {
      importance = analysis.getTopApp().importance;
    }
    return importance;
  }

  private String getPackageName() {
    String pckgName = "";
    // With no top app, the package name is empty and importance is -1.
    if (analysis.getTopApp() != null) {
      pckgName = DeviceRuntime.getPackageInfoProvider().getNameForUid(analysis.getTopApp().uid);
    }
    return pckgName;
  }

  private Message2 buildAppReport() {
    return new Message2().putString("packageName", getPackageName())
        .putInt("importance", getImportance())
        .putInt("rxKb", analysis.appRxKb)
        .putInt("txKb", analysis.appTxKb)
        .putInt("rxSpeedKbits", analysis.appRxSpeedKbits)
        .putInt("txSpeedKbits", analysis.appTxSpeedKbits);
  }

  void send() {
    // Nothing is stored when the monitor is unsupported or the session bounds are missing.
    if (!BackgroundTrafficMonitor.isFeatureEnabled() || analysis.first == null || analysis.last == null) {
      return;
    }
    MonitorManager.getInstance().appendMetadataTag(tag, buildReport().toString());
  }
}
