/*
 * Turns call traces into CdrData buckets, each with a type (count, duration or special) and a
 * direction (MT or MO). collectBuckets picks the path by SDK level. From 16 up,
 * collectBucketsFromCalls builds a small bucket set through createBuckets for each call and for
 * each inner history entry. Below that, collectBucketsLegacy sums the calls inside the
 * lastCheck..currentTime window into one set of six buckets per day. Both paths end in
 * filterValidBuckets, so only buckets with a positive value and timestamp are returned.
 */
package com.tm.monitoring.calls.counter;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.lanberio.runtime.DeviceRuntime;
import com.tm.monitoring.CdrData;
import com.tm.monitoring.calls.CallEntry;
import com.tm.monitoring.calls.CallTrace;
import com.tm.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class CallBucketBuilder {

    /**
     * Drops every bucket whose value or timestamp is not positive. This removes the zero
     * placeholders the legacy path creates ahead of time, and also any duration bucket built for a
     * zero-length call.
     */
    @NonNull
    private ArrayList<CdrData> filterValidBuckets(ArrayList<CdrData> tempList) {
        ArrayList<CdrData> retVal = new ArrayList<>();
        for(CdrData cdrBucket : tempList) {
            if(cdrBucket.value > 0 && cdrBucket.timestamp > 0) {
                retVal.add(cdrBucket);
            }
        }
        return retVal;
    }


    /**
     * callType 1 gives an MT count of 1 plus an MT duration, callType 2 gives the same pair for
     * MO, callType 3 gives one MT special bucket of 1, and any other type gives nothing. Example:
     * callType 2, duration 45 and time T yield an MO count of 1 and an MO duration of 45, both
     * stamped T.
     */
    List<CdrData> createBuckets(long callTime, int duration, int callType) {
        ArrayList<CdrData> list = new ArrayList<>();

        // Bucket types: 0 count, 1 duration, 2 special; directions: 1 MT, 0 MO
        try {
            CdrData countBucket = null;
            CdrData durationBucket = null;
            CdrData supportedBucket = null;

            switch (callType) {
                case 1:
                    countBucket = new CdrData(0, 1);
                    countBucket.value++;
                    durationBucket = new CdrData(1, 1);
                    durationBucket.value = duration;
                    break;
                case 2:
                    countBucket = new CdrData(0, 0);
                    countBucket.value++;
                    durationBucket = new CdrData(1, 0);
                    durationBucket.value = duration;
                    break;
                case 3:
                    supportedBucket = new CdrData(2, 1);
                    supportedBucket.value++;
                    break;
            }

            if (countBucket != null) {
                countBucket.setTimestamp(callTime);
                list.add(countBucket);
            }
            if (durationBucket != null) {
                durationBucket.setTimestamp(callTime);
                list.add(durationBucket);
            }
            if (supportedBucket != null) {
                supportedBucket.setTimestamp(callTime);
                list.add(supportedBucket);
            }
        } catch (Exception ignore) { }

        // An exception ends building early, but the buckets already added are still filtered and
        // returned.
        return filterValidBuckets(list);
    }

    /**
     * Null traces are skipped. Session info, when present, replaces the trace's own time, duration
     * and category, and a session type above 7 falls back to the trace category. The current call
     * only adds buckets when both its duration and its time are positive.
     */
    @VisibleForTesting
    CdrData[] collectBucketsFromCalls(CallTrace[] callArray) {
        ArrayList<CdrData> mergeList = new ArrayList<>();

        for (CallTrace calltrace : callArray) {
            if (calltrace != null) {
                CallEntry activeCall = calltrace.getSessionInfo();
                int duration;
                int callType;
                long callTime;
                if(activeCall == null) {
                    callTime = calltrace.getInCallTime();
                    duration = calltrace.getDurationSeconds();
                    callType = calltrace.getCallCategory();
                } else {
                    callTime = activeCall.getTimestamp();
                    duration = activeCall.getDuration();
                    callType = activeCall.getType();
                    if (callType > 7) {
                        callType = calltrace.getCallCategory();
                    }
                }
                if (duration > 0 && callTime> 0) {
                    mergeList.addAll(createBuckets(callTime, duration, callType));
                }

                // History adds buckets only when it holds at least three entries. The first and
                // last entries are removed from the map getCallHistory returned, so three entries
                // leave just the middle one. History types are used as stored, without the above-7
                // fallback.
                TreeMap<Long, CallEntry> historyList = calltrace.getCallHistory();
                if (historyList != null && !historyList.isEmpty() && historyList.size() > 2) {
                    // skip the first and the last history entry
                    historyList.pollFirstEntry();
                    historyList.pollLastEntry();

                    for (Map.Entry<Long, CallEntry> item : historyList.entrySet()) {
                        CallEntry historical = item.getValue();
                        if(historical != null && historical.getDuration() > 0 && historical.getTimestamp() > 0) {
                            mergeList.addAll(createBuckets(historical.getTimestamp(), historical.getDuration(), historical.getType()));
                        }
                    }
                }
            }
        }

        CdrData[] retArray = new CdrData[mergeList.size()];
        mergeList.toArray(retArray);
        return retArray;
    }


    /**
     * lastCheck and currentTime matter only to the legacy path.
     */
    CdrData[] collectBuckets(CallTrace[] callArray, long lastCheck, long currentTime) {
        return (DeviceRuntime.getSdkVersion() >= 16) ? this.collectBucketsFromCalls(callArray) : this.collectBucketsLegacy(callArray, lastCheck, currentTime);
    }

    // Legacy aggregation used below API level 16
    @VisibleForTesting
    CdrData[] collectBucketsLegacy(CallTrace[] callArray, long lastCheck, long currentTime) {
        CdrData[] retValue = new CdrData[0];
        if (callArray.length > 0) {
            ArrayList<CdrData> mergeList = new ArrayList<>();
            // currentDay starts at 0, so the first call in the window always opens a new set of
            // six. The six buckets added before the loop therefore stay at zero and are filtered
            // out.
            long currentDay = 0;
            CdrData mtCount = new CdrData(0, 1);
            CdrData mtDuration = new CdrData(1, 1);
            CdrData mtSpecial = new CdrData(2, 1);
            CdrData moCount = new CdrData(0, 0);
            CdrData moDuration = new CdrData(1, 0);
            CdrData moSpecial = new CdrData(2, 0);

            mergeList.add(mtCount);
            mergeList.add(mtDuration);
            mergeList.add(mtSpecial);
            mergeList.add(moCount);
            mergeList.add(moDuration);
            mergeList.add(moSpecial);
            for (CallTrace call : callArray) {
                long offset = call.getTimeOffset();
                // Only offsets strictly between lastCheck and currentTime count. A fresh set of
                // six opens whenever a call's day differs from the previous call's day, so calls
                // out of day order open another set for a day already seen.
                if (lastCheck < offset && offset < currentTime) {
                    long newDay = TimeUtils.startOfDay(offset);
                    if (currentDay != newDay) {
                        currentDay = newDay;
                        mtCount = new CdrData(0, 1);
                        mtDuration = new CdrData(1, 1);
                        mtSpecial = new CdrData(2, 1);
                        moCount = new CdrData(0, 0);
                        moDuration = new CdrData(1, 0);
                        moSpecial = new CdrData(2, 0);

                        mergeList.add(mtCount);
                        mergeList.add(mtDuration);
                        mergeList.add(mtSpecial);
                        mergeList.add(moCount);
                        mergeList.add(moDuration);
                        mergeList.add(moSpecial);
                    }

                    int duration = call.getSessionFlag();
                    if (duration == 0) {
                        duration = call.getDurationSeconds();
                    }
                    boolean isSupported = call.isCallSupported();
                    // A call with a pre-call goes to MT; otherwise an in-call-only call goes to
                    // MO; zero durations are ignored. The direction's buckets take the latest
                    // offset as their timestamp. Example: MT calls of 30 s and 60 s on one day,
                    // one of them supported, give count 2, duration 90 and special 1.
                    if (call.isPreCallPresent() && duration > 0) {
                        mtCount.value++;
                        mtDuration.value += duration;
                        if (isSupported) mtSpecial.value++;
                        mtCount.timestamp = offset;
                        mtDuration.timestamp = offset;
                        mtSpecial.timestamp = offset;
                    } else if (call.isInCallOnly() && duration > 0) {
                        moCount.value++;
                        moDuration.value += duration;
                        if (isSupported) moSpecial.value++;
                        moCount.timestamp = offset;
                        moDuration.timestamp = offset;
                        moSpecial.timestamp = offset;
                    }
                }
            }
            ArrayList<CdrData> tempList = filterValidBuckets(mergeList);

            retValue = new CdrData[tempList.size()];
            tempList.toArray(retValue);
        }
        return retValue;
    }
}
