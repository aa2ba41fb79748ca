package com.ixvoza.netperform.speedtest.history;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.tm.speedtest.history.HistoryEntry;
import com.ixvoza.netperform.speedtest.SpeedTestAveragingMode;

/**
 * A value object that represents a speed test record.
 */
public class SpeedTestEntry {

    private HistoryEntry record;

    /**
     * Creates a <b>SpeedTestEntry</b>.
     */
    public SpeedTestEntry() {
        super();
        // New entries start from the record defaults, dated now.
        record = new HistoryEntry(SystemInfo.getNowMillis());
    }

    /**
     * Creates a <b>SpeedTestEntry</b> instance based on given record.
     */
    SpeedTestEntry(@NonNull HistoryEntry record) {
        super();
        // No copy is taken here; this entry wraps the given record itself.
        this.record = record;
    }

    /**
     * Returns download throughput.
     */
    public int getDownlinkThroughput() {
        return record.getDownloadSpeed(); // column speed (StatsDatabase.bindSpeedtest)
    }

    /**
     * Returns upload throughput.
     */
    public int getUplinkThroughput() {
        return record.getUploadSpeed(); // column speed_upload
    }

    /**
     * Returns throughput calculation method.
     */
    public SpeedTestAveragingMode getThroughputCalculationMethod() {
        return record.getAggregation();
    }

    /**
     * Returns network type.
     */
    public NetworkType getNetworkType() {
        // Any code other than 0 maps to WIFI, so unexpected codes never map to MOBILE.
        return NetworkType.fromCode(record.getNetworkType()); // column networktype
    }

    /**
     * Returns network sub-type.
     */
    public int getNetworkSubType() {
        return record.getNetworkSubType(); // column networksubtype
    }

    /**
     * Returns network provider.
     */
    public String getNetworkProvider()
    {
        return record.getNetworkProvider(); // column networkprovider
    }

    /**
     * Returns the time of the speed test.
     */
    public long getTime() {
        return record.getTimestamp();
    }

    /**
     * Returns the longitude of the test.
     * Value of zero means that no location data is available in this entry - i.e. <b>hasLocation()</b>.
     */
    public double getLongitude() {
        return record.getLongitude(); // column longitude
    }

    /**
     * Returns the latitude of the test.
     * Value of zero means that no location data is available in this entry - i.e. <b>hasLocation()</b>.
     */
    public double getLatitude() {
        return record.getLatitude(); // column latitude
    }

    /**
     * Returns true if location data actually exists in this entry.
     */
    public boolean hasLocation() {
        // Both coordinates must be non-zero, so a test taken exactly on the equator or on the
        // prime meridian reports no location.
        return getLatitude() != 0 && getLongitude() != 0;
    }

    /**
     * Returns minimum ICMP delay.
     */
    public double getICMPPingMin() {
        return record.getIcmpMinDelay(); // second value packed in column min, as the engine stores it
    }

    /**
     * Returns minimum HTTP ping delay.
     */
    public double getHttpPingMin() {
        return record.getHttpMinDelay(); // first value packed in column min, as the engine stores it
    }

    /**
     * Returns minimum ping delay.
     */
    public double getPingMin() {
        return record.getMinPingDelay(); // the lower of the two above that is set
    }

    /**
     * Returns the website loading time in <b>seconds</b>, or 0 if not available.
     */
    public double getWebsiteLoadingTimeSeconds() {
        // Zero or negative milliseconds yield 0. Otherwise the division is done in float and then
        // widened, so 1500 ms gives 1.5 s, with possible small float rounding.
        // The time is stored in column website_time.
        return record.getWebsiteTime() <= 0 ? 0 : (float) record.getWebsiteTime() / 1000;
    }

    /**
     * Network type.
     */
    public enum NetworkType {
        MOBILE(0),
        WIFI(1);

        private int code = 0;

        NetworkType(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

        // Any non-zero code counts as WIFI.
        private static NetworkType fromCode(int id) {
            return id != 0 ? WIFI : MOBILE;
        }
    }

    /**
     * Package-private so SpeedTestHistory can hand the wrapped record to the history store.
     */
    HistoryEntry getRecord() { return record; }
}
