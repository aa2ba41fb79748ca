package com.ixvoza.netperform.speedtest.history;

import androidx.annotation.NonNull;

import com.sdk.core.SdkUtils;
import com.sdk.speedtest.SpeedTestRecord;
import com.ixvoza.netperform.speedtest.SpeedTestAveragingMode;

/**
 * A value object that represents a speed test record.
 */
public class SpeedTestEntry {

    private SpeedTestRecord record;

    /**
     * Creates a <b>SpeedTestEntry</b>.
     */
    public SpeedTestEntry() {
        super();
        // New entries start from the SDK record defaults, not from an empty record.
        record = new SpeedTestRecord(SdkUtils.getRecordDefaults());
    }

    /**
     * Creates a <b>SpeedTestEntry</b> instance based on given record.
     */
    SpeedTestEntry(@NonNull SpeedTestRecord record) {
        super();
        // No copy is taken here; this entry wraps the given record itself.
        this.record = record;
    }

    /**
     * Returns download throughput.
     */
    public int getDownlinkThroughput() {
        return record.getDownlinkThroughput();
    }

    /**
     * Returns upload throughput.
     */
    public int getUplinkThroughput() {
        return record.getUplinkThroughput();
    }

    /**
     * Returns throughput calculation method.
     */
    public SpeedTestAveragingMode getThroughputCalculationMethod() {
        return record.getThroughputCalculationMethod();
    }

    /**
     * Returns network type.
     */
    public NetworkType getNetworkType() {
        // Any code other than 0 maps to WIFI, so unexpected codes never map to MOBILE.
        return NetworkType.fromCode(record.getNetworkTypeCode());
    }

    /**
     * Returns network sub-type.
     */
    public int getNetworkSubType() {
        return record.getNetworkSubType();
    }

    /**
     * Returns network provider.
     */
    public String getNetworkProvider()
    {
        return record.getNetworkProvider();
    }

    /**
     * Returns the time of the speed test.
     */
    public long getTime() {
        return record.getTime();
    }

    /**
     * Returns the longitude of the test.
     * Value of zero means that no location data is available in this entry - i.e. <b>hasLocation()</b>.
     */
    public double getLongitude() {
        return record.getLongitude();
    }

    /**
     * Returns the latitude of the test.
     * Value of zero means that no location data is available in this entry - i.e. <b>hasLocation()</b>.
     */
    public double getLatitude() {
        return record.getLatitude();
    }

    /**
     * Returns true if location data actually exists in this entry.
     */
    public boolean hasLocation() {
        // Both coordinates must be non-zero, so a test taken exactly on the equator or on the
        // prime meridian reports no location.
        return record.getLatitude() != 0 && record.getLongitude() != 0;
    }

    /**
     * Returns minimum ICMP delay.
     */
    public double getICMPPingMin() {
        return record.getIcmpPingMin();
    }

    /**
     * Returns minimum HTTP ping delay.
     */
    public double getHttpPingMin() {
        return record.getHttpPingMin();
    }

    /**
     * Returns minimum ping delay.
     */
    public double getPingMin() {
        return record.getPingMin();
    }

    /**
     * Returns the website loading time in <b>seconds</b>, or 0 if not available.
     */
    public double getWebsiteLoadingTimeSeconds() {
        // Zero or negative milliseconds yield 0. Otherwise the division is done in float and then
        // widened, so 1500 ms gives 1.5 s, with possible small float rounding.
        return record.getWebsiteLoadingTimeMillis() <= 0 ? 0 : (float) record.getWebsiteLoadingTimeMillis() / 1000;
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
     * Package-private so SpeedTestHistory can hand the wrapped record to SpeedTestStorage.
     */
    SpeedTestRecord getRecord() { return record; }
}
