package com.tm.tracing.facetime;

import com.lanberio.runtime.DeviceRuntime;
import com.tm.monitoring.MonitorManager;
import com.tm.prefs.local.AppPrefs;
import com.tm.util.FaceTimeFilter;
import com.tm.util.StatsDatabase;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Traces the foreground time of apps ("face time") from the usage events of the usage-stats
 * service, per app and hour of the day, and keeps it in StatsDatabase (table FT).
 */
public class FaceTimeTracer {

    private final HashMap<String, FaceTimeSession> sessions = new HashMap<>();

    public FaceTimeTracer() {
        final StatsDatabase db = MonitorManager.getFileStorage();
        if (db != null) {
            sessions.putAll(db.readFacetime());
        }
    }

    /** Reads the usage events since the last run, adds each foreground period and stores the result. */
    public void update(long nowMs) {
        final long from = AppPrefs.getFacetimeLastTrigger();
        final List<AppUsageEvent> events = FaceTimeFilter.filterByType(
                DeviceRuntime.getUsageStatsProvider().queryFaceTime(from, nowMs),
                Arrays.asList(AppUsageEvent.AppEventType.MOVE_TO_FOREGROUND, AppUsageEvent.AppEventType.MOVE_TO_BACKGROUND));
        final HashMap<String, Long> foregroundSince = new HashMap<>();
        final Calendar calendar = Calendar.getInstance();
        for (AppUsageEvent event : events) {
            if (event.getEventType() == AppUsageEvent.AppEventType.MOVE_TO_FOREGROUND) {
                foregroundSince.put(event.getPackageName(), event.getTimestamp());
                continue;
            }
            final Long start = foregroundSince.remove(event.getPackageName());
            if (start == null) {
                continue;
            }
            calendar.setTimeInMillis(start);
            FaceTimeSession session = sessions.get(event.getPackageName());
            if (session == null) {
                session = new FaceTimeSession(event.getPackageName());
                sessions.put(event.getPackageName(), session);
            }
            session.addSlot(calendar.get(Calendar.HOUR_OF_DAY), (int) (event.getTimestamp() - start));
        }
        AppPrefs.setFacetimeLastTrigger(nowMs);
        final StatsDatabase db = MonitorManager.getFileStorage();
        if (db != null) {
            db.saveFacetime(sessions);
        }
    }

    public HashMap<String, FaceTimeSession> getSessions() {
        return sessions;
    }

    /** Drops the traced sessions; the stored table is cleared by the caller. */
    public void clearAll() {
        sessions.clear();
    }
}
