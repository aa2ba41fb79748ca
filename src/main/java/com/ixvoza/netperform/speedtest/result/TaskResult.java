package com.ixvoza.netperform.speedtest.result;

import com.ixvoza.netperform.speedtest.SpeedTestEnvironment;

/**
 * Base class for result types for various network operations.
 * Subclasses: {@link DataTransferResult}, {@link PingResult}, {@link WebsiteResult}.
 */
public abstract class TaskResult {

    /**
     * Until set, valid is false, timestamp is 0 and both environments are null. The getters return
     * these defaults unchanged.
     */
    private boolean valid;
    private long timestamp;
    /**
     * Start and end environments are held separately, and either may be null if its setter was
     * never called.
     */
    private SpeedTestEnvironment environmentStart;
    private SpeedTestEnvironment environmentEnd;

    /**
     * Returns true if valid result data is available.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Returns the timestamp.
     */
    public long getTimestamp()
    {
        return this.timestamp;
    }

    /**
     * Returns information for the environment at the start of the operation.
     */
    public SpeedTestEnvironment getEnvironmentStart()
    {
        return this.environmentStart;
    }

    /**
     * Returns information for the environment at the end of the operation.
     */
    public SpeedTestEnvironment getEnvironmentEnd()
    {
        return this.environmentEnd;
    }

    public void setValid(boolean value) {
        this.valid = value;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    public void setEnvironmentStart(SpeedTestEnvironment e) {
        this.environmentStart = e;
    }

    public void setEnvironmentEnd(SpeedTestEnvironment e) {
        this.environmentEnd = e;
    }
}
