package com.ixvoza.lib.seclibng;

import android.content.Context;
import android.net.Uri;

import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.comms.SecLibLog;
import com.ixvoza.lib.seclibng.comms.UncaughtCrashHandler;
import com.ixvoza.lib.seclibng.crashreport.CrashReporter;
import com.ixvoza.lib.seclibng.crashreport.SubmitCrashes;
import com.ixvoza.lib.seclibng.comms.EventSender;
import com.ixvoza.lib.seclibng.internal.AsyncPushEvents;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The library's state: its context, environment and switches, the events recorded since the last
 * flush and the running timers (in EventFlushHelper). Events are recorded only while it is active:
 * initialized, enabled and not paused.
 */
public class SecLibCore extends SecLibBase {
    private static SecLibCore instance;
    private static Context context;

    private final List<AnalyticsEvent> events = new ArrayList<>();
    private boolean enabled;
    private boolean paused = true;
    private boolean reporting;
    private String identifier;

    protected SecLibCore() {
    }

    public static synchronized SecLibCore getInstance() {
        if (instance == null) {
            instance = new SecLibCore();
        }
        return instance;
    }

    public static void setContext(Context context) {
        SecLibCore.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Selects the backend environment and starts a session.
     */
    public void configure(String environment) {
        EventFlushHelper.setEndPointUrl(environment);
        if (EventFlushHelper.getSessionId() == null) {
            EventFlushHelper.setSessionId(UUID.randomUUID().toString());
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Enabling also installs the crash handler and sends the report of a crash that ended the last run.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled && context != null) {
            UncaughtCrashHandler.install(context, true);
            new SubmitCrashes(context).submit(context.getPackageName());
        }
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setReporting(boolean reporting) {
        this.reporting = reporting;
    }

    public boolean isActive() {
        return context != null && enabled && !paused;
    }

    public boolean isLoggingEnabled() {
        return reporting;
    }

    public AnalyticsEvent createEvent(String description, String title, String subTitle, String type, Map<String, ?> keys) {
        if (context == null) {
            return null;
        }
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.CUSTOM, context);
        event.putAttribute("event-element", description);
        event.putAttribute("event-description", title);
        event.putAttribute("page-name", subTitle);
        event.putAttribute("subpage-name", type);
        if (keys != null) {
            for (Map.Entry<String, ?> key : keys.entrySet()) {
                event.putAttribute(key.getKey(), key.getValue());
            }
        }
        logEvent(event);
        return event;
    }

    public void trackEvent(String element, String description, String pageName, AnalyticsEvent.EventType type) {
        if (context == null) {
            return;
        }
        AnalyticsEvent event = new AnalyticsEvent(type, context);
        event.putAttribute("event-element", element);
        event.putAttribute("event-description", description);
        event.putAttribute("page-name", pageName);
        event.putAttribute("subpage-name", "NA");
        logEvent(event);
    }

    public void trackEvent(AnalyticsEvent event) {
        logEvent(event);
    }

    public void logEvent(AnalyticsEvent event) {
        if (event != null && isActive()) {
            synchronized (events) {
                events.add(event);
            }
        }
    }

    /**
     * Starts the timer with this id at the given time in milliseconds.
     */
    public void recordMetric(String label, int timerId, long startTime) {
        if (isActive()) {
            EventFlushHelper.startTimer(timerId, label, startTime);
        }
    }

    /**
     * Stops the timer with this id and records its duration in seconds as a PAGE event.
     */
    public void recordValue(int timerId, long stopTime) {
        JSONObject timer = EventFlushHelper.stopTimer(timerId);
        if (timer != null && context != null) {
            double seconds = (stopTime - timer.optLong("start_time")) / 1000.0;
            AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.PAGE, context);
            event.putAttribute("event-element", timer.optString("start_time_elemant"));
            event.putAttribute("event-description", String.format(Locale.US, "%.3f sec", seconds));
            event.putAttribute("page-name", "NA");
            event.putAttribute("subpage-name", "NA");
            logEvent(event);
        }
    }

    /**
     * Sends the recorded events to the backend in the background and starts a new batch.
     */
    public void flushEvents() {
        List<AnalyticsEvent> batch;
        synchronized (events) {
            if (context == null || events.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(events);
            events.clear();
        }
        EventFlushHelper.setFlushTime(System.currentTimeMillis());
        new AsyncPushEvents(context, new EventSender(context)).execute(batch);
    }

    public void flush() {
        flushEvents();
    }

    public void reportException(Throwable error) {
        reportException(error, true);
    }

    /**
     * Sends a report of a caught exception to the backend; without report it is only logged.
     */
    public void reportException(Throwable error, boolean report) {
        if (report && context != null) {
            new CrashReporter(context).invoke(Thread.currentThread(), error, false);
        } else {
            logException(error);
        }
    }

    public void logException(Throwable error) {
        SecLibLog.errorWithThrowable("SecLibCore", "Exception: " + error.getMessage(), error);
    }

    /**
     * The URL with the session id added as the "sessionId" query parameter.
     */
    public URL resolveUrl(URL url, Context context) {
        String sessionId = EventFlushHelper.getSessionId();
        if (url == null || sessionId == null) {
            return url;
        }
        try {
            return new URL(Uri.parse(url.toString()).buildUpon().appendQueryParameter("sessionId", sessionId).build().toString());
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
