/*
 * Keeps the current day's scheduled task configurations in memory and picks which task should run
 * on mobile and which on Wi-Fi. reloadTasks loads the list from MonitorManager's file storage and
 * then calls selectActiveTasks. selectActiveTasks walks the list once, filtering by time window
 * and, for fenced tasks, by the last known location, and caches its picks. getMobileTask and
 * getWifiTask recheck the cached pick against the query time. During the walk, auto-test and event
 * tasks are handed to the TaskManager.
 */
package com.tm.scheduler

import android.content.ContentValues
import android.location.Location
import android.text.format.DateUtils
import com.network.apis.SystemInfo
import com.tm.location.BoundingAreaMatcher
import com.tm.monitoring.MonitorManager
import com.tm.tasks.TaskManager
import com.tm.tasks.config.AutoTestTaskConfig
import com.tm.tasks.config.TaskConfig
import com.tm.util.time.TimeUtils

class TaskScheduler
/**
 * Constructs a new scheduler given the instance which will take care of the tasks
 *
 * @param taskProcessor
 */
(private val taskProcessor: TaskManager) {
    // The day's task list in storage order; only a non-empty read in reloadTasks replaces it, and
    // clearTasks empties it.
    private val tasks = ArrayList<TaskConfig>()

    // Cached picks of the last selectActiveTasks call; null when nothing matched that slot.
    private var mobileTask: TaskConfig? = null
    private var wifiTask: TaskConfig? = null

    // Start of the day last loaded by reloadTasks; 0 before the first reload.
    var dayStart: Long = 0
        private set

    // Returns a new list of every task whose window covers timestamp, in list order.
    fun getTasksAt(timestamp: Long): List<TaskConfig> {
        val filteredTasks = ArrayList<TaskConfig>()

        for (i in tasks.indices) {
            val currentTask = tasks[i]

            if (ScheduleWindowUtil.isWithinWindow(currentTask, timestamp)) {
                filteredTasks.add(currentTask)
            }
        }

        return filteredTasks
    }

    fun clearTasks() {
        tasks.clear()
    }

    fun selectActiveTasks(timestamp: Long, lastLocation: Location?) {
        var mTask: TaskConfig? = null
        var wTask: TaskConfig? = null
        val iter = tasks.listIterator()

        // Later matches overwrite earlier ones, so the last matching task in list order wins each
        // slot; a task of any other network type fills both slots, e.g. tasks [A MOBILE, B other]
        // leave both slots holding B.
        while (iter.hasNext()) {
            val task = iter.next()

            // A fenced task counts only when a location is known and lies inside the fence; with
            // lastLocation null it matches neither branch and is skipped.
            if (task.hasValidGeoFence() && ScheduleWindowUtil.isWithinWindow(task, timestamp) && lastLocation != null) {
                if (BoundingAreaMatcher.isInside(
                        lastLocation.latitude,
                        lastLocation.longitude,
                        task.geoFence.toLocation()
                    )
                ) {
                    when {
                        task.networkType == TaskConfig.NetworkType.MOBILE -> mTask = task
                        task.networkType == TaskConfig.NetworkType.WIFI -> wTask = task
                        else -> mTask = task.also { wTask = it }
                    }
                }
            } else if (!task.hasValidGeoFence() && ScheduleWindowUtil.isWithinWindow(task, timestamp)) {
                when {
                    task.networkType == TaskConfig.NetworkType.MOBILE -> mTask = task
                    task.networkType == TaskConfig.NetworkType.WIFI -> wTask = task
                    else -> mTask = task.also { wTask = it }
                }
            }

            if (mTask is AutoTestTaskConfig) {
                if (mTask.taskType == TaskConfig.TaskType.AutoTestTask) {
                    taskProcessor.handleAutoTest(mTask)
                }
            }

            // Event tasks are passed on every call, whatever their window or fence.
            if (task.taskType === TaskConfig.TaskType.EventTask) {
                taskProcessor.handleTimeEvent(task)
            }
        }

        // The slots are overwritten even with null, so an empty or non-matching list clears the
        // previous picks.
        mobileTask = mTask
        wifiTask = wTask
    }

    // Inserts or updates the stored row for this task and, unlike saveTasks, includes its
    // priority.
    fun logTask(task: TaskConfig) {
        MonitorManager.getFileStorage().upsertSchedTask(
            task.taskType.toString(),
            task.name,
            task.id,
            task.startTs,
            task.endTs,
            task.toJson().toString(),
            task.priority
        )
    }

    // Appends nothing when no task is in window now; otherwise, e.g., tasks id 7 priority 1 and id
    // 9 priority 3 give "runTasks{v{2}e0{7|1}e1{9|3}}".
    fun appendTaskInfo(sb: StringBuilder) {
        try {
            val currentTasks = getTasksAt(SystemInfo.getNowMillis())
            val iter = currentTasks.iterator()

            if (iter.hasNext()) {
                with(sb) {
                    append("runTasks{")
                    append("v{")
                    append(2)
                    append("}")
                    var cnt = 0
                    for (currentTask in currentTasks) {

                        append("e")
                        append(cnt++)
                        append("{")
                        append(currentTask.id)
                        append("|")
                        append(currentTask.priority)
                        append("}")
                    }
                    append("}")
                }
            }

        } catch (e: Exception) {
            MonitorManager.reportException(e)
        }
    }

    // Rechecks the window at the given time, because the cached pick was chosen at the time of the
    // last selectActiveTasks call.
    fun getMobileTask(time: Long): TaskConfig? {
        return if (ScheduleWindowUtil.isWithinWindow(mobileTask, time)) mobileTask else null

    }

    fun getWifiTask(time: Long): TaskConfig? {
        return if (ScheduleWindowUtil.isWithinWindow(wifiTask, time)) wifiTask else null

    }

    // Reads tasks for one day from the start given by TimeUtils; if none are stored, the old list
    // is kept. The picks are then redone with the current location, and storage is asked to delete
    // old tasks relative to dayStart.
    fun reloadTasks() {
        val now = SystemInfo.getNowMillis()
        // dayStart is stored before the read, so it matches the day just loaded.
        val dayStart = TimeUtils.startOfDay(now).also {
            this.dayStart = it
        }
        val newTasks = MonitorManager.getFileStorage().readSchedTasks(dayStart, dayStart + DateUtils.DAY_IN_MILLIS)
        if (newTasks.isNotEmpty()) {
            tasks.clear()
            tasks.addAll(newTasks)
        }
        selectActiveTasks(now, MonitorManager.getLastLocation())
        MonitorManager.getFileStorage().deleteOldSchedTasks(dayStart)
    }

    /** Stores the task's state (its retry count) under its identifier. */
    fun updateTask(task: TaskConfig) {
        try {
            val values = ContentValues()
            // The value stored under "iState" is the task's priority; exceptions are reported, not
            // thrown.
            values.put("iState", task.priority)
            MonitorManager.getFileStorage().updateSchedTask(task.id, values)
        } catch (e: Exception) {
            MonitorManager.reportException(e)
        }
    }

    companion object {

        /**
         * Inserts each config without its priority. An exception ends the loop, so configs after
         * the failing one are not saved, and the exception is reported.
         */
        fun saveTasks(taskConfigs: List<TaskConfig>) {
            try {
                for (taskConfig in taskConfigs) {
                    MonitorManager.getFileStorage().insertSchedTask(
                        taskConfig.taskType.toString(),
                        taskConfig.name,
                        taskConfig.id,
                        taskConfig.startTs,
                        taskConfig.endTs,
                        taskConfig.toJson().toString()
                    )
                }
            } catch (e: Exception) {
                MonitorManager.reportException(e)
            }

        }
    }
}
