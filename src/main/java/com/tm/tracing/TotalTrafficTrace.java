/*
 * Records device-wide rx/tx byte totals as metadata entries under the "TotalTrafficTrace" tag,
 * each labelled with its trigger. Snapshots are taken on construction, every five minutes, when
 * Wi-Fi is enabled or disabled, when data connects or disconnects, and when a report is built.
 * buildSnapshot asks shouldSnapshot whether to record. When it records, it updates the last time
 * and byte totals that throttle the data-connection triggers.
 */
package com.tm.tracing;

import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.ReportSource;
import com.tm.observer.SignalChangeListener;
import com.tm.observer.WifiListener;
import com.tm.scheduling.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TotalTrafficTrace
        implements WifiListener, SignalChangeListener, ReportSource, ReportSource.ReportBuilder {
    /**
     * Time and byte totals of the last recorded snapshot; only buildSnapshot writes them and only
     * shouldSnapshot reads them.
     */
    private long lastTimestamp = 0;
    private long lastRxBytes = 0;
    private long lastTxBytes = 0;

    public TotalTrafficTrace() {
        MonitorManager.getInstance().getObserverManager().addWifiListener(this);
        MonitorManager.getInstance().getObserverManager().addDataListener(this);
        MonitorManager.getInstance().addHeader(this);
        Schedulers.getEventScheduler2().scheduleRepeating(
                5,
                TimeUnit.MINUTES,
                TotalTrafficTrace.this::onScheduledTick);
        // onInitialized is never throttled, so this first snapshot is always recorded.
        buildSnapshot(TriggerType.onInitialized);
    }

    private String buildSnapshot(@NonNull TriggerType triggerType) {

        Message2 message = new Message2();
        long now = SystemInfo.getNowMillis();
        long totalRx = TrafficStats.getTotalRxBytes();
        long totalTx = TrafficStats.getTotalTxBytes();
        // When the snapshot is skipped, the returned string is the text of an empty Message2, and
        // nothing is published or updated.
        if (shouldSnapshot(triggerType, now, totalRx, totalTx)) {
            Message2 entry = new Message2()
                    .putTime("ts", now)
                    .putString("trigger", triggerType.label)
                    .putBoolean("isMobile", NetworkHelper.isMobileConnected())
                    .putLong("totalRx", totalRx)
                    .putLong("totalTx", totalTx)
                    .putLong("mobileRx", TrafficStats.getMobileRxBytes())
                    .putLong("mobileTx", TrafficStats.getMobileTxBytes());
            message.putMessage("entry", entry);
            MonitorManager.getInstance().appendMetadataTag(getTag(), message.toString());
            lastTimestamp = now;
            lastRxBytes = totalRx;
            lastTxBytes = totalTx;
        }

        return message.toString();
    }

    private boolean shouldSnapshot(
            @NonNull TriggerType triggerType,
            long now,
            long totalRx,
            long totalTx) {
        // Only data-connection triggers are throttled. They are recorded when more than 10 s have
        // passed, or either total has moved by more than 100_000 bytes. E.g. after a snapshot at
        // t=0 with rx 5_000_000, an event at t=4 s with rx 5_050_000 and tx unchanged is skipped,
        // while rx 5_150_000 would be recorded.
        return triggerType != TriggerType.onDataConnectionStateChanged
                || Math.abs(now - lastTimestamp) > 10 * DateUtils.SECOND_IN_MILLIS
                || Math.abs(totalRx - lastRxBytes) > 100_000
                || Math.abs(totalTx - lastTxBytes) > 100_000;
    }

    private void onScheduledTick() {
        buildSnapshot(TriggerType.onScheduled);
    }

    @Override
    public void onNetworkInfoChanged(NetworkInfo networkInfo) {
    }

    @Override
    public void onRssiChanged(int rssi) {
    }

    @Override
    public void onScanResultsChanged(List<ScanResult> scanResultList) {

    }

    @Override
    public void onWifiStateChanged2(int wifiState) {
        // Transitional Wi-Fi states such as enabling and disabling are ignored.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_DISABLED) {
            buildSnapshot(TriggerType.onWifiStateChanged);
        }
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType, int dataState) {
        // The connecting and suspended states are ignored.
        if (state == TelephonyManager.DATA_CONNECTED || state == TelephonyManager.DATA_DISCONNECTED) {
            buildSnapshot(TriggerType.onDataConnectionStateChanged);
        }
    }

    @Override
    public StringBuilder buildReport() {
        // The report path also publishes its snapshot as metadata, like every other trigger.
        return new StringBuilder(buildSnapshot(TriggerType.onMessagePackAndSend));
    }

    @Override
    public String getVersion() {
        return "v{1}";
    }

    @Override
    public String getTag() {

        return "TotalTrafficTrace";
    }

    @Override
    public ReportSource.ReportBuilder getBuilder() {
        return this;
    }

    /**
     * label is written as the entry's trigger field; the numeric index is accepted but not stored.
     */
    public enum TriggerType {
        onInitialized(0, "init"), onScheduled(
                1, "scheduler"), onDataConnectionStateChanged(
                2,
                "onDataConnectionStateChanged"), onWifiStateChanged(
                3,
                "onWifiStateChanged"), onMessagePackAndSend(4, "onMessagePackAndSend");

        private final String label;

        TriggerType(int triggerIndex, String label) {
            this.label = label;
        }
    }
}
