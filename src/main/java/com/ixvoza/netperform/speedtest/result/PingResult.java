package com.ixvoza.netperform.speedtest.result;

/**
 * Value object including result of ping test.
 */
public class PingResult extends TaskResult {

    /**
     * All three delays default to 0. The getters and toString() treat 0 as missing until a setter
     * supplies a positive value.
     */
    private double minDelayMillis;
    private double averageDelayMillis;
    private double averageDelayBest3of5Millis;

    /**
     * Returns minimum delay (ms).
     * Returns null if invalid.
     */
    public Double getMinDelayMillis() {
        // A non-positive delay means "no measurement", so a measured 0 ms also comes back as null.
        // The other two getters follow the same rule.
        return this.minDelayMillis > 0 ? this.minDelayMillis : null;
    }

    /**
     * Returns average delay (ms).
     * Returns null if invalid.
     */
    public Double getAverageDelayMillis() {
        return this.averageDelayMillis > 0 ? this.averageDelayMillis : null;
    }

    /**
     * Returns the average delay (ms) calculated using the best 3 values out of all 5 test intervals.
     * Returns null if invalid.
     */
    public Double getAverageDelayBest3of5Millis() {
        return this.averageDelayBest3of5Millis > 0 ? this.averageDelayBest3of5Millis : null;
    }

    /**
     * Sets minimum delay (ms).
     */
    public void setMinDelayMillis(double value) {
        this.minDelayMillis = value;
    }

    /**
     * Sets average delay (ms).
     */
    public void setAverageDelayMillis(double value) {
        this.averageDelayMillis = value;
    }

    /**
     * Sets the average delay (ms) calculated using the best 3 values out of all 5 test intervals.
     */
    public void setAverageDelayBest3of5Millis(double value) {
        this.averageDelayBest3of5Millis = value;
    }

    @Override
    public String toString()
    {
        // Appends to the base text, printing each delay as N/A under the same non-positive rule as
        // the getters.
        StringBuilder result = new StringBuilder(super.toString());

        result.append("\n").append("Min [ms]: ");

        if (this.minDelayMillis > 0)
            result.append(this.minDelayMillis);
        else
            result.append("N/A");

        result.append("\n").append("Avg [ms]: ");

        if (this.averageDelayMillis > 0)
            result.append(this.averageDelayMillis);
        else
            result.append("N/A");

        result.append("\n").append("Best 3 of 5 [ms]: ");

        if (this.averageDelayBest3of5Millis > 0)
            result.append(this.averageDelayBest3of5Millis);
        else
            result.append("N/A");

        return result.toString();
    }
}
