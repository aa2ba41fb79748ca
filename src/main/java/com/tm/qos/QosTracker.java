/*
 * Measures how long the radio spends in each Android service state and keeps per-day totals. Each
 * onServiceStateChanged call credits the time since the previous change to the state that held,
 * splitting it at midnight in accumulateElapsed, and mirrors the millisecond counters to
 * preferences at most once a minute. On a day change updateDailyRecord snapshots the counters into
 * currentRecord, which the Job methods canRun, execute and afterExecute write to the database
 * before the counters restart for the new period. refreshState flushes the running interval before
 * the percentage and report methods read the counters.
 */
package com.tm.qos;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.prefs.local.AppPrefs;
import com.tm.prefs.local.PrefsEditor;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.util.ErrorLogger;
import com.tm.util.Job;
import com.tm.util.StatsDatabase;
import com.tm.util.time.TimeUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public class QosTracker implements Job {
    /**
     * Reused instead of allocated per call: sessionStart marks the wall-clock start of the
     * interval being timed, lastStore the start of the current counting period (its day keys the
     * daily record), and now is scratch overwritten by several methods.
     */
    private final Calendar sessionStartCalendar = new GregorianCalendar();
    private final Calendar lastStoreCalendar = new GregorianCalendar();
    private final Calendar nowCalendar = new GregorianCalendar();
    /**
     * Statistics for Day Of Year
     */
    @NonNull
    private TreeMap<Integer, QosSeconds> dailyRecords = new TreeMap<>();
    /**
     * Snapshot waiting for the database; being non-null is what makes canRun return true, and
     * updateDailyRecord keeps an existing snapshot rather than refreshing it.
     */
    @Nullable
    private QosSeconds currentRecord = null;
    /**
     * Day of year captured in canRun for the pending write; -1 until canRun first returns true.
     */
    private int lastDay = -1;

    /**
     * Running totals in milliseconds for the current period, restored from preferences so time
     * counted before a process restart is kept.
     */
    private long inServiceMillis = AppPrefs.getLong2("qos.inservice", 0);
    private long emergencyOnlyMillis = AppPrefs.getLong2("qos.emergencyonly", 0);
    private long outOfServiceMillis = AppPrefs.getLong2("qos.outofservice", 0);
    private long powerOffMillis = AppPrefs.getLong2("qos.poweroff", 0);
    /**
     * getElapsedRealtime value at the last credited change; how long the current state lasted is
     * the difference against it, while day boundaries are judged from wall-clock time.
     */
    private long lastServiceChangeTime = 0;
    /**
     * last(current) state
     */
    private int currentServiceState;
    /**
     * Wall-clock time of the last counter write, used to throttle saveCounters.
     */
    private long lastSaveTime;

    public QosTracker() {
        // The period start defaults to now when no earlier database store was recorded.
        lastStoreCalendar.setTimeInMillis(AppPrefs.getLong2("qos.last_db_store", SystemInfo.getNowMillis()));

        // -1 marks an unknown state, whose time is never credited to any counter.
        currentServiceState = DeviceRuntime.getSignalProvider().getServiceState().getStateOrDefault(-1);
        lastServiceChangeTime = SystemInfo.getElapsedRealtime();
        lastSaveTime = SystemInfo.getNowMillis();
    }

    /**
     * Takes the current elapsed-realtime value and returns how much of the interval since
     * lastServiceChangeTime belongs to today. If the interval began on another day of year, the
     * pre-midnight share is split off in proportion to wall-clock times and credited here, and the
     * caller adds the returned remainder afterwards. Only the day of year is compared.
     */
    private long accumulateElapsed(long used) {
        nowCalendar.setTimeInMillis(SystemInfo.getNowMillis());
        long result;
        if (sessionStartCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR)) {
            //no day borders
            result = used - lastServiceChangeTime;
        } else {
            //time elapsed since midnight today
            long endOfDay = (nowCalendar.get(Calendar.HOUR_OF_DAY) * 3600000 + nowCalendar.get(Calendar.MINUTE) * 60000
                    + nowCalendar.get(Calendar.SECOND) * 1000);
            //in milliseconds, since session start
            long overalDays = nowCalendar.getTimeInMillis() - sessionStartCalendar.getTimeInMillis();
            //portion that belongs to the previous day(s)
            long portion = 0;
            // A negative span means the wall clock now lies before the session start; the whole
            // interval is then counted for today and the portion stays 0.
            if (overalDays < 0) {
                //session start lies in the future
                result = used - lastServiceChangeTime;
            } else {
                // Example: session began 22:00 yesterday, now 02:00, interval 4 h: overalDays is
                // 14,400,000 and endOfDay 7,200,000, so portion is 4 h × 2 h / 4 h = 2 h for
                // yesterday and 2 h is returned.
                portion = (used - lastServiceChangeTime) * (overalDays - endOfDay) / overalDays;
                result = used - lastServiceChangeTime - portion;
            }

            // The pre-midnight share goes to the state that held during the interval.
            switch (currentServiceState) {
                default:
                case -1:
                    break;
                case ServiceState.STATE_IN_SERVICE:
                    inServiceMillis += portion;
                    break;
                case ServiceState.STATE_EMERGENCY_ONLY:
                    emergencyOnlyMillis += portion;
                    break;
                case ServiceState.STATE_OUT_OF_SERVICE:
                    outOfServiceMillis += portion;
                    break;
                case ServiceState.STATE_POWER_OFF:
                    powerOffMillis += portion;
                    break;
            }

            // Runs after the share is added so the snapshot covers the old day up to midnight; a
            // snapshot already pending is left as it is.
            updateDailyRecord();
        }
        return result;
    }

    private void saveCounters(long now, long inService, long emergencyOnly, long outOfService, long powerOff, boolean force) {
        try {
            // Writes when the wall-clock difference exceeds 60 s in either direction, or when
            // forced; abs lets a clock moved back by over a minute also trigger a write.
            if (Math.abs(now - lastSaveTime) > 60000L || force) {
                // Set before writing, so a write that throws is not retried by calls within the
                // next minute.
                lastSaveTime = now;
                PrefsEditor prefsEditor = new PrefsEditor();
                prefsEditor.putLong("qos.inservice", inService);
                prefsEditor.putLong("qos.emergencyonly", emergencyOnly);
                prefsEditor.putLong("qos.outofservice", outOfService);
                prefsEditor.putLong("qos.poweroff", powerOff);
                prefsEditor.apply();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Drops daily records outside a trailing window of about 60 days. With dayNow above 60 it
     * removes keys below dayNow-60 and keys from dayNow upward, today included because tailMap is
     * inclusive; otherwise it removes dayNow through dayNow+304, so for dayNow 10 keys 1–9 and
     * 315–366 survive.
     */
    private void pruneOldRecords() {
        nowCalendar.setTimeInMillis(SystemInfo.getNowMillis());
        int dayNow = nowCalendar.get(Calendar.DAY_OF_YEAR);
        // Keys are gathered into a separate set first because removing from the map while
        // iterating its head, tail or sub map views would fail.
        Set<Integer> oldRecords = new HashSet<>();
        if (dayNow > 60) {
            // days before dayNow-60
            oldRecords.addAll(dailyRecords.headMap(dayNow - 60)
                    .keySet());
            // days from today to the end of the year
            oldRecords.addAll(dailyRecords.tailMap(dayNow)
                    .keySet());
        } else {
            // days from today up to dayNow+305
            oldRecords.addAll(dailyRecords.subMap(dayNow, dayNow + 305)
                    .keySet());
        }
        // remove old data days
        for (Integer o : oldRecords) {
            dailyRecords.remove(o);
        }
    }

    /**
     * Returns the day of year 30 days ago and the day of year today.
     */
    private static int[] getDayWindow() {
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTimeInMillis(SystemInfo.getNowMillis());
        tempCal.set(Calendar.HOUR_OF_DAY, 0);
        tempCal.set(Calendar.MINUTE, 0);
        tempCal.set(Calendar.SECOND, 0);
        tempCal.set(Calendar.MILLISECOND, 0);
        int today = tempCal.get(Calendar.DAY_OF_YEAR);
        // add rolls into the previous year when needed: on 10 January after a non-leap year, today
        // is 10 and 30 days back is 11 December, day 345, so start exceeds end.
        tempCal.add(Calendar.DAY_OF_YEAR, -30);
        return new int[]{tempCal.get(Calendar.DAY_OF_YEAR), today};
    }

    /**
     * Runs after a successful database write; persistConnectDeltas must come before resetCounters
     * because it reads the counters before they are zeroed.
     */
    private void resetPeriod() {
        currentRecord = null;

        persistConnectDeltas();
        resetCounters();
        pruneOldRecords();
    }

    /**
     * resets counters
     */
    private void resetCounters() {
        inServiceMillis = 0;
        outOfServiceMillis = 0;
        emergencyOnlyMillis = 0;
        powerOffMillis = 0;

        // The new period starts now, and its day becomes the key for the next daily record.
        long now = SystemInfo.getNowMillis();

        try {
            PrefsEditor prefsEditor = new PrefsEditor();
            prefsEditor.putLong("qos.last_db_store", now);
            prefsEditor.apply();

            lastStoreCalendar.setTimeInMillis(now);
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }

        // Forced so the zeros reach preferences even if a save happened less than a minute ago.
        saveCounters(now,
                0, 0, 0, 0, true);
    }

    /**
     * Rewrites each qos_connect baseline as baseline minus counter, so the next getStatusString
     * delta (counter minus baseline) still includes time counted before the reset. Example:
     * baseline 1,000 and counter 5,000 store -4,000; after the reset the counter reaches 2,000 and
     * the status delta is 6,000, that is 4,000 unreported plus 2,000 new.
     */
    private void persistConnectDeltas() {
        try {
            long prevInService = AppPrefs.getLong2("qos_connect.inservice", 0);
            long prevEmergencyOnly = AppPrefs.getLong2("qos_connect.emergencyonly", 0);
            long prevOutOfService = AppPrefs.getLong2("qos_connect.outofservice", 0);
            long prevPowerOff = AppPrefs.getLong2("qos_connect.poweroff", 0);

            long currentInService = -(inServiceMillis - prevInService);
            long currentEmergencyOnly = -(emergencyOnlyMillis - prevEmergencyOnly);
            long currentOutOfService = -(outOfServiceMillis - prevOutOfService);
            long currentPowerOff = -(powerOffMillis - prevPowerOff);

            PrefsEditor prefsEditor = new PrefsEditor();
            prefsEditor.putLong("qos_connect.inservice", currentInService);
            prefsEditor.putLong("qos_connect.emergencyonly", currentEmergencyOnly);
            prefsEditor.putLong("qos_connect.outofservice", currentOutOfService);
            prefsEditor.putLong("qos_connect.poweroff", currentPowerOff);
            prefsEditor.apply();
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * updates daily record
     */
    private void updateDailyRecord() {
        // Counters become whole seconds by truncation, and only when no snapshot is pending;
        // otherwise the pending one is filed again under the current key.
        if (currentRecord == null) {
            currentRecord = new QosSeconds((int) (inServiceMillis / 1000),
                    (int) (emergencyOnlyMillis / 1000),
                    (int) (outOfServiceMillis / 1000),
                    (int) (powerOffMillis / 1000));
        }
        // Keyed by the day the current period started, not by today's date.
        int dayOfYear = lastStoreCalendar.get(Calendar.DAY_OF_YEAR);
        // A later snapshot for the same day replaces the earlier one, keeping one record per day.
        if (dailyRecords.containsKey(dayOfYear)) {
            // Replace because we want to keep one record per day
            dailyRecords.remove(dayOfYear);
            dailyRecords.put(dayOfYear, currentRecord);
        } else {
            dailyRecords.put(dayOfYear, currentRecord);
        }
    }

    /**
     * Ready only while a snapshot is pending; it also captures the day key execute writes under,
     * so execute relies on canRun having returned true first.
     */
    @Override
    public boolean canRun() {
        if (currentRecord != null) {
            lastDay = lastStoreCalendar.get(Calendar.DAY_OF_YEAR);
            return true;
        }
        return false;
    }

    @Override
    public void execute(@NonNull StatsDatabase db) {
        QosSeconds record = currentRecord;
        if (record != null) {
            // Only a successful replace resets the period; on failure the counters keep running
            // and the 60 is passed through as given.
            if (db.replaceQosData(record, lastDay, 60)) {
                resetPeriod();
            }
        }
    }

    @Override
    public void afterExecute() {
        // The pending snapshot is dropped whether or not the write succeeded, until
        // updateDailyRecord runs again.
        currentRecord = null;
    }

    public void onServiceStateChanged(ServiceState serviceState) {
        try {
            // Nothing is timed without a ready SIM: the state drops to -1, and the first state
            // seen afterwards restarts timing without crediting the gap.
            if (DeviceRuntime.getSignalProvider().isSimReady()) {
                // First known state after an unknown one: timing starts now with nothing credited;
                // if the period began on another day, the counters are snapshotted and the session
                // start moves to now.
                if (currentServiceState == -1) {
                    currentServiceState = serviceState.getState();
                    lastServiceChangeTime = SystemInfo.getElapsedRealtime();
                    nowCalendar.setTimeInMillis(SystemInfo.getNowMillis());

                    if (lastStoreCalendar.get(Calendar.DAY_OF_YEAR) != nowCalendar.get(Calendar.DAY_OF_YEAR)) {
                        updateDailyRecord();
                        //update session start point
                        sessionStartCalendar.setTimeInMillis(SystemInfo.getNowMillis());
                    }
                    return;
                }

                long nextServiceChangeTime = SystemInfo.getElapsedRealtime();
                // Only today's share comes back; any pre-midnight share was already credited
                // inside accumulateElapsed.
                long accounted = accumulateElapsed(nextServiceChangeTime);

                // Time goes to the state that was current during the interval, not to the incoming
                // one.
                switch (currentServiceState) {
                    case ServiceState.STATE_EMERGENCY_ONLY:
                        emergencyOnlyMillis += accounted;
                        break;
                    case ServiceState.STATE_IN_SERVICE:
                        inServiceMillis += accounted;
                        break;
                    case ServiceState.STATE_OUT_OF_SERVICE:
                        outOfServiceMillis += accounted;
                        break;
                    case ServiceState.STATE_POWER_OFF:
                        powerOffMillis += accounted;
                        break;
                    default:
                        break;
                }

                saveCounters(SystemInfo.getNowMillis(), inServiceMillis, emergencyOnlyMillis, outOfServiceMillis, powerOffMillis, false);

                // The new state and both timing baselines are set only after crediting, so each
                // interval is counted once.
                currentServiceState = serviceState.getState();
                lastServiceChangeTime = nextServiceChangeTime;
                //new session start point
                sessionStartCalendar.setTimeInMillis(SystemInfo.getNowMillis());
            } else {
                currentServiceState = -1;
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Looks up the record for the day of year 24 hours ago and, if present, appends it stamped at
     * 23:00 of that day as QOS{v{2}e{time#full#limited#none#powerOff}} with values in seconds;
     * nothing is appended otherwise.
     */
    public void appendYesterdayStats(StringBuilder qos) {
        // Flushes the running interval first so a pending day change is filed before the lookup.
        refreshState();
        long milliseconds = SystemInfo.getNowMillis() - 86400000L;
        nowCalendar.setTimeInMillis(milliseconds);
        QosSeconds record = dailyRecords.get(nowCalendar.get(Calendar.DAY_OF_YEAR));

        if (record != null) {
            qos.append("QOS{v{2}");
            nowCalendar.set(Calendar.HOUR_OF_DAY, 23);
            nowCalendar.set(Calendar.MINUTE, 0);
            nowCalendar.set(Calendar.SECOND, 0);
            nowCalendar.set(Calendar.MILLISECOND, 0);

            qos.append("e{").
                    append(TimeUtils.formatTimeWithOffset(nowCalendar.getTimeInMillis())).
                    append("#").
                    append(record.getFullServiceSeconds()).
                    append("#").
                    append(record.getLimitedServiceSeconds()).
                    append("#").
                    append(record.getNoServiceSeconds()).
                    append("#").
                    append(record.getPowerOffSeconds()).
                    append("}}");
        }
    }

    public void restoreFromDatabase(StatsDatabase db) {
        try {
            // Replaces the whole map; on failure the existing records stay and the error is
            // logged.
            dailyRecords = db.readQos();
        } catch (Exception e) {
            ErrorLogger.report("RO.QOS", e, "restore from database: QOS.deserialize");
        }
    }

    /**
     * Zeroes the counters in memory and preferences, forgets every daily record and restarts
     * timing and the period from now; currentRecord and the qos_connect baselines are not touched.
     */
    public void reset() {
        inServiceMillis = 0;
        emergencyOnlyMillis = 0;
        outOfServiceMillis = 0;
        powerOffMillis = 0;

        PrefsEditor prefsEditor = new PrefsEditor();
        prefsEditor.putLong("qos.inservice", inServiceMillis);
        prefsEditor.putLong("qos.emergencyonly", emergencyOnlyMillis);
        prefsEditor.putLong("qos.outofservice", outOfServiceMillis);
        prefsEditor.putLong("qos.poweroff", powerOffMillis);
        prefsEditor.apply();

        dailyRecords.clear();

        lastServiceChangeTime = SystemInfo.getElapsedRealtime();
        sessionStartCalendar.setTimeInMillis(SystemInfo.getNowMillis());
        lastStoreCalendar.setTimeInMillis(SystemInfo.getNowMillis());
    }

    /**
     * Share of time in full service over the days in the 30-day window plus the running period;
     * power-off time is left out of the total, and null is returned when the total is 0. Example:
     * one day with 3,600 s full, 0 limited and 400 s none, live counters zero, gives 100 ×
     * 3,600,000 / 4,000,000 = 90.0.
     */
    @Nullable
    public Double getInServicePercent() {
        long total = 0;
        long fullService = 0;
        //use window
        Set<Integer> validDays = getDaysInWindow(dailyRecords);
        //use existing days
        for (Integer key : validDays) {
            QosSeconds qosSeconds = dailyRecords.get(key);
            if (qosSeconds != null) {
                total += (qosSeconds.getLimitedServiceSeconds() + qosSeconds.getFullServiceSeconds() + qosSeconds.getNoServiceSeconds()) * 1000;
                fullService += qosSeconds.getFullServiceSeconds() * 1000;
            }
        }
        total += emergencyOnlyMillis + inServiceMillis + outOfServiceMillis;
        fullService += inServiceMillis;
        return total > 0 ? (100. * fullService / total) : null;
    }

    /**
     * Reports time per state since the previous call in whole seconds, then stores the current
     * counters as the new baseline, so each call consumes what it reports. Output is
     * qos{inService#emergencyOnly#outOfService#powerOff#currentState}.
     */
    public StringBuilder getStatusString() {
        refreshState();

        StringBuilder qos = new StringBuilder();
        qos.append("qos{");
        try {
            long prevInService = AppPrefs.getLong2("qos_connect.inservice", 0);
            long prevEmergencyOnly = AppPrefs.getLong2("qos_connect.emergencyonly", 0);
            long prevOutOfService = AppPrefs.getLong2("qos_connect.outofservice", 0);
            long prevPowerOff = AppPrefs.getLong2("qos_connect.poweroff", 0);

            long currentInService = (int) ((inServiceMillis - prevInService) / 1000);
            long currentEmergencyOnly = (int) ((emergencyOnlyMillis - prevEmergencyOnly) / 1000);
            long currentOutOfService = (int) ((outOfServiceMillis - prevOutOfService) / 1000);
            long currentPowerOff = (int) ((powerOffMillis - prevPowerOff) / 1000);

            PrefsEditor prefsEditor = new PrefsEditor();
            prefsEditor.putLong("qos_connect.inservice", inServiceMillis);
            prefsEditor.putLong("qos_connect.emergencyonly", emergencyOnlyMillis);
            prefsEditor.putLong("qos_connect.outofservice", outOfServiceMillis);
            prefsEditor.putLong("qos_connect.poweroff", powerOffMillis);
            prefsEditor.apply();

            qos.
                    append(currentInService).
                    append("#").
                    append(currentEmergencyOnly).
                    append("#").
                    append(currentOutOfService).
                    append("#").
                    append(currentPowerOff).
                    append('#').
                    append(currentServiceState);
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            // Added in finally so the braces stay balanced even when the preference reads or
            // writes throw.
            qos.append("}");
        }
        return qos;
    }

    /**
     * Replays the current state to credit the time since the last change without changing state;
     * while the state is -1 it only restarts timing.
     */
    public void refreshState() {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(currentServiceState);
        onServiceStateChanged(serviceState);
    }

    /**
     * Returns keys from 30 days ago up to but not including today; the first branch gives a live
     * view of the map's keys, the wrapped branch a copy. Example: start 345 and end 10 give keys
     * below 10 plus keys from 345 up.
     */
    private static Set<Integer> getDaysInWindow(TreeMap<Integer, ?> from) {
        int[] window = QosTracker.getDayWindow();
        int start = window[0], end = window[1];
        Set<Integer> validDays;
        if (start <= end) {
            validDays = from.subMap(start, end).keySet();
        } else {
            //window crosses the year border
            validDays = new HashSet<>();
            validDays.addAll(from.headMap(end).keySet());
            validDays.addAll(from.tailMap(start).keySet());
        }
        return validDays;
    }
}
