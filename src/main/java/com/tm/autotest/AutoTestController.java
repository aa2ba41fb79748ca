/*
 * Runs the configured auto test sequence as a broadcast receiver driven by alarms. start checks
 * autostart, location and time window, registers for each task's action tag, takes a wakelock if
 * the config asks for one, and schedules alarms: for all tasks when not queued, or only for the
 * first when queued. onReceive maps an alarm back to its task, rechecks the schedule, builds the
 * executor for the task type and runs it on the thread pool. In non-queued mode it re-arms the
 * same task; in queued mode the completion callbacks arm the next task through scheduleNext. stop
 * undoes the registration, alarms, stored timestamps, wakelock and pool, and setConfig stops the
 * old sequence before swapping configs.
 */
package com.tm.autotest;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.HandlerThread;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.network.apis.SystemInfo;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.AlarmScheduler;
import com.tm.runtime.interfaces.PowerManagerWrapper;
import com.tm.autotest.log.AutoTestLogger;
import com.tm.autotest.log.BaseLogEntry;
import com.tm.autotest.log.NumbersLogEntry;
import com.tm.autotest.log.SkipLogEntry;
import com.tm.location.BoundingArea;
import com.tm.location.BoundingAreaMatcher;
import com.tm.monitoring.MonitorManager;
import com.tm.prefs.local.AutoTestPrefs;
import com.tm.prefs.local.PrefsEditor;
import com.tm.util.ErrorLogger;
import com.tm.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AutoTestController extends BroadcastReceiver implements AutoTestListener {

    /**
     * Static, so one monitor guards listener iteration across all controller instances.
     */
    private static final Object lock = new Object();

    private final List<AutoTestListener> listeners;

    private final Context context;

    private final AutoTestLogger eventLog;

    private final AutoTestPrefs prefs;

    /**
     * Elapsed realtime of the last recordStart or recordStop; 0 means nothing has been recorded
     * since clearState, which getStatus reports as NOT_INITIATED.
     */
    private long lastCheckTime = 0;
    @VisibleForTesting
    AutoTestConfig config;
    private ExecutorService executor;
    /**
     * Appended to a task type name to form the preference keys for wall-clock start and stop
     * times.
     */
    private String startKeySuffix ="_start_ts";
    private String stopKeySuffix ="_stop_ts";
    private TaskStats listener;

    public enum SequenceStatus {
        NOT_INITIATED,
        ONGOING,
        SUSPENDED,
    }

    /**
     * At most one lock is held; acquireWakelock releases the current one before taking a new one.
     */
    private PowerManager.WakeLock wakeLock = null;

    AutoTestController() {
        listeners = new ArrayList<>();
        prefs = AutoTestPrefs.INSTANCE;
        eventLog = new AutoTestLogger();
        createExecutor();
        context =  MonitorManager.getContext();
    }

    private void cancelAlarm(@NonNull AutoTask t) {
        // Rebuilds the same intent that was scheduled; PendingIntent matching ignores extras, so
        // the action built from the task tag decides which alarm is cancelled.
        PendingIntent pendingIntent  = createAlarmIntent(t);
        AlarmScheduler bandwidthProvider = DeviceRuntime.getAlarmScheduler();
        if (pendingIntent != null) {
            bandwidthProvider.cancelAlarm(pendingIntent);
        }

        ErrorLogger.debug("RO.AutoTestController", "canceled alarm for task: " + t.type.toString());
    }

    private PendingIntent createAlarmIntent(@NonNull AutoTask t) {
        Intent intent = new Intent(t.buildTag());
        intent.setPackage(MonitorManager.getContext().getPackageName());
        intent.putExtra("TASK_EXTRA", t.id);
        // Every task uses request code 1, so separate alarms rely on each task having its own
        // buildTag action; setPackage keeps the broadcast inside this app.
        return PendingIntent.getBroadcast(MonitorManager.getContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private static int getThreadCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    @VisibleForTesting
    boolean isInSchedule(long nowTime, final double lat, final double lon) {
       if (config == null) {
           eventLog.logEntry(new BaseLogEntry("sar", "empty config"));
           return false;
       }

       final long endTs = config.getEndTimestamp();
       // Stays null unless an area is configured and a location is known; a null value skips the
       // area check below.
       BoundingArea bounds = null;

       // -1 marks an unknown location
       if (config.hasBoundingArea() && lat != -1d && lon != -1d) {
           bounds = config.getBoundingArea();
       }

       // precheck AutoStart
       if (!config.isAutoStart()) {
           eventLog.logEntry(new BaseLogEntry("sar", "no autostart"));
           return false;
       }

       // precheck GPS Bounds
       if (bounds != null && !BoundingAreaMatcher.isInside(lat, lon, bounds)) {
           eventLog.logEntry(new BaseLogEntry("sar", "location fail" + " lat: " + lat + " lon: " + lon));
           return false;
       }

       // precheck date
       boolean resDate = true;
       // Example: a start of 1,000,000 and an end of 2,800,000 admit now values from 1,000,000 up
       // to 2,799,999, and 2,800,000 fails because the end is exclusive. Without a positive start
       // and end, any time passes.
       boolean isDurationSet = (config.getStartTimestamp() > 0 && endTs > 0);

       if (isDurationSet) {
           resDate = config.getStartTimestamp() <= nowTime && nowTime < endTs;

           if (!resDate) {
               eventLog.logEntry(new BaseLogEntry("sar", String.format("out of execution period: %s", TimeUtils.formatDate(new Date(nowTime)))));
           }
       }

       return !isDurationSet || resDate;
    }

    private void logTask(final @NonNull AutoTask task) {
        if (eventLog != null) {
            task.logger.update(task);
            eventLog.logEntry(task.logger);
        }
    }

    private void scheduleDelayedTask(final @NonNull AutoTask task) {
        // Hands the alarm intent and the exec period to SystemInfo.scheduleIntent; when the alarm
        // fires, onReceive gets the broadcast through the action added in registerReceiver.
        final long period = task.getExecPeriod();
        SystemInfo.scheduleIntent(createAlarmIntent(task), period);
        ErrorLogger.debug("RO.AutoTestController", "alarm  for delayed event set");
    }

    private void createExecutor() {
        // A fixed pool sized to the processor count; restartExecutor replaces it because a pool
        // that has been shut down rejects new work.
        executor = Executors.newFixedThreadPool(AutoTestController.getThreadCount());
    }

    /**
     * checks whether the task may run; in queued mode it is blocked
     * while another started task has not finished yet
     *
     * @param task - task
     * @return result if allowed for task execution
     */
    private boolean checkRunConditions(final @NonNull AutoTask task) {
        // With no config, tasks are treated as not queued.
        boolean isQueued = (config != null) && config.isQueued();

        // A task already marked speedTestEnabled, which onTaskFinished sets, is refused.
        if (!task.speedTestEnabled) {
            if (!isQueued) {
                return true;
            } else {
                // block while another started task is not finished yet
                AutoTask nextPending = nextPendingTask();
                if (nextPending != null) {
                    task.logger.setBlockType(nextPending.type);
                    task.logger.setBlockId(nextPending.id);
                    task.state = TaskStatus.BLOCKED;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * start speed test task
     *
     * @param task auto test parameters with description
     * @return - runnable or null if checks failed
     */
    @Nullable
    private AutoTestRunnable startSpeedTestTask(final @NonNull AutoTask task) {
        if (checkRunConditions(task)) {
            // Each speed test gets its own HandlerThread whose looper drives SpeedTestRunner; the
            // thread is handed to AutoTestRunnable.
            HandlerThread speedThread = new HandlerThread("AutoSpeedThread");
            speedThread.start();
            SpeedTestRunner ste = new SpeedTestRunner(this, task, speedThread.getLooper());
            return new AutoTestRunnable(this, task, ste, speedThread);
        } else {
            // A refused task is finished through onTaskProgress, which logs it, notifies listeners
            // and, when queued, arms the next task.
            onTaskProgress(task);
        }
        return null;
    }

    private void releaseWakelock() {
        try {
            // Clearing the reference lets acquireWakelock create a new lock; errors from release
            // are reported, not thrown.
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    private void clearState() {
        lastCheckTime = 0;
        PrefsEditor editor = new PrefsEditor();
        // Zeros both keys for every TaskType, not only for the configured tasks.
        for (TaskType type : TaskType.values()) {
            editor.putLong(type.toString() + startKeySuffix, 0L);
            editor.putLong(type.toString() + stopKeySuffix, 0L);
            editor.apply();
        }
    }
    private void recordStart(@NonNull AutoTask t) {

        // Elapsed realtime feeds the getStatus age check, while the stored value is wall-clock
        // time; tasks of the same type share a key, so the last write wins.
        lastCheckTime = SystemInfo.getElapsedRealtime();
        PrefsEditor editor = new PrefsEditor();
        editor.putLong(t.type.toString() + startKeySuffix, SystemInfo.getNowMillis());

        editor.apply();
    }

    private void recordStop(@NonNull AutoTask t) {

        lastCheckTime = SystemInfo.getElapsedRealtime();
        PrefsEditor editor = new PrefsEditor();
        editor.putLong(t.type.toString() + stopKeySuffix, SystemInfo.getNowMillis());

        editor.apply();
    }

    private void unregisterReceiver() {
        try {
            if (context != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is caught here, so stop may run before start or twice.
                context.unregisterReceiver(this);
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    @Nullable
    private AutoTestRunnable startTask(@NonNull AutoTask task, @NonNull TaskExecutor executor) {
        if (checkRunConditions(task)) {
            return new AutoTestRunnable(this, task, executor);
        } else {
            onTaskProgress(task);
            return null;
        }
    }

    private void acquireWakelock() {
        try {
            PowerManagerWrapper powerManager = DeviceRuntime.getPowerManagerWrapper();
            // Releasing first means only one lock is held, so repeated calls do not stack
            // acquisitions.
            releaseWakelock();
            if (wakeLock == null) {
                // FULL_WAKE_LOCK keeps the screen and CPU on; it is acquired without a timeout and
                // held until releaseWakelock.
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "APC Sequence Wakelock");
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    private void maybeAcquireWakelock(@NonNull AutoTestConfig config) {
        if (config.isWakelockRequired()) {
            acquireWakelock();
        }
    }

    private void scheduleNext(AutoTestConfig config, AutoTask task) {
        boolean isRestartSequence = config.isRestartSequence();

        // reset the task so the sequence can run again
        if (isRestartSequence) {
            // The task is reset before the next one is chosen, so it can run again when the
            // sequence wraps.
            task.reset();
        }
        AutoTask nextTask = getNextTask(config.getTasks(), task, isRestartSequence);
        // No next task means the last one ended without restart, so the whole sequence stops and
        // the stored config is cleared.
        if (nextTask == null) {
            stop(true);
        } else {
            scheduleDelayedTask(nextTask);
        }
    }

    private void maybeAcquireWakelockForTask(AutoTask task, AutoTestConfig config) {
        // A wifiOnly task takes the wakelock even when the sequence does not need one;
        // releaseWakelockIfNeeded drops it when the task finishes.
        if (task.wifiOnly || config.isWakelockRequired()) {
            acquireWakelock();
        }
    }

    private void finishTask(AutoTask task, TaskEvent taskEvent) {
        if (task != null) {
            notifyListeners(taskEvent, task);
            // Marking the task finished stops nextPendingTask from naming it as a blocker for
            // queued tasks.
            task.finished = true;
            recordStop(task);
            releaseWakelockIfNeeded(task, config);
            logTask(task);
            notifyListener(task, taskEvent);
        }
    }

    private void notifyListeners(TaskEvent taskEvent, AutoTask task) {
        synchronized (lock) {
            if (!listeners.isEmpty()) {
                for (AutoTestListener listener : listeners) {
                    switch (taskEvent) {
                        case TASK_STARTED:
                            listener.onTaskFinished(task);
                            break;
                        case TASK_ABORTED:
                            listener.onTaskProgress(task);
                            break;
                        case TASK_FINISHED:
                            listener.onTaskAborted(task);
                            break;
                        case TASK_PROGRESS:
                            listener.onTaskStarted(task);
                            break;
                    }
                }
            }
        }
    }

    private void registerReceiver(List<AutoTask> tasks) {
        IntentFilter intentFilter = new IntentFilter();
        for (AutoTask task : tasks) {
            intentFilter.addAction(task.buildTag());
        }
        if (context != null) {
            // From Android 13 the receiver is registered as not exported, so other apps cannot
            // deliver these actions to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, intentFilter);
            }
        }
    }

    private boolean checkLocationAndSchedule(long timestamp) {
        // -1 for both values marks an unknown location when there is no last fix, and isInSchedule
        // then skips the area check.
        double latitude = -1;
        double longitude = -1;

        if (MonitorManager.getInstance() != null
                && MonitorManager.getInstance().getLocationInfo() != null
                && MonitorManager.getInstance().getLocationInfo().getLastLocation() != null) {
            Location location = MonitorManager.getInstance().getLocationInfo().getLastLocation();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        return isInSchedule(timestamp, latitude, longitude);
    }

    private boolean hasTaskWithAction(String action) {
        if (config != null) {
            for (AutoTask task : config.getTasks()) {
                if (task.buildTag().equals(action)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void restartExecutor() {
        // shutdownNow interrupts running runnables and drops queued ones; the new pool accepts
        // later tasks.
        executor.shutdownNow();
        createExecutor();
    }

    private void releaseIfSequence(AutoTestConfig config) {
        // Only the sequence-level lock is released here; per-task locks are released in
        // finishTask.
        if (config.isWakelockRequired()) {
            releaseWakelock();
        }
    }

    private void releaseWakelockIfNeeded(AutoTask task, AutoTestConfig config) {
        // Releases only a per-task lock; when the sequence requires a wakelock, the lock stays
        // held until stop.
        if (task.wifiOnly && !config.isWakelockRequired()) {
            releaseWakelock();
        }
    }

    private void notifyListener(AutoTask task, TaskEvent taskEvent) {
        if (listener != null) {
            // Only an abort event counts as FAIL; every other event passed here records SUCCESS.
            listener.recordOutcome(
                    task,
                    taskEvent == TaskEvent.TASK_ABORTED ?
                            TaskStats.Outcome.FAIL :
                            TaskStats.Outcome.SUCCESS);
        }
    }

    private AutoTask nextPendingTask() {
        if (config != null) {
            for (final AutoTask task: config.getTasks()) {
                // The first task marked speedTestEnabled but not yet finished counts as pending.
                if (task.speedTestEnabled && !task.finished) {
                    return task;
                }
            }
        }
        return null;
    }

    public AutoTestConfig getConfig() {
        return config;
    }

    AutoTestLogger getLog() {
        return eventLog;
    }

    SequenceStatus getStatus () {
        // NOT_INITIATED until a task timestamp has been recorded after the last clearState.
        if (config == null || lastCheckTime == 0) {
            return SequenceStatus.NOT_INITIATED;
        }
        long delta = Math.abs( SystemInfo.getElapsedRealtime() - lastCheckTime);
        long expected = config.getExpectedDuration();
        // Example: an expected duration of 100,000 ms gives a limit of 125,000, so 130,000 ms
        // since the last record reads SUSPENDED.
        if (delta >= (long) (expected * 1.25f)) {
            return SequenceStatus.SUSPENDED;
        } else {
            return SequenceStatus.ONGOING;
        }
    }

    /**
     * start task execution
     * @return result - true if started otherwise false
     */
    boolean start() {

        if (config == null) {
            return false;
        }

        boolean shouldStart = checkLocationAndSchedule(SystemInfo.getNowMillis());

        if (!shouldStart) {
            return false;
        }

        List<AutoTask> tasks = config.getTasks();

        if (tasks.isEmpty()) {
            return false;
        }

        registerReceiver(tasks);

        maybeAcquireWakelock(config);

        if (!config.isQueued()) {
            for (final AutoTask task : tasks) {
                scheduleDelayedTask(task);
            }
        } else {
            // Queued mode arms only the first task; scheduleNext arms each later task when the one
            // before it ends.
            scheduleDelayedTask(tasks.get(0));
        }

        // Writing both start and stop now sets lastCheckTime, so getStatus reports ONGOING from
        // this point on.
        for (AutoTask task : tasks) {
            recordStart(task);
            recordStop(task);
        }
        return true;
    }

    @Override
    public void onTaskStarted(@NonNull AutoTask task) {
        notifyListeners(TaskEvent.TASK_PROGRESS, task);
    }

    @Override
    public void onTaskAborted(@NonNull AutoTask task) {
        ErrorLogger.debug("RO.AutoTestController", "task finished: " + task);

        // finishTask receives TASK_FINISHED here, so the stats record SUCCESS.
        finishTask(task, TaskEvent.TASK_FINISHED);

        // In queued mode the next task is armed only after this one ends, through scheduleNext.
        if (config.isQueued()) {
            scheduleNext(config, task);
        }
    }

    @Override
    public void onTaskFinished(@NonNull AutoTask task) {
        if (task != null) {
            notifyListeners(TaskEvent.TASK_STARTED, task);

            // The mark makes checkRunConditions refuse this task again and, until it finishes,
            // block other tasks in queued mode.
            task.speedTestEnabled = true;
            task.logger.update(task);

            recordStart(task);

            if (listener != null) {
                // ATTEMPT is recorded here; finishTask later records FAIL or SUCCESS for the same
                // task.
                listener.recordOutcome(task, TaskStats.Outcome.ATTEMPT);
            }
        }
    }

    @Override
    public void onTaskProgress(@NonNull AutoTask task) {
        ErrorLogger.debug("RO.AutoTestController", "task aborted: " + task);

        // finishTask receives TASK_ABORTED here, so the stats record FAIL.
        finishTask(task, TaskEvent.TASK_ABORTED);

        if (config.isQueued()) {
            scheduleNext(config, task);
        }
    }


    @Nullable
    @VisibleForTesting
    AutoTask getNextTask(@NonNull List<AutoTask> tasks, AutoTask task, boolean isRestartSequence) {
        if (!tasks.isEmpty() && task != null) {
            // Example with tasks A, B, C: from A the result is B; from C it is A when restarting,
            // otherwise null.
            int index = tasks.indexOf(task);
            boolean isLast = index == tasks.size() - 1;

            if (isLast && isRestartSequence) {
                return tasks.get(0);
            } else if (isLast) {
                return null;
            } else {
                return tasks.get(index + 1);
            }
        }
        return null;
    }

    void setListener(TaskStats listener) {
        this.listener = listener;
    }

    /**
     * stop receiver intent trigger, cancel alarms and clear the stored timestamps
     * @param saveTs - clear the stored config as well
     */
    void stop(boolean saveTs) {
        if (config == null) {
            return;
        }
        List<AutoTask> tasks = config.getTasks();
        // With no tasks nothing is cancelled, and the receiver, wakelock and pool are left as they
        // are.
        if (tasks.isEmpty()) {
            return;
        }
        for (final AutoTask task : tasks) {
            // Alarms are cancelled before resetConfig clears the task list, because cancelAlarm
            // needs each task's tag.
            cancelAlarm(task);
        }
        unregisterReceiver();
        // True wipes the in-memory tasks and the stored config; setConfig passes false, so the
        // saved config remains until the new one is saved.
        if (saveTs) {
            resetConfig();
        }
        clearState();
        releaseIfSequence(this.config);
        // Replacing the pool interrupts runners that are still executing.
        restartExecutor();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            String action = intent.getAction();

            // Broadcasts for actions that no task of the current config builds are ignored.
            if (action == null || !hasTaskWithAction(action)) {
                return;
            }

            ErrorLogger.debug("RO.AutoTestController", "received intent: " + action);

            if (!intent.hasExtra("TASK_EXTRA")) {
                return;
            }

            long taskId = intent.getLongExtra("TASK_EXTRA", 0);

            AutoTask task = findTaskById(taskId);
            if (task == null) {
                return;
            }

            // The schedule is rechecked at every firing; leaving the window or the area finishes
            // this task through onTaskProgress and stops the whole sequence, clearing the stored
            // config.
            boolean shouldRun = checkLocationAndSchedule(SystemInfo.getNowMillis());

            if (!shouldRun) {
                onTaskProgress(task);
                stop(true);
                return;
            }

            AutoTestRunnable atr = null;

            // Taken before the runner starts; a per-task lock is released in finishTask.
            maybeAcquireWakelockForTask(task, config);

            // Each branch sets task.logger before starting the task, because checkRunConditions
            // and the finish path write into it; UNDEFINED sets no logger and runs nothing.
            switch (task.type) {
                case UNDEFINED:
                    break;
                case AUTOSPEEDTEST:
                    task.logger = new SkipLogEntry(task);
                    atr = startSpeedTestTask(task);
                    break;
                case CALLEVENT:
                    task.logger = new NumbersLogEntry(task);
                    atr = startTask(task, new CallGenerator(this, task, eventLog, MonitorManager.getCore().getCallMonitor()));
                    break;
                case DATA_TRANSMISSION_TASK:
                    task.logger = new BaseLogEntry(task);
                    atr = startTask(task, new DataTransmissionTask(this, task));
                    break;
                case EXTERNAL_ACTION_TASK:
                    task.logger = new BaseLogEntry(task);
                    atr = startTask(task, new ProgressTimer(this, task));
                    break;
                default:
                    task.logger = new BaseLogEntry(task);
                    break;
            }
            // Null when the task was refused or when its type has no runner, and then nothing is
            // executed.
            task.runner = atr;

            if (atr != null) {
                executor.execute(atr);
            }

            // In non-queued mode each task re-arms its own alarm at every firing, so it repeats
            // every exec period until stop.
            if (!config.isQueued()) {
                scheduleDelayedTask(task);
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    AutoTask findTaskById(long taskId) {
        if (config != null) {
            List <AutoTask> tasks = config.getTasks();
            for (final AutoTask task : tasks) {
                // If ids repeat, the first match wins.
                if (task.id == taskId) {
                    return task;
                }
            }
        }
        return null;
    }

    void resetConfig() {
        if (this.config != null) {
            this.config.clear();
        }
        // An empty stored string makes AutoTestConfig.load return false.
        prefs.setAutoTestConfig("");
    }

    void setConfig(final AutoTestConfig config) {
        if (config == null) {
            return;
        }
        // Stops the old sequence without clearing the stored config; the save below then replaces
        // it with the new one.
        stop(false);
        // Autostart is forced on when prefs report an active sequence, otherwise copied from a
        // previous config that had tasks, otherwise left as parsed.
        if (prefs.isAutoTestSequenceActive()) {
            config.setAutoStart(true);
        } else if (this.config != null && !this.config.getTasks().isEmpty()) {
            config.setAutoStart(this.config.isAutoStart());
        }
        this.config = config;
        this.config.save();
        // Event logging follows the new config's flag.
        eventLog.setEnabled(this.config.isLoggingEnabled());
    }
}
