/*
 * Turns Android activity lifecycle callbacks into analytics events: app launch, foreground and
 * background transitions, per-page load time (create to resume) and stay time (start to pause).
 * Static fields hold the current activity name, a page name kept pending across a background trip
 * and the multi-window state, so static getters can report them to other code. Instance counters
 * track how many activities exist and how many are started, and those counts decide launch,
 * foreground and background. Nothing is recorded until registerCallbacks is called. Session ids
 * are created on launch, restored from saved instance state, and renewed when a return to
 * foreground comes more than 300 seconds after the last background flush time, or the clock has
 * moved backwards.
 */
package com.ixvoza.lib.seclibng.auto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixvoza.lib.seclibng.AnalyticsEvent;
import com.ixvoza.lib.seclibng.FragmentLifeCycle;
import com.ixvoza.lib.seclibng.SecLibCore;
import com.ixvoza.lib.seclibng.comms.CommsGuard;
import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.comms.SecLibLog;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for checking application lifecycle events
 * (from {@code onCreate()} to {@code onDestroy()}). To start and stop application lifecycle
 * tracking, use {@link #registerCallbacks()} and {@link #unregisterCallbacks()} methods.
 */
public class ActivityLifecycleTracker extends SecLibCore implements Application.ActivityLifecycleCallbacks {

    /**
     * Last non-empty class name seen for an activity. It is static, so every instance and the
     * static getters share it.
     */
    private static String activityName;
    private static Application application;
    /**
     * Receives the pending name after the first stay-time event on return, and is set to null when
     * an activity stops while others are still started.
     */
    private static String lastPageName;
    /**
     * Activity name captured when the last started activity stops. While it is set, getPageName
     * reports it instead of the live activity name, and onActivityPaused clears it after emitting
     * a stay time.
     */
    private static String pendingPageName;
    private static boolean inMultiWindowMode;

    /**
     * Elapsed-realtime stamp taken in onActivityCreated, where zero means no load time should be
     * reported. Pause, stop, destroy and save-state all zero it, so a load time is only measured
     * for a create that reaches resume without those in between.
     */
    private long createTime = 0;
    /**
     * Elapsed-realtime stamp taken in onActivityStarted, where zero means no stay time is pending
     * for onActivityPaused.
     */
    private long startTime = 0;
    /**
     * Number of activities between start and stop. Reaching 1 marks the app entering the
     * foreground, and returning to 0 marks it entering the background.
     */
    private int startedCount = 0;
    /**
     * Number of created but not yet destroyed activities. A value of zero in onActivityCreated
     * identifies a fresh launch.
     */
    private int activityCount;

    /**
     * Stores the application in the static field, so a later instance replaces it for all
     * instances.
     */
    ActivityLifecycleTracker(Application  application) {
        this.application = application;
        activityCount = 0;
    }

    /**
     * Builds an APPLICATION event with the given description, element NA, and the current fragment
     * or previous page as the subpage. If construction throws, it logs and reports the exception
     * and returns null, and callers pass that null straight to trackEvent.
     */
    private AnalyticsEvent buildAppEvent(final String pageName, final String eventDes) {
        try {

            String subpageName = getSubpageName();
            Context context = application.getApplicationContext();
            AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APPLICATION,
                    context);
            // Sending event-Description
            event.putAttribute("event-description", eventDes);

            // Sending event-element
            event.putAttribute("event-element", "NA");

            // Sending page-name
            event.putAttribute("page-name", pageName);

            // Sending subpage-name
            event.putAttribute("subpage-name", subpageName);

            return event;
        } catch (Exception ex) {
            SecLibLog.errorWithThrowable("AutoLifecycleLogger", "Unable to create an event " + ex.getMessage(), ex);
            getInstance().reportException(ex);
        }
    return null;
    }

    /**
     * Builds a PAGE event whose description is the formatted duration with a seconds suffix, so
     * "1.250" becomes "1.250 sec". The subpage is always NA, and failures return null just as in
     * buildAppEvent.
     */
    private AnalyticsEvent buildPageEvent(final String pageName, final String eventDescription, final String eventElement) {
        try {

            Context context = application.getApplicationContext();
            AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.PAGE,
                    context);

            // Sending event-Description
            event.putAttribute("event-description", eventDescription + " sec");

            // Sending event-element
            event.putAttribute("event-element", eventElement);
            // Sending page-name
            event.putAttribute("page-name", pageName);

            event.putAttribute("subpage-name", "NA");
            return event;

        } catch (Exception ex) {
            SecLibLog.errorWithThrowable("AutoLifecycleLogger", "Unable to create an EVENT " + ex.getMessage(), ex);
            getInstance().reportException(ex);
        }
        return null;
    }

    /**
     * Returns the last recorded activity name, or NA when none has been recorded or it is empty.
     */
    public static String getActivityName() {

        String mActivityName;
        if (!TextUtils.isEmpty(ActivityLifecycleTracker.activityName)) {
            mActivityName = ActivityLifecycleTracker.activityName;
        } else {
            mActivityName = "NA";
        }

        return mActivityName;
    }

    /**
     * Prefers the current fragment name and falls back to the previous page name when no fragment
     * is current.
     */
    private String getSubpageName() {
        if (FragmentLifeCycle.getCurrentFragmentName() != null) {
            return FragmentLifeCycle.getCurrentFragmentName();
        }
        return FragmentLifeCycle.getPreviousPageName();
    }

    /**
     * A pending name from the last background transition wins over the live activity name, so
     * events fired on the way back to the foreground are attributed to the page the user left. The
     * pending name is only checked for null, so an empty one is returned as is, and NA is returned
     * when neither name exists.
     */
    public static String getPageName() {
        if(pendingPageName != null){
            return pendingPageName;
        }
        else if(!TextUtils.isEmpty(activityName)){
            return activityName;
        }
        return "NA";
    }

    public static String getLastPageName() {
        return lastPageName;
    }

    public static boolean isInMultiWindowMode() {
        return inMultiWindowMode;
    }

    /**
     * Refreshes the multi-window state on Android N and later, then records the local class name,
     * falling back to the full class name. A null activity or empty names leave the previous value
     * in place.
     */
    private static void updateActivityName(Activity activity) {
        try {
            if (activity != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setInMultiWindowMode(activity.isInMultiWindowMode());
                }
                if (!TextUtils.isEmpty(activity.getLocalClassName())) {
                    ActivityLifecycleTracker.activityName = activity.getLocalClassName();
                } else if (!TextUtils.isEmpty(activity.getClass().getName())) {
                    ActivityLifecycleTracker.activityName = activity.getClass().getName();
                }
            }
        } catch (Exception ex) {
            SecLibLog.error("AutoLifecycleLogger", "Exception in setActivity name:" + ex.toString());
            getInstance().reportException(ex);
        }
    }

    public static void setInMultiWindowMode(boolean inMultiWindowMode) {
        ActivityLifecycleTracker.inMultiWindowMode = inMultiWindowMode;
    }

    /**
     * Starts Application lifecycle tracking.
     */
    void registerCallbacks() {
        // Without an application there is nothing to register with, so tracking stays off.
        if (application == null) {
            return;
        }

        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Lets callers overwrite the started counter, which decides the foreground and background
     * transitions.
     */
    public void setStartedCount(int startedCount) {
        this.startedCount = startedCount;
    }

    public void setActivityCount(int activityCount) { this.activityCount = activityCount; }

    /**
     * Stops Application lifecycle tracking.
     */
    void unregisterCallbacks() {
        if (application == null) {
            return;
        }

        application.unregisterActivityLifecycleCallbacks(this);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {

            // Tracking is switched off while an activity is coming up, and onActivityStopped
            // switches it back on once the app is in the background.
            EventFlushHelper.setTracking(false);
            createTime = 0;
            FragmentLifeCycle.notifyActivityStarted();

            updateActivityName(activity);
            startTime = 0;

            // Restores the session id that onActivitySaveInstanceState stored, so a recreated
            // activity keeps its session. The fresh-launch branch below overrides it when the
            // activity count is zero.
            if (savedInstanceState != null) {

                EventFlushHelper.setSessionId(savedInstanceState.getString("sessionID"));
            }

            // First activity by the created count: this branch resets the flush time, starts a new
            // session, marks the send service as finished and emits App launched. Setting the
            // flush time to 0 also makes the following onActivityStarted skip the session-timeout
            // check.
            if (activityCount == 0) {
                EventFlushHelper.setFlushTime(0);
                EventFlushHelper.setSessionId(UUID.randomUUID().toString());

                CommsGuard.
                        savePreference(application,
                                "send_event_service_running_status",
                                "finished");

                getInstance().trackEvent(buildAppEvent(getPageName(), "App launched"));

                CommsGuard.savePreference(application, "alarmflag", "alarm_flag_reset");
            }

            activityCount++;

            // Stamped after the launch work, so that work is not counted in the load time.
            createTime = SystemClock.elapsedRealtime();
            SecLibLog.info("AutoLifecycleLogger", "onCreateTime for Activity LifeCycle: " + createTime);
        }
        catch (Exception ex){
            // Zeroing on failure stops a partial create from producing a load time.
            createTime = 0;
            SecLibLog.error("AutoLifecycleLogger", "Error while creating event for onActivityCreated");
            getInstance().reportException(ex);
        }
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        try {

            createTime = 0;

            // The guard keeps the count from going negative, for example after setActivityCount(0)
            // while activities still exist.
            if (activityCount > 0) {
                activityCount--;
            }
        }
        catch (Exception ex){
            SecLibLog.errorWithThrowable("AutoLifecycleLogger", "Error while creating event for onActivityDestroyed",ex);
            getInstance().reportException(ex);
        }
    }


    @Override
    public void onActivityPaused(Activity activity) {
        try {
            updateActivityName(activity);
            createTime = 0;

            // Only a pause that follows a recorded start produces a stay time. The stamp is
            // cleared first, so a repeated pause does not report twice.
            if (startTime != 0) {

                long timeDiff = SystemClock.elapsedRealtime() - startTime;
                startTime = 0;

                // Converts milliseconds to seconds, then formats to three decimals in the US
                // locale so the separator is always a dot. For example, 4321 ms gives 4.321 and
                // then "4.321".
                double diffInDecimal = timeDiff / 1000.00;
                SecLibLog.info("AutoLifecycleLogger", "diffInDecimal:" + diffInDecimal);

                String diffDecimalTimeFormatted = String.format(Locale.US, "%.3f", diffInDecimal);
                SecLibLog.info("AutoLifecycleLogger", "time diff after decimal format:" + diffDecimalTimeFormatted);

                getInstance().trackEvent(buildPageEvent(getPageName(), diffDecimalTimeFormatted, "Stay Time"));

                // After the first stay time on return, the pending name moves to lastPageName, and
                // later events use the live activity name again.
                lastPageName = pendingPageName;
                pendingPageName = null;

            }
        }
        catch (Exception ex){
                SecLibLog.error("AutoLifecycleLogger", "Error while creating event for onActivityPaused");
                startTime = 0;
                getInstance().reportException(ex);
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {

            updateActivityName(activity);
            // Zero means this resume does not directly follow a create, for example when returning
            // from another activity, so no load time is sent.
            if (createTime != 0) {

                long onResumeTime = SystemClock.elapsedRealtime();
                long timeDiff = onResumeTime - createTime;
                SecLibLog.info("AutoLifecycleLogger", "onResumeTime for Activity LifeCycle: " + onResumeTime);
                SecLibLog.info("AutoLifecycleLogger", "timeDiff for Activity LifeCycle: " + timeDiff);
                createTime = 0;

                double diffInDecimal = timeDiff / 1000.00;
                SecLibLog.info("AutoLifecycleLogger", "diffInDecimal:" + diffInDecimal);

                String diffDecimalTimeFormatted = String.format(Locale.US, "%.3f", diffInDecimal);
                SecLibLog.info("AutoLifecycleLogger", "time diff after decimal format:" + diffDecimalTimeFormatted);

                // Load time runs from create to resume. For example, a create at 10000 ms and a
                // resume at 10850 ms give "0.850", which the event sends as "0.850 sec".
                getInstance().trackEvent(buildPageEvent(getPageName(), diffDecimalTimeFormatted, "Load Time"));

            }
        }
        catch (Exception ex){
            createTime = 0;
            SecLibLog.error("AutoLifecycleLogger", "Error while creating event for OnActivityResumed");
            getInstance().reportException(ex);
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        // Saving state ends any pending load measurement, and the session id is stored under the
        // key that onActivityCreated reads back.
        createTime = 0;
        outState.putString("sessionID", EventFlushHelper.getSessionId());
    }


    @SuppressLint("LongLogTag")
    @Override
    public void onActivityStarted(Activity activity) {
        try {
            EventFlushHelper.setTracking(false);
            // The counter moving from 0 to 1 marks the app coming to the foreground.
            startedCount++;
            if (startedCount == 1) {

                // A flush time above zero exists only after a background trip, and the gap in
                // wall-clock seconds decides the session. For example, a return after 200 s keeps
                // the session, while 301 s, or a clock moved backwards, gives a new UUID.
                if (EventFlushHelper.getFlushTime() > 0) {
                    long diff = System.currentTimeMillis() - EventFlushHelper.getFlushTime();

                    long diff_in_secs = TimeUnit.MILLISECONDS.toSeconds(diff);

                    if (diff_in_secs < 0 || diff_in_secs > 300) {

                        EventFlushHelper.setSessionId(UUID.randomUUID().toString());
                        SecLibLog.info("AutoLifecycleLogger", "App session time out:" + diff_in_secs);
                    } else {
                        SecLibLog.info("AutoLifecycleLogger", "App within same session" + diff_in_secs);
                    }
                }
                SecLibLog.info("AutoLifecycleLogger", "App enter in foreground");
                getInstance().trackEvent(buildAppEvent(getPageName(), "Application enters foreground"));
            }

            // Runs on every start, not just the first, and the start time is reset here, so stay
            // time is measured from the latest start.
            FragmentLifeCycle.notifyActivityStarted();
            updateActivityName(activity);
            startTime = SystemClock.elapsedRealtime();
        }
        catch (Exception ex){
            SecLibLog.error("AutoLifecycleLogger", "Error while creating event for OnActivityStarted");
            getInstance().reportException(ex);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
         // Cleared outside the try, so it is cleared even when the rest of the method throws.
         createTime = 0;
         try {
            startedCount--;

            // The last started activity has stopped, so the app is going to the background.
            if (startedCount == 0) {

                // Keep the last page name pending for the next events
                pendingPageName = activityName;
                // Wall-clock stamp that the next foreground transition uses to decide whether the
                // session has timed out.
                EventFlushHelper.setFlushTime(System.currentTimeMillis());
                SecLibLog.info("AutoLifecycleLogger", "App enters in background");
                // getPageName now returns the pending name just set, which is the activity being
                // left.
                getInstance().trackEvent(buildAppEvent(getPageName(), "Application enters background"));
                SecLibLog.info("AutoLifecycleLogger", "Background flush will invoke");

                // Immediate flush when the app goes to background
                getInstance().flushEvents();

                // Re-enabled only after the flush call. onActivityCreated and onActivityStarted
                // switch it off again.
                EventFlushHelper.setTracking(true);
            } else {

                // Another activity is still started, so this is navigation inside the app. The
                // page history is cleared and the fragment tracker is notified.
                lastPageName = null;

                FragmentLifeCycle.notifyActivityStopped();

            }

        }
        catch (Exception ex){
                SecLibLog.errorWithThrowable("AutoLifecycleLogger", "Error while creating event for OnActivityStopped",ex);
                getInstance().reportException(ex);
           }

    }
}
