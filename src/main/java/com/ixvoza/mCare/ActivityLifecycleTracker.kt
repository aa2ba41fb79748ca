/*
 * Counts created and resumed activities for the whole application, remembers the most recently
 * resumed one, and turns lifecycle events into callbacks supplied by the owner. Background state
 * is never stored here; it is read through isAppInBackground on each resume and on each stop. The
 * counters assume the tracker sees every create and resume, since each pause and destroy
 * decrements them unconditionally.
 */
package com.ixvoza.mCare

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.utils.ValueHolder
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import com.ixvoza.mva.smapi.SecLibFacade
import de.halfbit.tinymachine.TinyMachine

class ActivityLifecycleTracker(
    private val isAppInBackground: () -> Boolean,
    private val onReturningFromBackground: () -> Unit,
    private val onHomeActivityStarted: (TinyMachine) -> Unit,
    private val onFirstActivityCreated: (() -> Unit)? = null,
    private val onLastActivityDestroyed: (() -> Unit)? = null
) : Application.ActivityLifecycleCallbacks {

    /**
     * Visible means at least one activity exists, at least one is resumed and the owner does not
     * report background. onActivityStopped reads it after the matching pause has already lowered
     * resumedCount.
     */
    private val isAppVisible get() = activityCount > 0 && resumedCount > 0 && !isAppInBackground()
    val currentActivity: Activity? get() = ValueHolder.resolve(currentActivityRef)

    private var currentActivityRef: ValueHolder<Activity>? = null
    private var activityCount = 0
    private var resumedCount = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Fires whenever no activity is remembered: before the first resume of a fresh start, or
        // after the reference was cleared on the last destroy.
        if (currentActivityRef == null) {
            onFirstActivityCreated?.invoke()
        }
        activityCount++
        AppLogger.logVerbose(LogCategory.UI, "Lifecycle: Activity created [Name: ${activity.javaClass.simpleName}] [Saved instance: ${savedInstanceState != null}]")
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityCount--
        if (activityCount == 0 && activity == ValueHolder.resolve(currentActivityRef)) {
            currentActivityRef = null
            onLastActivityDestroyed?.invoke()
        }
        AppLogger.logVerbose(LogCategory.UI, "Lifecycle: Activity destroyed [Name: ${activity.javaClass.simpleName}]")
    }

    override fun onActivityPaused(activity: Activity) {
        resumedCount--
        AppLogger.logVerbose(LogCategory.UI, "Activity paused [Name: ${activity.javaClass.simpleName}]")
    }

    override fun onActivityResumed(activity: Activity) {
        resumedCount++
        currentActivityRef = ValueHolder.ofWeak(activity)
        AppLogger.logVerbose(LogCategory.UI, "Lifecycle: Activity resumed [Name: ${activity.javaClass.simpleName}]")
        // The tracker keeps no flag of its own, so whether this fires again on later resumes
        // depends on what isAppInBackground reports after onReturningFromBackground has run.
        if (isAppInBackground()) {
            AppLogger.logVerbose(LogCategory.MCARE, "Lifecycle: Application returning from background")
            onReturningFromBackground()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        AppLogger.logVerbose(LogCategory.UI, "Lifecycle: Activity saved instance state [Name: ${activity.javaClass.simpleName}]")
    }

    override fun onActivityStarted(activity: Activity) {
        AppLogger.logVerbose(LogCategory.UI, "Lifecycle: Activity started [Name: ${activity.javaClass.simpleName}]")
        // Runs on every start of a HomeActivity, not only the first, and hands its state machine
        // to the owner each time.
        if (activity is HomeActivity) {
            onHomeActivityStarted(activity.stateMachine)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Flush once the app is no longer visible in the foreground
        if (!isAppVisible) {
            // Example: when moving from A to B, A pauses (resumedCount 0), B resumes (1), then A
            // stops, so the app is still visible and nothing is flushed. With a single activity,
            // its stop follows its pause at 0, so the data is flushed.
            SecLibFacade.flushData()
        }
        AppLogger.logVerbose(LogCategory.UI, "Lifecycle: Activity stopped [Name: ${activity.javaClass.simpleName}]")
    }
}
