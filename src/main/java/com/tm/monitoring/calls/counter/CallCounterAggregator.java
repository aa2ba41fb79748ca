/*
 * Builds per-day CounterBucket lists from the CdrData returned by getSessionBatches.
 * collectBuckets first creates an empty bucket for each day of the span. It then passes each
 * in-span record through applyRounding and adds it to the matching day's MT or MO CallTotals,
 * appending a new bucket when no day matches. sumRange then folds a range of days, and
 * selectTotals reads one direction or both.
 */
package com.tm.monitoring.calls.counter;

import androidx.annotation.WorkerThread;

import com.tm.limits.VoiceLimit;
import com.tm.monitoring.CdrData;
import com.tm.monitoring.MonitorManager;
import com.tm.util.time.TimeSpan;
import com.tm.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Aggregates stored call counter data into daily buckets, applying the
 * configured counter rounding.
 */
public class CallCounterAggregator {

    /**
     * startTime is the start of the bucket's day. mergeCount counts the buckets folded in, itself
     * included.
     */
    public static class CounterBucket {
        long startTime;
        long mergeCount;

        CallTotals mtTotals;
        CallTotals moTotals;

        public CallTotals getMtTotals() {
            return this.mtTotals;
        }

        public CounterBucket() {
            this.startTime = 0;
            this.mergeCount = 1;
            this.mtTotals = new CallTotals();
            this.moTotals = new CallTotals();
        }

        /**
         * startTime is taken over only while it is still 0, so a fresh bucket keeps the start of
         * the first bucket merged into it.
         */
        public void merge(CounterBucket counterBucket) {
            if(this.startTime == 0)
                this.startTime = counterBucket.startTime;

            this.mtTotals.add(counterBucket.mtTotals);
            this.moTotals.add(counterBucket.moTotals);
            this.mergeCount++;
        }

        public CallTotals getMoTotals() {
            return this.moTotals;
        }

        public long getStartTime() {
            return this.startTime;
        }
    }

    /**
     * Only MO (direction 0) duration (type 1) values are rounded, and the passed object is changed
     * in place. Example: with minimum 60 and step 60, a value of 61 becomes 120.
     */
    private CdrData applyRounding(CdrData cdrData, CounterRounding counterRounding) {
        if (cdrData.getDirection() == 0 && counterRounding != null && cdrData.getType() == 1) {
            cdrData.setValue((int) counterRounding.roundUpToStep(cdrData.getValue()));
        }

        return cdrData;
    }

    private CounterBucket findBucket(List<CounterBucket> buckets, long timestamp) {
        long day = TimeUtils.startOfDay(timestamp);
        for(CounterBucket bucket:buckets) {
            if(bucket.startTime == day) {
                return bucket;
            }
        }

        return null;
    }

    /**
     * Types other than 0 and 1, such as special buckets, add nothing.
     */
    private void accumulate(CdrData cdrData, CounterBucket bucket) {
        CallTotals totals = cdrData.direction == 1 ? bucket.mtTotals : bucket.moTotals;

        // type 0 holds call counts, type 1 call durations
        switch (cdrData.type) {
            case 0:
                totals.count += cdrData.getValue();
                break;
            case 1:
                totals.total += cdrData.getValue();
                break;
        }
    }

    /**
     * Needed when the span end falls exactly on a day start: a record stamped with that end has no
     * pre-created bucket, because the day loop stops before the end.
     */
    private void addNewBucket(List<CounterBucket> buckets, CdrData cdrData) {
        CounterBucket counterBucket = new CounterBucket();
        counterBucket.startTime = TimeUtils.startOfDay(cdrData.timestamp);
        accumulate(cdrData, counterBucket);
        buckets.add(counterBucket);
    }

    private void addToBuckets(List<CounterBucket> buckets, CdrData cdrData) {
        if(!buckets.isEmpty()) {
            CounterBucket counterBucket = findBucket(buckets, cdrData.timestamp);
            if(counterBucket != null) {
                accumulate(cdrData, counterBucket);
            } else {
                addNewBucket(buckets, cdrData);
            }
        } else {
            addNewBucket(buckets, cdrData);
        }
    }

    /**
     * Merges all buckets whose start time lies within the given range
     * @return the merged bucket
     */
    public CounterBucket sumRange(List<CounterBucket> counterBuckets, long rangeStart, long rangeEnd) {
        // Both range ends are inclusive. A null list or no match returns an empty bucket with
        // startTime 0.
        CounterBucket retVal = new CounterBucket();
        if(counterBuckets != null) {
            for(CounterBucket counterBucket: counterBuckets) {
                if(counterBucket.startTime >= rangeStart && counterBucket.startTime <= rangeEnd) {
                    retVal.merge(counterBucket);
                }
            }
        }

        return retVal;
    }

    /**
     * Selects the totals to extract according to the given direction
     * @return the selected totals
     */
    public CallTotals selectTotals(CounterBucket counterBucket, VoiceLimit.CallDirection callDirection) {
        // For any direction other than MT or MO, a new object holds the sum of both, so the bucket
        // is left unchanged.
        CallTotals moBucket = counterBucket.moTotals;
        CallTotals mtBucket = counterBucket.mtTotals;

        // For MT and MO the bucket's own CallTotals are returned, so changing them changes the
        // bucket.
        if(callDirection == VoiceLimit.CallDirection.MT) {
            return mtBucket;
        } else if(callDirection == VoiceLimit.CallDirection.MO) {
            return moBucket;
        } else {
            CallTotals sum = new CallTotals();
            sum.add(mtBucket);
            sum.add(moBucket);
            return sum;
        }
    }

    /**
     * Creates daily buckets for the time span and populates them with stored data within that time span
     * @param timeSpan the time span to search
     * @return the collected buckets
     */
    @WorkerThread
    public List<CounterBucket> collectBuckets(TimeSpan timeSpan, CounterRounding counterRounding) {

        // The loop steps 86400000 ms from the first day's start while still below the span end.
        // Example: a span from 10:00 on day 1 to 09:00 on day 3 gives buckets for days 1, 2 and 3.
        List<CounterBucket> buckets = new ArrayList<>();

        // Create one bucket per day
        for (long pos = TimeUtils.startOfDay(timeSpan.getStart()); pos < timeSpan.getEnd(); pos += 86400000L) {
            CounterBucket bucket = new CounterBucket();
            bucket.startTime = TimeUtils.startOfDay(pos);
            buckets.add(bucket);
        }

        // Without a MonitorManager instance, the day buckets are returned with zero totals.
        // Records are kept when their timestamp lies within the span, with both ends inclusive.
        MonitorManager mm = MonitorManager.getInstance();
        if(mm != null) {
            CdrData[] cdrBatches = mm.getSessionBatches();
            if (cdrBatches != null && cdrBatches.length > 0) {
                for (CdrData cdrData : cdrBatches) {
                    if(cdrData.timestamp >= timeSpan.getStart() && cdrData.timestamp <= timeSpan.getEnd()) {
                        addToBuckets(buckets, applyRounding(cdrData, counterRounding));
                    }
                }
            }
        }

        return buckets;
    }
}
