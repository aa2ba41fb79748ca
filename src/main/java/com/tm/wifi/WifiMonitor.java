/*
 * Follows Wi-Fi state through listener callbacks and writes it as metadata tags under "Wifi".
 * Network info changes drive onStateChanged, which reacts only to transitions into CONNECTED or
 * DISCONNECTED, fills the shared WifiScanState and appends a connection status tag. checkWifiState
 * starts or stops fingerprint sampling as the state code enters or leaves 3. Scan callbacks store
 * the latest scan and run updateTimers, which resends a status held back since connecting and
 * samples movement at most every 30 seconds. buildReport emits the current status and resets the
 * count that caps status tags at 200.
 */
package com.tm.wifi;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.network.apis.SystemInfo;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.WifiInfoProvider;
import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.ReportSource;
import com.tm.observer.WifiListener;
import com.tm.permission.PermissionFlags;
import com.tm.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Keeps Wi-Fi connection state, the latest scan and movement samples, and emits them as metadata
 * tags under the "Wifi" tag.
 */
public class WifiMonitor implements ReportSource, ReportSource.ReportBuilder, WifiListener {

    /**
     * Permission and config flags read once in the constructor; they decide whether SSIDs and
     * BSSIDs reach messages, whether movement sampling runs and whether per-AP entries are logged
     * on connect.
     */
    private final boolean ssidEnabled;
    private final boolean bssidEnabled;
    private final boolean scanEnabled;
    private final boolean detailedLogging;
    private final WifiInfoProvider wifiSource;
    @Nullable
    private List<ScanResult> scanResults;
    private boolean wifiOn;
    /**
     * Number of samples stored since the last resetSampling; sampleSignal stops taking samples
     * once it exceeds 200.
     */
    private int sampleCount = 0;
    private long lastUpdateTime;
    private long lastFlushTime;
    private long connectedTime;
    private long lastScanTime;
    private long scanWallTime;
    /**
     * Last state acted on by onStateChanged; it changes only on an accepted transition to
     * CONNECTED or DISCONNECTED.
     */
    private NetworkInfo.State lastStateNew = NetworkInfo.State.UNKNOWN;
    private boolean sampleEnabled;
    private WifiFingerprint fingerprint;
    private HashMap<Long, String> samples;
    private final WifiScanState connectionStatus = new WifiScanState();
    /**
     * Number of connection status tags sent since the last buildReport; onStateChanged ignores
     * transitions once it reaches 200.
     */
    protected int messageCount;
    /**
     * Set on connect so that the next scan result sends the connection status again, with data
     * from that scan.
     */
    private boolean snapshotPending;

    public WifiMonitor() {
        messageCount = 0;
        scanResults = new ArrayList<>();
        // Interval timers all read getElapsedRealtime, so their differences share one clock.
        // scanWallTime is the value written to messages.
        this.lastScanTime = SystemInfo.getElapsedRealtime();
        this.scanWallTime = SystemInfo.getNowMillis();
        this.sampleEnabled = true;
        this.fingerprint = null;
        this.samples = new HashMap<>();
        PermissionFlags permissionProvider = MonitorManager.getPermissionProvider();
        ssidEnabled = permissionProvider.isWifiSsid();
        bssidEnabled = permissionProvider.isWifiBssid();
        scanEnabled = permissionProvider.isWifiMobility();
        detailedLogging = MonitorManager.getConfig().isWifiCap();
        wifiSource = DeviceRuntime.getWifiInfoProvider();
        scanResults = wifiSource.getScanResults();
        int wifiStateCode = wifiSource.getWifiStateCode();
        wifiOn = wifiStateCode == 3;
        // Sampling starts here only if mobility permission is granted and Wi-Fi is already on;
        // otherwise checkWifiState starts it when the code becomes 3.
        if (scanEnabled && wifiOn) {
            startSampling();
        }
        MonitorManager.getInstance().getObserverManager().addWifiListener(this);
        MonitorManager.getInstance().addHeader(this);
    }

    private static boolean isConnected(WifiInfoSnapshot wi) {
        if ((wi != null) && (wi.getSsid().length() > 0)) {
            return true;
        }
        return false;
    }

    /**
     * Stamps connectedTime on the elapsed clock and sends a status built from the current scan;
     * snapshotPending makes the next scan send it again. Per-AP entries are logged when detailed
     * logging is on, even if no snapshot was available.
     */
    private void recordConnected() {
        WifiInfoSnapshot info = wifiSource.getWifiState();
        connectedTime = SystemInfo.getElapsedRealtime();
        if (info != null) {
            connectionStatus.lastWifiInfo = info;
            connectionStatus.updateFromScan(scanResults, lastScanTime, connectedTime);
            sendConnectionStatus();
            snapshotPending = true;
        }
        if (detailedLogging) {
            collectEntries(connectionStatus.timestamp, scanResults, wifiSource.getConfiguredNetworks());
        }
    }

