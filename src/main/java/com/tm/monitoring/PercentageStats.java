package com.tm.monitoring;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.network.android.NetworkTypes;
import com.tm.monitoring.calls.counter.CallCounterAggregator;
import com.tm.monitoring.calls.counter.CounterRounding;
import com.tm.observer.ObservableBase;
import com.tm.scheduling.Schedulers;
import com.tm.scheduling.ScheduledTask;
import com.tm.tracing.apps.AppTraceManager;
import com.tm.tracing.apps.AppUsageBucket;
import com.tm.util.Validator;
import com.tm.util.time.TimeSpan;
import com.tm.util.time.TimeUtils;
import com.ixvoza.netperform.NetPerformException;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PercentageStats {

    static {
        new StatsUpdateTask();
    }

    PercentageStats() {
    }

    @Nullable
    public Double getPercentage(NetworkTypes.NetworkFilter networkType) {
        // Uses 30 days, the largest window getPercentageOverDays() accepts.
        return this.getPercentageOverDays(networkType, 30);
    }

    static double roundToHundredths(double value) {
        // Rounds to two decimals: 66.6666 × 100 = 6666.66, which rounds to 6667, and 6667 / 100.0
        // = 66.67.
        return Math.round(value * 100) / 100.0;
    }

    /**
     * @param networkType
     *      network bearer type
     *
     * @return percentage based on connectivity test within amount of days (goes back from today)
     *         null if there are no connectivity test results in given time range
     * @throws NetPerformException
     *      if the range of dates is wrong
     */
    @Nullable
    public Double getPercentageOverDays(NetworkTypes.NetworkFilter networkType, int numberOfDays) throws NetPerformException {
        // Only 1 to 30 days inclusive are accepted.
        Validator.checkRange(numberOfDays, 1, 30, "numberOfDays");

        if (MonitorManager.getCore() != null) {
            // numberOfDays - 1, so the window includes today; 1 means from the start of today.
            long startOfDay = TimeUtils.getStartOfDayOffset(numberOfDays - 1);
            int connectionsCount = MonitorManager.getFileStorage().countConnectTests(startOfDay, networkType);
            final int failuresCount = MonitorManager.getFileStorage().countFailedConnectTests(startOfDay, networkType);

            // With no tests the result is null, which also avoids dividing by zero. Example: 8
            // tests with 2 failures give 100.0 × 6 / 8 = 75.0.
            if (connectionsCount > 0) {
                final double percentage = 100.0 * (connectionsCount - failuresCount) / connectionsCount;
                return roundToHundredths(percentage);
            }
        }
        return null;
    }

    /**
     * @return an instance of PercentageStats or null if the monitor is not running
     */
    public static PercentageStats getInstance() {
        // Null while no core is running.
        return MonitorManager.getCore() != null ?
                MonitorManager.getCore().getPercentageStats() :
                null;
    }

    public List<CallCounterAggregator.CounterBucket> getCallCounts(TimeSpan range, CounterRounding counterGroup) throws IllegalArgumentException {
        TimeRangeValidator.validateTimeRange(range);

        return new CallCounterAggregator().collectBuckets(range, counterGroup);
    }

    /**
     * Get all application traces
     *
     * @param timeRange {@link TimeSpan}
     * @return {@link AppUsageBucket}
     * @throws IllegalArgumentException when the end time is not after the start time
     * @throws IllegalArgumentException when start or end time are not positive
     */
    public @NonNull
    List<AppUsageBucket> getAppUsage(@NonNull TimeSpan timeRange) throws IllegalArgumentException {
        TimeRangeValidator.validateTimeRange(timeRange);
        return AppTraceManager.getInstance().getAppTraces(timeRange);
    }

    private static class StatsUpdateTask extends ObservableBase<StatsListener> {
        private static ScheduledTask scheduledTask;

        private synchronized void notifyListeners(PercentageStats stats) {
            for (StatsListener listener : getListeners()) {
                listener.onStatsUpdated(stats);
            }
        }

        private void runUpdate() {
            final PercentageStats stats = PercentageStats.getInstance();
            if (stats != null) {
                synchronized (this) {
                    notifyListeners(stats);
                    clear();
                }
            }
        }

        @Override
        public void onActivate() {
            // Runs once, 150 ms after activation, on the main scheduler.
            scheduledTask = Schedulers.getMainScheduler2().scheduleDelayed(
                    150, TimeUnit.MILLISECONDS, this::runUpdate);
        }

        @Override
        public void onDeactivate() {
            // Assumes onActivate() has already set scheduledTask.
            scheduledTask.cancel();
        }
    }

    public interface StatsListener {
        void onStatsUpdated(PercentageStats stats);
    }

}
