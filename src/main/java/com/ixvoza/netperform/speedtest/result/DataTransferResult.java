package com.ixvoza.netperform.speedtest.result;

/**
 * Value object including result of a data transfer test.
 */
public class DataTransferResult extends TaskResult {

    private double throughputAverage;
    private double throughputBest50;
    private double throughput;

    /**
     * Returns the throughput.
     * Returns null if invalid.
     */
    public Double getThroughput() {
        // Zero or negative is reported as null, so a throughput that was never set reads as
        // invalid.
        return this.throughput > 0 ? this.throughput : null;
    }

    /**
     * Sets the throughput calculated on the whole test duration.
     */
    public void setThroughputAverage(double value) {
        this.throughputAverage = value;
    }

    /**
     * Sets the throughput calculated using the best 50% intervals out of all test intervals.
     */
    public void setThroughputBest50(double value) {
        this.throughputBest50 = value;
    }

    /**
     * Sets the throughput.
     */
    public void setThroughput(double value) {
        this.throughput = value;
    }

    @Override
    public String toString()
    {
        // Lists the average and best-50 values, printing N/A for any value that is zero or
        // negative. The throughput field itself is not printed.
        StringBuilder result = new StringBuilder(super.toString());

        result.append("\n").append("Throughput [KBits]: ");

        if (this.throughputAverage > 0)
            result.append(this.throughputAverage);
        else
            result.append("N/A");

        result.append("\n").append("Throughput best 50 [KBits]: ");

        if (this.throughputBest50 > 0)
            result.append(this.throughputBest50);
        else
            result.append("N/A");

        return result.toString();
    }
}