    /**
     * Sends the status that onStateChanged has just reset and set to DISCONNECTED, and cancels any
     * resend still pending from the connect.
     */
    private void recordDisconnected() {
        sendConnectionStatus();
        snapshotPending = false;
    }

    public StringBuilder getStatusText() {
        Message2 wifiMessage = getWifiMessage();
        if (wifiMessage != null) {
            return new StringBuilder().append(wifiMessage.toString());
        }
        return new StringBuilder();
    }

    /**
     * Wraps buildWifiMessage under "wi", or returns null when there is neither a connection nor a
     * scan from the last five minutes.
     */
    @Nullable
    public Message2 getWifiMessage() {
        Message2 wifiInfo = buildWifiMessage();
        if (wifiInfo != null) {
            return new Message2().putMessage("wi", wifiInfo);
        } else {
            return null;
        }
    }

    public int getWifiState() {
        return wifiSource.getWifiStateCode();
    }

    /**
     * Writes out pending samples, then restarts the 200-sample budget and the 15-minute flush
     * interval and re-enables recording.
     */
    public void resetSampling() {
        flushSamples();
        this.sampleCount = 0;
        this.lastFlushTime = SystemInfo.getElapsedRealtime();
        this.sampleEnabled = true;
    }

    /**
     * A score of 0 still records that sample but turns recording off, so a still device stores one
     * sample and then none until the score rises again. For example, scores of 40, 0, 0 and 25
     * store the samples for 40, the first 0 and 25.
     */
    private void sampleSignal() {
        if (this.fingerprint == null) {
            return;
        }
        // More than 200 stored samples stop sampling until resetSampling clears the count.
        if (sampleCount > 200) {
            return;
        }
        this.lastUpdateTime = SystemInfo.getElapsedRealtime();
        this.fingerprint.update(scanResults);
        long cp = fingerprint.getMatchScore();
        if (cp > 0 && !sampleEnabled) {
            sampleEnabled = true;
        }
        if (sampleEnabled) {
            if (cp == 0) {
                this.sampleEnabled = false;
            }
            if (samples != null) {
                this.samples.put(SystemInfo.getNowMillis(), fingerprint.getFingerprint());
            }
            sampleCount++;
        }
        // Flushes once more than 15 minutes (900000 ms) of elapsed time have passed since the last
        // flush.
        if (lastUpdateTime - this.lastFlushTime > 15 * 60 * 1000) {
            this.lastFlushTime = lastUpdateTime;
            flushSamples();
        }
    }

    private static int toStateCode(NetworkInfo.State state) {
        switch (state) {
            case CONNECTED: return 1;
            case DISCONNECTED: return 2;
            case CONNECTING: return 3;
            case DISCONNECTING: return 4;
            case SUSPENDED: return 5;
            case UNKNOWN: default: return 6;
        }
    }

    private Message2 buildScanMessage(long timestamp, @Nullable String bssid, @Nullable String ssid, int frequency, int rssi, int linkSpeed, int rxSpeed, int txSpeed, int wifiStandard, int subscriptionId, int securityType) {
        return new Message2()
                .putTime("ts", timestamp)
                .putString("bssid", formatBssid(bssid))
                .putString("ssid", formatSsid(ssid))
                .putInt("frequency", frequency)
                .putInt("level", rssi)
                .putInt("linkSpeed", linkSpeed)
                .putInt("rxSpeed",rxSpeed)
                .putInt("txSpeed",txSpeed)
                .putInt("wifiStandard",wifiStandard)
                .putInt("subscriptionId", subscriptionId)
                .putInt("currentSecurityType", securityType);

    }

    /**
     * Scan results carry no rx/tx speed, standard, subscription or security type, so those fields
     * get -1 or 0; currentDownload is the connected link speed only for the connected AP.
     */
    private Message2 scanResultMessage(@NonNull ScanResult sr, int currentDownload) {
        return buildScanMessage(SystemInfo.getNowMillis(), sr.BSSID, sr.SSID, sr.frequency, sr.level, currentDownload,-1, -1, 0, -1, -1);
    }

