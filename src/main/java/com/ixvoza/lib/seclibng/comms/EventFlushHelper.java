/*
 * Holds process-wide static state for event flushing: endpoint URL, session id, flush time,
 * network type and the tracking, flushing and timer-active flags, each read and written through
 * plain accessors with no locking. It also keeps timers keyed by integer id: startTimer stores a
 * JSON object holding the start element and start time, and stopTimer removes and returns that
 * object. A timer has to be started before stopTimer can return it. Lifecycle state comes from
 * FragmentLifeCycle.
 */
package com.ixvoza.lib.seclibng.comms;

import android.text.TextUtils;

import com.ixvoza.lib.seclibng.ExceptionReporter;
import com.ixvoza.lib.seclibng.FragmentLifeCycle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventFlushHelper {

    private static String endPointUrl;
    private static String sessionId;
    /**
     * Maps each timer id to the JSON object built in startTimer; because this is a HashMap,
     * starting the same id twice replaces the earlier entry.
     */
    private static Map<Integer, Object> timers = new HashMap<>();
    private static boolean timerActive = false;
    private static long flushTime;
    private static boolean flushing = false;
    /**
     * Starts as "NA", and nothing in this class ever changes it.
     */
    private static String networkType = "NA";
    private static boolean tracking = false;

    public static long getFlushTime() {
        return flushTime;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getLifeCycleState() {
        return FragmentLifeCycle.getLifeCycleState();
    }

    // Accepted but has no effect.
    public static void ignoreFlagP(boolean ignoreFlag) {
    }

    // Accepted but has no effect.
    public static void ignoreFlagQ(boolean ignoreFlag) {
    }

    // Accepted but has no effect.
    public static void ignoreFlagL(boolean ignoreFlag) {
    }

    public static String getEndPointUrl() {
        // An unset URL is logged and returned as an empty string rather than null, so callers get
        // a non-null value either way.
        if (endPointUrl != null) {
            return endPointUrl;
        } else {
            SecLibLog.info("EventFlushHelper", "endPointUrl not found");
            return "";
        }
    }

    public static String getNetworkType() {
        return EventFlushHelper.networkType;
    }


    public static boolean isTracking() {
        return tracking;
    }


    public static boolean isFlushing() {
        return flushing;
    }

    public static boolean isTimerActive() {
        return timerActive;
    }

    public static void setFlushTime(long flushTime) {
        EventFlushHelper.flushTime = flushTime;
    }

    public static void setSessionId(String sessionId) {
        EventFlushHelper.sessionId = sessionId;
    }

    public static void setEndPointUrl(String endPointUrl) {
        EventFlushHelper.endPointUrl = endPointUrl;
    }

    public static void setTracking(boolean tracking) {
        EventFlushHelper.tracking = tracking;
    }

    public static void setFlushing(boolean flushing) {
        EventFlushHelper.flushing = flushing;
    }

    public static void setTimerActive(boolean timerActive) {
        EventFlushHelper.timerActive = timerActive;
    }

    public static void startTimer(int timerId, String s, long l) {
        JSONObject timer = new JSONObject();
        SecLibLog.info("EventFlushHelper", "start timer value is:" + l);
        try {
            // A null or empty element name skips the store entirely, so a later stopTimer for that
            // id returns null, or whatever entry was already there.
            if (!TextUtils.isEmpty(s)) {
                timer.put("start_time_elemant", s);
                timer.put("start_time", l);
                timers.put(timerId, timer);
                SecLibLog.info("EventFlushHelper", "total running time list:" + timers);
            }

        } catch (JSONException ex) {
            ExceptionReporter.report(ex);
            SecLibLog.error("EventFlushHelper", "Exception while parsing the json data in startTime"
                    + ex.toString());
        }

    }

    public static JSONObject stopTimer(int i) {
        // Returns null both when no timers exist and when the id is unknown; an unknown id leaves
        // the map unchanged.
        if (timers != null && timers.size() > 0) {
            JSONObject timer = (JSONObject) timers.get(i);
            if (timer != null) {
                // Map only offers remove(Object), so the int id is boxed to Integer and matches
                // the keys stored by startTimer.
                timers.remove(i);
                SecLibLog.info("EventFlushHelper", "remove timer task:" + timer);
                SecLibLog.info("EventFlushHelper", "total running timer list after removing:" + timers);
            }
            return timer;
        } else {
            return null;
        }
    }
}
