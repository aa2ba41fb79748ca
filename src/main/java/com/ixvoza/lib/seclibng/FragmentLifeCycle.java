/*
 * Times each fragment from creation to first resume ("Load Time") and from start to pause ("Stay
 * Time"), and logs each interval as a PAGE event through SecLibCore. Each instance observes one
 * fragment's Lifecycle from construction until ON_DESTROY and keeps its own createTime and
 * startTime. The page, fragment and previous page names and the activity state are static, so
 * every instance shares them and the last fragment to fire a callback overwrites them. A timer
 * value of 0 means no measurement is pending, so each create or start logs at most one interval.
 */
package com.ixvoza.lib.seclibng;

import android.os.SystemClock;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixvoza.lib.seclibng.auto.ActivityLifecycleTracker;
import com.ixvoza.lib.seclibng.comms.SecLibLog;

import java.util.Locale;

public class FragmentLifeCycle extends FragmentManager.FragmentLifecycleCallbacks implements LifecycleObserver {

    /**
     * Shared by all observed fragments; only reset() sets it to "NA", and a logged stay time
     * clears it to null, which makes getPageName fall back to fragmentName.
     */
    private static String pageName;
    private static String fragmentName;
    private static String previousPageName;
    /**
     * Whether the app's current activity is started or stopped, as the activity tracker reports it.
     */
    private static String lifeCycleState = "NA";
    private final Lifecycle lifecycle;
    private Fragment fragment;
    /**
     * Milliseconds from SystemClock.elapsedRealtime, which wall-clock changes do not affect; 0
     * marks that no create-to-resume or start-to-pause interval is open.
     */
    private long createTime = 0, startTime = 0;

    /**
     * Registering here starts the callbacks below at once; fragmentOnDestroy is the only place
     * that removes this observer.
     */
    public FragmentLifeCycle(Fragment fragment, Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        this.fragment = fragment;
        this.lifecycle.addObserver(this);
    }

    /*
     * Resets the current page name and fragment name to "NA".
     */

    public static void reset() {
        // After this both names are "NA" rather than null, so getPageName returns "NA" until a
        // pause clears pageName again.
        pageName = "NA";
        fragmentName = "NA";
    }

    public static void clearPreviousPageName() {
        previousPageName = null;
    }