    private Message2 connectionMessage(WifiInfoSnapshot wifiInfo, int frequency) {
        return buildScanMessage(SystemInfo.getNowMillis(), wifiInfo.getBssid(), wifiInfo.getSsid(), frequency, wifiInfo.getRssi(), wifiInfo.getLinkSpeed(),wifiInfo.getMaxRxLinkSpeedMbps(), wifiInfo.getMaxTxLinkSpeedMbps(), wifiInfo.getWifiStandard(), wifiInfo.getSubscriptionId(),wifiInfo.getCurrentSecurityType());
    }

    /**
     * Returns an empty message until a snapshot is stored; the "channels" element is added only
     * when the scan data has frequencies.
     */
    private Message2 connectionStatusMessage(WifiScanState state) {
        WifiInfoSnapshot wifi = state.lastWifiInfo;
        if (wifi != null) {
            Message2 connected = connectionMessage(wifi, state.getFrequency());
            connected.putInt("state", toStateCode(state.connectionState));

            Message2 connectionStatus = new Message2().putMessage("connectedNetwork", connected);
            FrequencyCountReport channels = state.getScanResultsData();
            if (channels.hasFrequencies()) {
                connectionStatus.putElement("channels", channels);
            }
            return connectionStatus;
        } else {
            return new Message2();
        }
    }

    /**
     * Drops the BSSID or the SSID when its permission is off; with both off, the entry's toMessage
     * yields an empty message.
     */
    @NonNull
    private WifiApEntry createEntry(long timestamp, @Nullable String bssid, @Nullable String ssid) {
        String filteredBssid = bssidEnabled ? bssid : null;
        String filteredSsid = ssidEnabled ? ssid : null;
        return new WifiApEntry(timestamp, filteredBssid, filteredSsid);
    }

    @NonNull
    private String formatBssid(@Nullable String rawBssId) {
        return bssidEnabled && rawBssId != null ? rawBssId.replace(":", "").trim() : "";
    }

    /**
     * Builds a merge key from BSSID and SSID, with placeholders for empty parts; for example, a
     * null BSSID and the SSID "\"Home\"" give "noBssid_\"Home\"".
     */
    private String entryKey(String bssid, String ssid) {
        String key = "";
        if ((bssid == null) || (bssid.length() == 0)) {
            key += "noBssid";
        } else {
            key += bssid;
        }
        key += "_";
        if ((ssid == null) || (ssid.length() == 0)) {
            key += "noSsid";
        } else {
            key += ssid;
        }
        return key;
    }

    /**
     * Merges scan results and configured networks into one entry per key: a scan result supplies
     * capabilities and a configured network supplies its WifiConfiguration. Among scan results
     * with the same key, the last one's capabilities win.
     */
    private void collectEntries(long timestamp, @Nullable List<ScanResult> scanResults, @Nullable List<WifiConfiguration> configuredNetworks) {
        HashMap<String, WifiApEntry> entries = new HashMap<>();
        if ((scanResults != null) && (scanResults.size() > 0)) {
            for (final ScanResult sr : scanResults) {
                if ((sr != null) && (sr.SSID != null)) {
                    // The SSID is quoted so that the key takes the quoted form that
                    // WifiConfiguration.SSID uses.
                    String key = entryKey(sr.BSSID, "\"" + sr.SSID + "\"");
                    if (!entries.containsKey(key)) {
                        entries.put(key, createEntry(timestamp, sr.BSSID, sr.SSID));
                    }
                    entries.get(key).setCapabilities(sr.capabilities);
                }
            }
        }

        if ((configuredNetworks != null) && (configuredNetworks.size() > 0)) {
            for (final WifiConfiguration wc : configuredNetworks) {
                if (wc != null) {
                    final String key = entryKey(wc.BSSID, wc.SSID);
                    if (!entries.containsKey(key)) {
                        entries.put(key, createEntry(timestamp, wc.BSSID, wc.SSID));
                    }
                    entries.get(key).setConfiguration(wc);
                }
            }
        }

        if (entries.size() > 0) {
            sendEntries(entries.values());
        }
    }

    private void sendEntries(Collection<WifiApEntry> entries) {
            if ((entries != null) && (entries.size() > 0)) {
                StringBuilder meta = new StringBuilder();
                for (final WifiApEntry entry : entries) {
                    if (entry != null) {
                        meta.append(entry.toMessage());
                    }
                }
                MonitorManager.getInstance().appendMetadataTag(getTag(), meta.toString());
            }
    }

