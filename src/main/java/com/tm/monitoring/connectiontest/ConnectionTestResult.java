package com.tm.monitoring.connectiontest;

/**
 * One connection test as StatsDatabase stores it in the ConnectTest table: when and where it ran,
 * the network it ran on and its outcome counts.
 */
public class ConnectionTestResult {

    private final long timestamp;
    private final String operatorName;
    private final int cellTechnology;
    private final Object cellInfo;
    private final int locationCode;
    private final int signalLevel;
    private final int count;
    private final int quality;
    private final int sampleCount;
    private final int transport;

    public ConnectionTestResult(long timestamp, String operatorName, int cellTechnology, Object cellInfo,
                                int locationCode, int signalLevel, int count, int quality, int sampleCount,
                                int transport) {
        this.timestamp = timestamp;
        this.operatorName = operatorName;
        this.cellTechnology = cellTechnology;
        this.cellInfo = cellInfo;
        this.locationCode = locationCode;
        this.signalLevel = signalLevel;
        this.count = count;
        this.quality = quality;
        this.sampleCount = sampleCount;
        this.transport = transport;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public int getCellTechnology() {
        return cellTechnology;
    }

    public Object getCellInfo() {
        return cellInfo;
    }

    public int getLocationCode() {
        return locationCode;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public int getCount() {
        return count;
    }

    public int getQuality() {
        return quality;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getTransport() {
        return transport;
    }
}
