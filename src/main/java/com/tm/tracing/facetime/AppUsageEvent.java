package com.tm.tracing.facetime;

import android.app.usage.UsageEvents;

/**
 * One app usage event read from the UsageStatsManager: package, time and kind.
 */
public class AppUsageEvent {

    public enum AppEventType {
        MOVE_TO_FOREGROUND,
        MOVE_TO_BACKGROUND,
        OTHER
    }

    private final String packageName;
    private final long timestamp;
    private final AppEventType eventType;

    AppUsageEvent(String packageName, long timestamp, AppEventType eventType) {
        this.packageName = packageName;
        this.timestamp = timestamp;
        this.eventType = eventType;
    }

    public static AppUsageEvent create(UsageEvents.Event event) {
        AppEventType type;
        switch (event.getEventType()) {
            case UsageEvents.Event.MOVE_TO_FOREGROUND:
                type = AppEventType.MOVE_TO_FOREGROUND;
                break;
            case UsageEvents.Event.MOVE_TO_BACKGROUND:
                type = AppEventType.MOVE_TO_BACKGROUND;
                break;
            default:
                type = AppEventType.OTHER;
        }
        return new AppUsageEvent(event.getPackageName(), event.getTimeStamp(), type);
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public AppEventType getEventType() {
        return eventType;
    }
}