    /**
     * Acts only when the state differs from lastStateNew and is CONNECTED or DISCONNECTED.
     * Intermediate states return without updating lastStateNew, so the sequence CONNECTED,
     * CONNECTING, CONNECTED sends nothing for the second CONNECTED.
     */
    private void onStateChanged(NetworkInfo netinfo) {
        if (netinfo == null) {
            return;
        }
        try {
            NetworkInfo.State newStateNew = netinfo.getState();
            if (lastStateNew.ordinal() != newStateNew.ordinal()) {
                if ((newStateNew != NetworkInfo.State.CONNECTED) && (newStateNew != NetworkInfo.State.DISCONNECTED)) {
                    return;
                }

                // Once 200 status messages have been sent in this report period, transitions are
                // ignored and lastStateNew stays unchanged until buildReport resets the count.
                if (messageCount >= 200) {
                    return;
                }

                connectionStatus.resetConnectionState();
                connectionStatus.connectionState = newStateNew;
                connectionStatus.timestamp = SystemInfo.getNowMillis();

                if (newStateNew == NetworkInfo.State.CONNECTED) {
                    recordConnected();
                } else {
                    recordDisconnected();
                }

                lastStateNew = newStateNew;
            }
        } catch (Exception ex) {
            MonitorManager.reportException(ex);
        }
    }

    private void stopFingerprint() {
        flushSamples();
        this.fingerprint = null;
    }

    /**
     * Builds the v5 status. With a scan from the last five minutes it lists up to the five
     * strongest APs, plus the connected AP and channel counts; with only a connection it sends the
     * connection snapshot. Returns null when neither holds.
     */
    @Nullable
    private Message2 buildWifiMessage() {
        WifiInfoSnapshot wi = wifiSource.getWifiState();
        boolean connected = isConnected(wi);
        boolean recent = hasRecentScan();
        if (!connected && !recent) {
            return null;
        }

        Message2 message = new Message2();
        message.putInt("v", 5);

        String currentBssid = "";
        int currentDownload = -1;
        if (connected) {
            currentBssid = wi.getBssid();
            currentDownload = wi.getLinkSpeed();
        }

        if (recent) {
            message.putTime("t", scanWallTime);
            // The comparator puts the highest level first, so polling yields APs from strongest to
            // weakest.
            PriorityQueue<ScanResult> sorted = new PriorityQueue<>(10, new ScanResultComparator());
            sorted.addAll(scanResults);
            int accepted = 0;
            boolean connectedWritten = false;
            // At most five records are written here; the connected AP is keyed "connectedNetwork"
            // and the others "availableNetwork".
            while (accepted < 5 && !sorted.isEmpty()) {
                ScanResult sr = sorted.poll();
                String key;
                boolean isConnected = sr.BSSID != null && sr.BSSID.equals(currentBssid);
                if (isConnected) {
                    key = "connectedNetwork";
                    connectedWritten = true;
                } else {
                    key = "availableNetwork";
                }
                message.putMessage(key, scanResultMessage(sr, isConnected ? currentDownload : -1));
                accepted++;
            }
            // If the connected AP was not among the five strongest, the rest of the queue is
            // searched so that it is still reported.
            if (!connectedWritten) {
                ScanResult sr;
                while ((sr = sorted.poll()) != null) {
                    if (sr.BSSID != null && sr.BSSID.equals(currentBssid)) {
                        message.putMessage("connectedNetwork", scanResultMessage(sr, currentDownload));
                    }
                }
            }
            sorted.clear();

            FrequencyCountReport channels = FrequencyCountReport.fromScanResults(scanResults);
            if (channels.hasFrequencies()) {
                message.putElement("channels", channels);
            }
        } else {
            // Reached only when connected is true, so wi is non-null here; the frequency is
            // unknown and is sent as -1.
            message.putTime("ts", SystemInfo.getNowMillis());
            message.putMessage("connectedNetwork", connectionMessage(wi, -1));
        }

        return message;
    }

    /**
     * With SSID permission the raw SSID is returned; otherwise WifiSsidFilter returns the SSID
     * only if it matches a configured prefix, possibly replaced by the mask, and an empty string
     * if it does not.
     */
    @Nullable
    private String formatSsid(@Nullable String ssid) {
        if (ssidEnabled) {
            return ssid;
        }
        String filtered = WifiSsidFilter.filterSsid(ssid);
        return filtered.length() > 0 ? filtered : "";
    }

    /**
     * Runs on each scan callback: a pending connection status is resent with the new scan, and a
     * movement sample is taken when more than 30 seconds have passed since the last one.
     */
    private void updateTimers() {
        if (snapshotPending) {
            connectionStatus.updateFromScan(scanResults, lastScanTime, connectedTime);
            sendConnectionStatus();
            snapshotPending = false;
        }
        if (this.fingerprint != null && (SystemInfo.getElapsedRealtime() - this.lastUpdateTime > 30000)) {
            sampleSignal();
        }
    }

