package com.ixvoza.netperform.speedtest.result;

import androidx.annotation.Nullable;

/**
 * Value object including result of a website test.
 */
public class WebsiteResult extends TaskResult {

    private int delay;

    /**
     * Returns the loading time of a web page in seconds.
     * Returns null if invalid.
     */
    public
    @Nullable
    Double getLoadingTimeSeconds() {
        // The cast to double keeps the fraction: 1500 ms gives 1.5 s, where integer division would
        // give 1. A zero or negative delay returns null.
        return this.delay > 0 ? (double) this.delay / 1000 : null;
    }

    /**
     * Sets the loading time of a web page in milliseconds.
     */
    public void setDelay(int value) {
        this.delay = value;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(super.toString());

        result.append("\n").append("LoadingTime [s]: ");

        if (this.delay > 0)
            result.append((double)this.delay / 1000);
        else
            result.append("N/A");

        return result.toString();
    }
}
