package com.tm.tasks

import androidx.annotation.WorkerThread
import com.tm.configuration.ConfigParser
import com.tm.monitoring.EventMessage
import com.tm.monitoring.MonitorManager
import com.tm.prefs.local.AutoTestPrefs
import com.tm.scheduler.TaskScheduler
import com.tm.scheduling.Schedulers
import com.tm.tasks.config.AutoTestTaskConfig
import com.tm.tasks.config.DeleteTaskConfig
import com.tm.tasks.config.TaskConfig

/**
 * Task manager.
 *
 * This class is responsible for loading, parsing,
 * dispatching and scheduling tasks.
 *
 * Responsibilities:
 * - Load tasks by ID
 * - Dispatch tasks that are not marked active by their type
 * - Schedule active tasks
 *
 * Dispatched task types:
 * - DeleteTask: deletes stored entries
 * - EventTask: posts time events
 * - AutoTestTask: restarts auto tests
 */
class TaskManager(
    private val repository: BufferProvider,
) {

    /**
     * Loads the task file with the given id on a background scheduler.
     *
     * @param id identifier of the task configuration
     */
    fun requestTaskLoad(id: Long) {
        // Returns immediately. Loading, parsing and dispatching run on the IO scheduler.
        Schedulers.ioScheduler.execute(Runnable { this.loadRemoteTask(id) })
    }

    /**
     * Loads task configuration, parses it, dispatches and schedules the tasks.
     *
     * @param id identifier of the task to be loaded
     */
    @WorkerThread
    private fun loadRemoteTask(id: Long) {
        val taskFile = repository.readBytes(id)

        // Null and empty content are both treated as a load failure. They are reported, and
        // nothing is dispatched or scheduled.
        if (taskFile == null || taskFile.isEmpty()) {
            MonitorManager.reportException(
                Exception("Could not load task from remote server. [id=$id]")
            )
            return
        }

        // Any exception from parsing, dispatching or scheduling is reported and swallowed. Tasks
        // dispatched before the failure stay dispatched.
        try {
            val json = ConfigParser.parseDefault(taskFile)
            val tasks = TaskParser().parseTasks(json)
            handleTaskConfigs(tasks)
        } catch (e: Exception) {
            MonitorManager.reportException(e)
        }
    }

    /**
     * Filters and dispatches task configurations:
     * - Executes each task not marked active according to its type
     * - Schedules tasks marked as active.
     *
     * @param tasks list of parsed [TaskConfig] objects
     */
    private fun handleTaskConfigs(tasks: List<TaskConfig>) {
        // Each task takes exactly one path: inactive tasks run now, active ones go to the
        // scheduler.
        val toExecute = excludeFlagged(tasks)

        toExecute.forEach { task ->
            dispatchTask(task)
        }

        val toSchedule = selectFlagged(tasks)

        // The scheduler is not touched when there are no active tasks.
        if (toSchedule.isNotEmpty())
            scheduleTasks(toSchedule)
    }

    /**
     * Executes a task depending on its type.
     */
    private fun dispatchTask(task: TaskConfig) {
        when (task.taskType) {

            TaskConfig.TaskType.EventTask ->
                handleTimeEvent(task)

            // The cast holds only as long as TaskParser builds a DeleteTaskConfig for every
            // DeleteTask.
            TaskConfig.TaskType.DeleteTask ->
                reportDeleteTask(task as DeleteTaskConfig)

            // The cast relies on TaskParser building an AutoTestTaskConfig for every AutoTestTask.
            TaskConfig.TaskType.AutoTestTask ->
                handleAutoTest(task as AutoTestTaskConfig)

            // Inactive connection tests and unknown tasks are dropped without any action.
            TaskConfig.TaskType.ConnectionTestTask,
            TaskConfig.TaskType.Unknown,
                -> {
                // Nothing to do
            }
        }
    }

    /**
     * Returns the tasks that are not marked as active.
     *
     * @param tasks list of parsed [TaskConfig] objects
     * @return list of tasks that are not active
     */
    private fun excludeFlagged(tasks: List<TaskConfig>): List<TaskConfig> {

        return tasks.filter {
            !it.isActive
        }
    }

    /**
     * Returns a list of tasks that are marked as `isActive` and scheduled for execution
     * @param tasks list of parsed [TaskConfig] objects
     * @return list of active [TaskConfig]
     */
    private fun selectFlagged(tasks: List<TaskConfig>): List<TaskConfig> {
        return tasks.filter {
            it.isActive
        }
    }

    /**
     * Handles a task of type [DeleteTaskConfig].
     *
     * Passes the deletion criteria to the file storage.
     */
    private fun reportDeleteTask(task: DeleteTaskConfig?) {

        // A null task is ignored.
        task?.let {
            MonitorManager.getFileStorage().deleteSchedTasks(
                it.typeToDelete,
                it.nameToDelete,
                it.idToDelete,
                it.startTsToDelete,
                it.endTsToDelete,
                it.statesToDelete
            )
        }

    }

    /**
     * Restarts the autotest with the task's configuration if the conditions are met.
     * @param task Task that holds the autotest configuration
     */
    fun handleAutoTest(task: AutoTestTaskConfig) {
        // Restart the autotest
        /*
        1. If autotest config exists in the task
        2. If auto tests are allowed
        3. If autotest is opt-in or autotest is allowed without opt in
        4. if the autotest is available
         */
        task.autoTestConfig?.let { config ->
            if (MonitorManager.getPermissionProvider().isSpeedTestAuto
            ) {
                // An opt-in, or a config that allows running without one, is enough. A null core
                // or auto tester skips the restart.
                if (AutoTestPrefs.autoTestOptIn || config.isAllowWithoutOptIn) {
                    MonitorManager.getCore()?.autoTester?.restartIfBetter(config)
                }
            }
        }
    }

    /**
     * Passes the schedulable tasks to the TaskScheduler and
     * reloads the scheduler's tasks.
     */
    private fun scheduleTasks(tasks: List<TaskConfig>) {

        // The tasks must be stored before reloadTasks so the reload picks them up. Both run in one
        // job to keep that order.
        Schedulers.ioScheduler.execute {
            TaskScheduler.saveTasks(tasks)
            MonitorManager.getInstance().scheduler.reloadTasks()
        }
    }

    /** Notify task scheduler to re-read and reschedule existing tasks. */
    fun requestFlush() {
        // Only re-reads tasks already stored; nothing new is scheduled.
        Schedulers.ioScheduler.execute(Runnable {
            MonitorManager.getInstance().scheduler.reloadTasks()
        })
    }

    /**
     * Posts a time event if the task's rule is of the time event type.
     * @param task holds the information about the event
     */
    fun handleTimeEvent(task: TaskConfig) {

        // The rule type is a string and is compared with the event code's string form. A null rule
        // or any other type posts nothing.
        if (task.rule?.type == EventMessage.EventMessageType.TIME_EVENT.code.toString()) {
            val msg = EventMessage(EventMessage.EventMessageType.TIME_EVENT)
            MonitorManager.getInstance().postEvent(msg)
        }
    }
}