    /**
     * A scan counts as recent when it arrived less than five minutes (300000 ms) ago on the
     * elapsed clock and is non-empty.
     */
    private boolean hasRecentScan() {
        return (SystemInfo.getElapsedRealtime() - lastScanTime < 300000) && (scanResults != null) && (scanResults.size() > 0);
    }

    /**
     * Acts only on changes: entering state 3 starts sampling, and leaving it flushes the samples
     * and drops the fingerprint; exceptions are ignored.
     */
    private void checkWifiState() {
        try {
            if (!wifiOn && wifiSource.getWifiStateCode() == 3) {
                startSampling();
                wifiOn = true;
            } else if (wifiOn && wifiSource.getWifiStateCode() != 3) {
                wifiOn = false;
                stopFingerprint();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The new fingerprint is seeded with the current scan, which its first update then uses as the
     * previous scan.
     */
    private void startSampling() {
        this.lastUpdateTime = SystemInfo.getElapsedRealtime();
        this.lastFlushTime = SystemInfo.getElapsedRealtime();
        this.samples = new HashMap<>();
        this.fingerprint = new WifiFingerprint(scanResults);
    }

    /**
     * Writes pending samples as one "mobW" tag with a version, a formatted time and one e{...} per
     * sample holding its age in hex seconds and its fingerprint. For example, a 90-second-old
     * "|c|1e" sample becomes "e{5a|c|1e}". The map is replaced even when empty.
     */
    private void flushSamples() {
        if (samples != null && samples.size() > 0) {
            long nowTime = SystemInfo.getNowMillis();
            StringBuilder wifiSignals = new StringBuilder();
            wifiSignals.append("mobW");
            wifiSignals.append("{v{1}t{");
            wifiSignals.append(TimeUtils.formatTimeWithOffset(nowTime));
            wifiSignals.append("}");
            for (final long k : samples.keySet()) {
                final long elapsed = nowTime - k;
                String elapsedTime = Long.toHexString(elapsed / 1000);
                wifiSignals.append("e{").append(elapsedTime).append(samples.get(k)).append("}");
            }
            wifiSignals.append("}");
            MonitorManager.getInstance().appendMetadataTag(getTag(), wifiSignals.toString());
        }
        samples = new HashMap<>();
    }

    private void sendConnectionStatus() {
        MonitorManager.getInstance().appendMetadataTag(getTag(), connectionStatusMessage(connectionStatus).toString());
        messageCount += 1;
    }

    @Override
    public void onNetworkInfoChanged(NetworkInfo netInfo) {
        onStateChanged(netInfo);
        if (scanEnabled) {
            checkWifiState();
        }
    }

    @Override
    public void onWifiStateChanged2(int newWifiState) {
    }

    /**
     * Both clocks are read: elapsed time feeds the five-minute and sampling intervals, and wall
     * time feeds the "t" field.
     */
    @Override
    public void onScanResultsChanged(List<ScanResult> scanList) {
        this.scanResults = scanList;
        this.lastScanTime = SystemInfo.getElapsedRealtime();
        this.scanWallTime = SystemInfo.getNowMillis();
        updateTimers();
    }

    @Override
    public void onRssiChanged(int newRssi) {
    }

    /**
     * Returns the current status and also appends it as a tag, then resets messageCount so the
     * next period may again send up to 200 status messages.
     */
    @Override
    public StringBuilder buildReport() {
        this.connectionStatus.timestamp = SystemInfo.getNowMillis();
        StringBuilder body = new StringBuilder()
                .append(connectionStatusMessage(connectionStatus));
        sendConnectionStatus();
        this.messageCount = 0;
        return body;
    }

    @Override
    public String getVersion() {
        return "v{5}";
    }

    @Override
    public String getTag() {
        return "Wifi";
    }

    @Override
    public ReportBuilder getBuilder() {
        return this;
    }

    /**
     * Orders by level descending, so a PriorityQueue polls the strongest signal first; equal
     * levels compare as equal.
     */
    private static class ScanResultComparator implements Comparator<ScanResult> {
        @Override
        public int compare(ScanResult o1, ScanResult o2) {
            if (o1 == null) {
                return -1;
            }
            if (o2 == null) {
                return 1;
            }
            if (o1.level > o2.level) {
                return -1;
            } else if (o1.level < o2.level) {
                return 1;
            } else {
                return 0;
            }
        }
    }

}