    /**
     * Puts the formatted seconds in the description and "Stay Time" or "Load Time" in the element.
     * Returns null when the fragment has no context or building the event throws; the exception is
     * reported and logged, not propagated.
     */
    private AnalyticsEvent createEvent(Fragment fragment, String eventDescription, String eventElement) {
        try {

            if (fragment.getContext() != null) {

                // Stay time prefers the tracker's last page name when one is set. Load time uses
                // the tracker's current page name. Both fall back to the hosting activity's local
                // class name when the tracker reports "NA".
                String pageName = eventElement.equals("Stay Time") ? getStayPageName(fragment) : getActivityPageName(fragment);

                AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.PAGE, fragment.getContext());
                event.putAttribute("event-description", eventDescription);
                event.putAttribute("event-element", eventElement);
                event.putAttribute("page-name", pageName);
                event.putAttribute("subpage-name", getSubpageName(fragment));

                return event;
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
            SecLibLog.errorWithThrowable("FragmentLifeCycle.", "Unable to create Fragment event " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns the page name for stay time events: the last page name if set, otherwise the
     * current activity page name.
     *
     * @param fragment Child fragment
     * @return the page name
     */
    private String getStayPageName(Fragment fragment) {
        if (ActivityLifecycleTracker.getLastPageName() != null) {
            return ActivityLifecycleTracker.getLastPageName();
        } else {
            return ActivityLifecycleTracker.getPageName().equals("NA") ?
                    fragment.getActivity().getLocalClassName() : ActivityLifecycleTracker.getPageName();
        }
    }

    //Return the page name in the following order:
    //Page name > Fragment Name > NA
    public static String getPageName() {
        if (pageName != null) {
            return pageName;
        }
        if (fragmentName != null) {
            return fragmentName;
        }
        return "NA";
    }

    private String getActivityPageName(Fragment fragment) {
        return ActivityLifecycleTracker.getPageName().equals("NA") ?
                fragment.getActivity().getLocalClassName() : ActivityLifecycleTracker.getPageName();
    }

    private String getSubpageName(Fragment fragment) {
        // Uses the shared page name, or the observed fragment's full class name when that resolves
        // to "NA".
        if (!getPageName().equals("NA")) {
            return getPageName();
        } else {
            return fragment.getClass().getName();
        }
    }

    public static String getCurrentFragmentName() {
        return fragmentName;
    }

    public static void notifyActivityStarted() {
        lifeCycleState = "Started";
    }

    public static void notifyActivityStopped() {
        lifeCycleState = "Stopped";
    }

    public static String getLifeCycleState() {
        return lifeCycleState;
    }

    //Return the prevPageName only if it has been set
    public static String getPreviousPageName() {
        if (previousPageName != null) {
            return previousPageName;
        }
        return "NA";
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void fragmentOnCreate() {

        try {
            // Clearing startTime means a pause that comes before the next start logs no stay time.
            createTime = SystemClock.elapsedRealtime();
            startTime = 0;

            if (this.fragment != null) {
                fragmentName = this.fragment.getClass().getName();
                SecLibLog.info("FragmentLifeCycle.", "Fragment Name:" + this.fragment.getClass().getName() + ", onCreateTime:" + createTime);
            }
        } catch (Exception e) {
            createTime = 0;
            SecLibLog.error("FragmentLifeCycle.", "Error while creating event for CREATED fragment");
            ExceptionReporter.report(e);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void fragmentOnDestroy() {
        try {
            this.lifecycle.removeObserver(this);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            SecLibLog.error("FragmentLifeCycle.", "Error while creating event for DESTROYED fragment");
        } finally {
            createTime = 0;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void fragmentOnPause() {
        try {
            Log.i("TAG", "pause: " + pageName);
            // Only a start that has not yet been measured produces a stay time, so a second pause
            // with no start in between logs nothing.
            if (startTime != 0) {
                long diff = SystemClock.elapsedRealtime() - startTime;
                startTime = 0;
                // Converts milliseconds to seconds. For example, a start at 5000 and a pause at
                // 7250 give a diff of 2250 and 2.25, and the format below turns that into "2.250
                // sec" with a dot as separator, whatever the device locale.
                double diffInDecimal = (double) diff / 1000;
                SecLibLog.info("FragmentLifeCycle.", "diffInDecimal:" + diffInDecimal);

                String timeDiffinAfterDecimal = String.format(Locale.US, "%.3f", diffInDecimal);
                SecLibLog.info("FragmentLifeCycle.", "time diff after decimal format:" + timeDiffinAfterDecimal);
                SecLibCore.getInstance().logEvent(createEvent(this.fragment, timeDiffinAfterDecimal + " sec", "Stay Time"));

                //Remember the current page as the previous one and clear it
                previousPageName = pageName;
                pageName = null;
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
            SecLibLog.error("FragmentLifeCycle.", "Error while creating event for PAUSED fragment");
        } finally {
            // Both timers are cleared even if logging failed, so a later resume logs no load time
            // until the next ON_CREATE.
            createTime = 0;
            startTime = 0;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void fragmentOnResume() {
        try {
            Log.i("TAG", "fragmentOnResume: " + pageName);
            // Only the first resume after ON_CREATE gets here. The finally block, a pause and a
            // stop all zero createTime. For example, creation at 1000 and resume at 1350 log
            // "0.350 sec".
            if (createTime != 0) {
                long onResumeTime = SystemClock.elapsedRealtime();
                long diff = onResumeTime - createTime;
                if (this.fragment != null) {
                    fragmentName = this.fragment.getClass().getName();
                    SecLibLog.info("FragmentLifeCycle.", this.fragment.getClass().getName() + ", onResumeTime:" + onResumeTime);
                    SecLibLog.info("FragmentLifeCycle.", this.fragment.getClass().getName() + ", Time difference:" + diff);
                }

                double diffInDecimal = (double) diff / 1000;
                SecLibLog.info("FragmentLifeCycle.", "diffInDecimal:" + diffInDecimal);

                String timeDiffinAfterDecimal = String.format(Locale.US, "%.3f", diffInDecimal);
                SecLibLog.info("FragmentLifeCycle.", "time diff after decimal format:" + timeDiffinAfterDecimal);

                SecLibCore.getInstance().logEvent(createEvent(this.fragment, timeDiffinAfterDecimal + " sec", "Load Time"));
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
            SecLibLog.error("FragmentLifeCycle.", "Error while creating event for RESUMED fragment:" + e.toString());
        } finally {
            createTime = 0;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void fragmentOnStart() {
        try {

            Log.i("TAG", "start: " + pageName);
            // Opens the interval that fragmentOnPause closes; this fragment also becomes the
            // shared fragmentName.
            startTime = SystemClock.elapsedRealtime();

            if (this.fragment != null) {
                fragmentName = this.fragment.getClass().getName();
            }

        } catch (Exception e) {
            ExceptionReporter.report(e);
            SecLibLog.error("FragmentLifeCycle.", "Error while creating event for STARTED fragment");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void fragmentOnStop() {
        // Stopping before the first resume cancels the pending load-time measurement.
        createTime = 0;
    }
}
