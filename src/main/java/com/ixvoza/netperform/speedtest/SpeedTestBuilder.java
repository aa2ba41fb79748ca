/*
 * Collects a context, a listener and a speed test configuration and hands them to a new
 * SpeedTestTaskRunner in build(). The configuration comes from
 * BaseSpeedTest.getSpeedTestInstance() with its video flag switched off, and setVerbose can switch
 * its web flags before building.
 */
package com.ixvoza.netperform.speedtest;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tm.speedtest.SpeedTestConfig;

import java.util.Objects;

/**
 * Builds a new instance of {@link SpeedTestTaskRunner} with {@link SpeedTestBuilder#build()}.
 */
public class SpeedTestBuilder {

    private final Context context;
    private final SpeedTestConfig config;

    private final SpeedTestListener listener;

    public SpeedTestBuilder(@NonNull Context context, @NonNull SpeedTestListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 'context' must not be null.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 'listener' must not be null.");
        }

        this.context = context;
        this.listener = listener;

        config = BaseSpeedTest.getSpeedTestInstance();
        resetConfig();
    }

    private void resetConfig() {
        // Each new builder clears the video flag, and this class offers no call that sets it
        // again.
        config.setFlagVideo(false);
    }

    @NonNull
    public SpeedTestTaskRunner build() {
        return new SpeedTestTaskRunner(
                Objects.requireNonNull(context, "Invalid null object: 'context'."),
                Objects.requireNonNull(listener, "Invalid null object: 'listener'."),
                Objects.requireNonNull(config, "Invalid null object: 'stConfig'.")
        );
    }

    /**
     * Sets the web flags of the configuration.
     *
     * @param verbose boolean
     * @return Builder
     */
    public SpeedTestBuilder setVerbose(boolean verbose) {
        // The web flag decides whether the runner plans a website phase (code 5 when set, 0
        // otherwise), and both flags follow the same argument.
        config.setFlagWeb(verbose);
        config.setFlagForcedWeb(verbose);
        return this;
    }
}
