package com.ixvoza.mCare.executors;

import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.model.requests.SessionAwareRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.MainThreadUtils;
import com.ixvoza.mCare.utils.TimerRunner;
import com.ixvoza.mCare.utils.ValueHolder;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A simple object that maintains a collection of references to pending and finished tasks to allow
 * searchers based on tags and notification events.
 */
public class TaskGroup {

    /**
     * Listener interface through which an object may keep track of the instantiation of tasks in a
     * {@code TaskGroup} object
     */
    public interface OnTaskAddedListener {

        public void onTaskAdded(TaskGroup group, TaskFuture task);
    }

    /**
     * Listener interface through which an object may keep track of the completion of tasks in a
     * {@code TaskGroup} object
     */
    public interface OnTaskFinishedListener {

        public void onTaskFinished(TaskGroup group, TaskFuture task);
    }

    /**
     * Listener interface through which an object may keep track of the consumption of tasks in a
     * {@code TaskGroup} object
     */
    public interface OnTaskConsumedListener {

        public void onTaskConsumed(TaskGroup group, TaskFuture task);
    }

    /* ========================================================================================== *
     *  STATIC MEMBERS
     * ========================================================================================== */

    /**
     * Global task group
     */
    public static final TaskGroup DEFAULT_GROUP = new TaskGroup("DEFAULT");

    /**
     * Task group for the home activity
     */
    public static final TaskGroup ACTIVITY_HOME_GROUP = new TaskGroup("ACTIVITY_HOME");

    /**
     * Secondary task group for the home activity
     */
    public static final TaskGroup ACTIVITY_HOME_SECONDARY_GROUP =
            new TaskGroup("ACTIVITY_HOME_SECONDARY");

    /**
     * Task group used by image loaders
     */
    public static final TaskGroup IMAGE_LOADER_GROUP = new TaskGroup("IMAGE_LOADER");

    /**
     * Task group for eligibility tasks
     */
    public static final TaskGroup ELIGIBILITY_GROUP = new TaskGroup("ELIGIBILITY");

    /**
     * Task group for home dashboard tasks
     */
    public static final TaskGroup HOME_DASHBOARD_GROUP = new TaskGroup("HOME_DASHBOARD");

    /**
     * Just a counter used to compose names of local groups
     */
    private static int localGroupCounter = 0;

    /* ========================================================================================== *
     *  PRIVATE MEMBERS
     * ========================================================================================== */

    /** Group name */
    private String name;

    /** The list of pending tasks assigned to this group */
    private volatile LinkedList<TaskFuture> pendingTasks;

    /** The list of finished tasks assigned to this group */
    private volatile LinkedList<TaskFuture> finishedTasks;

    /** A {@code TaskGroup} may set a listener to be notified of task addition events */
    private volatile ValueHolder<OnTaskAddedListener> addedListener;

    /** A {@code TaskGroup} may set a listener to be notified of task finishing events */
    private volatile ValueHolder<OnTaskFinishedListener> finishedListener;

    /** A {@code TaskGroup} may set a listener to be notified of finished task consumption events */
    private volatile ValueHolder<OnTaskConsumedListener> consumedListener;

    /** Object used to perform synchronized operations */
    private volatile ReentrantLock lock;

    /** Object used to perform synchronized operations with listeners */
    private volatile ReentrantLock listenerLock;

    /** Timer tracking how long the oldest finished task has been left unconsumed */
    private volatile TimerRunner idleTimer;

    /** This is the general TaskGroup constructor, enforced to be only called by subclasses */
    protected TaskGroup(String name) {

        /* Warns about the oldest finished task that has not been consumed yet (never scheduled) */
        new Runnable() {

            // This check only reads the list under the group lock. The idle time is shown in whole
            // seconds, so 95500 ms of idle time logs as "95s".
            @Override
            public void run() {

                TaskGroup.this.lock.lock();

                // The lists only grow by appending, so index 0 of finishedTasks is always the task
                // that finished earliest and has not been consumed yet.
                if (TaskGroup.this.finishedTasks.size() > 0) {

                    TaskFuture oldest = TaskGroup.this.finishedTasks.get(0);

                    String taskId = oldest.getTag() == null ? "null" : oldest.getTag().toString();

                    long idleTime = System.currentTimeMillis() - oldest.getEndTime();

                    AppLogger.logWarning(AppLogger.LogCategory.EXECUTOR,
                            "The oldest finished task on the task group has not yet been consumed [Task group: "
                                    + TaskGroup.this.getName() + "] [Task ID: " + taskId + "] [Idle time: "
                                    + idleTime / 1000L + "s]. Did you forget to process this task?");
                }

                TaskGroup.this.lock.unlock();
            }

        };

        this.name = name;
        this.pendingTasks = new LinkedList<TaskFuture>();
        this.finishedTasks = new LinkedList<TaskFuture>();
        this.addedListener = null;
        this.finishedListener = null;
        this.consumedListener = null;
        this.lock = new ReentrantLock();
        this.listenerLock = new ReentrantLock();
    }

    /* ========================================================================================== *
     *  .: PUBLIC METHODS :.
     * ========================================================================================== */

    /**
     * Cancels all tasks in the task group, without awaiting for their interruption. The return value
     * is a list of all {@code TaskFuture} instances that have been cancelled.
     *
     * @return a list of all {@code TaskFuture} instances that have been cancelled
     */
    public List<TaskFuture> cancelAll() {
        // This does not wait for the tasks. It is still rejected on DEFAULT_GROUP because
        // cancelTasks does the check.
        return this.cancelTasks(false);
    }

    /**
     * Cancels all tasks in the task group and optionally awaits their interruption. The return value
     * is a list of all {@code TaskFuture} instances that have been cancelled.
     *
     * @param await Whether or not this method should wait for the tasks to be cancelled
     * @return a list of all {@code TaskFuture} instances that have been cancelled
     */
    public List<TaskFuture> cancelTasks(boolean await) {

        // We don't allow cancellation of tasks on the default group
        if (this == TaskGroup.DEFAULT_GROUP) {
            // The check runs before any locking, so nothing is cancelled on DEFAULT_GROUP.
            throw new UnsupportedOperationException("You're not allowed to cancel all tasks on the"
                    + " default task group.");
        }

        List<TaskFuture> cancelled;

        cancelled = new LinkedList<TaskFuture>();

        /* Synchronize this operation */
        this.lock.lock();

        try {

            // Only pending tasks are cancelled and returned. Finished tasks are left in place. The
            // loop walks this copy, so it stays valid even if cancelling a task changes
            // pendingTasks while this thread holds the reentrant lock.
            cancelled.addAll(this.pendingTasks);

            for (TaskFuture task : cancelled) {

                task.cancel(true);

                // Tasks with flag bit 8 set are never awaited, even when await is true. The wait
                // happens while the group lock is still held.
                if(await && ((task.getFlags() & 8) != 8)) {
                    task.awaitAndNotify();
                }
            }

        } finally {
            //^
            //^ Always unlock, do not become deadlocked
            this.lock.unlock();
        }

        return cancelled;
    }

    /**
     * Returns all tasks in the task group. The return value is a list of all {@code TaskFuture}
     * instances that have been collected.
     *
     * @return a list of all {@code TaskFuture} instances that have been collected
     */
    public List<TaskFuture> getAllTasks() {
        return this.getTasks(null);
    }

    /**
     * Returns a list of all tasks with the specified tag in the task group. The return value is a
     * list of all {@code TaskFuture} instances that have been collected.
     *
     * @param tag The task tag used in the search
     * @return a list of all {@code TaskFuture} instances that have been collected
     */
    public List<TaskFuture> getTasks(Object tag) {

        TaskFuture task;
        List<TaskFuture> collected;

        collected = new LinkedList<TaskFuture>();

        /* Synchronize this operation */
        this.lock.lock();

        try {

            /* Search first on the pending tasks */
            for (int i = this.pendingTasks.size() - 1; i >= 0; i--) {

                /* Fetch each task and check for match (searching from the tail of the list) */
                task = this.pendingTasks.get(i);

                // A null tag matches every task, including tasks with a null tag. A non-null tag
                // is compared with equals on the argument. The result holds pending tasks first,
                // then finished ones, each from newest to oldest.
                if (tag == null || tag.equals(task.getTag()))
                    collected.add(task);
            }

            for (int i = this.finishedTasks.size() - 1; i >= 0; i--) {

                /* Fetch each task and check for match (searching from the tail of the list) */
                task = this.finishedTasks.get(i);

                if (tag == null || tag.equals(task.getTag()))
                    collected.add(task);
            }

        } finally {
            //^
            //^ Always unlock, do not become deadlocked
            this.lock.unlock();
        }

        return collected;
    }

    @Override
    protected void finalize() throws Throwable {

        // This clears any schedule still held by the idle timer before the group goes away.
        if(this.idleTimer != null) {
            this.idleTimer.reset();
            this.idleTimer = null;
        }

        super.finalize();
    }

    /* ========================================================================================== *
     *  GETTERS/SETTERS
     * ========================================================================================== */

    /**
     * Returns the group name.
     *
     * @return the group name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the internal reference of a single task in the task group.
     * <p>
     * In case multiple tasks would match the specified tag, an arbitrary instance is returned. Try
     * using {@code getTasks(Object)} to obtain a collection of matching tasks instead. If no tasks
     * could be found {@code null} is returned.
     *
     * @param tag The task tag used for matching
     * @return the internal reference of a single task in the task group
     */
    public TaskFuture findTask(Object tag) {

        /* Synchronize this operation */
        this.lock.lock();

        try {

            /* First seek into the finished tasks */
            TaskFuture task = null;

            // The search is the reverse of getTasks. Finished tasks come first, from the oldest,
            // then pending tasks. A null tag returns the first task found, or null if the group is
            // empty.
            for (TaskFuture compare : this.finishedTasks) {

                /* Look for a matching task ID */
                if (tag == null || tag.equals(compare.getTag())) {

                    /* Found, break */
                    task = compare;
                    break;
                }

            }

            if (task == null) {

                for (TaskFuture compare : this.pendingTasks) {

                    /* Look for a matching task ID */
                    if (tag == null || tag.equals(compare.getTag())) {

                        /* Found, break */
                        task = compare;
                        break;
                    }
                }

            }

            return task;

        } finally {
            //^
            //^ Always unlock, do not become deadlocked
            this.lock.unlock();
        }
    }

    /**
     * Returns the internal reference of a single service call task in the task group.
     * <p>
     * In case multiple service call tasks would match the specified taskId, an arbitrary instance is
     * returned. Try using {@code getServiceCallTasks(Class<?>)} to obtain a collection of matching
     * tasks instead. If no service call tasks could be found {@code null} is returned.
     *
     * @param taskId The task ID used for matching
     * @return the internal reference of a single service call task in the task group
     */
    public <Resp extends BaseResponse, Req extends SessionAwareRequest<? extends Resp>>
            ServiceCallTask<Resp> getFirstBinding(Class<Req> taskId) {

        /* Assume access to class members synchronized */
        ArrayList<ServiceCallTask<Resp>> tasks = this.getBindings(taskId);

        // An empty result yields null. Otherwise the result is the oldest matching finished task,
        // or the matching pending task if none has finished.
        if (tasks.size() > 0) {
            return tasks.get(0);
        } else {
            return null;
        }

    }

    /**
     * Returns a list of all service call tasks matching the specified taskId in the task group.
     * <p>
     * The return value is a list of all {@code ServiceCallTask} instances that have been collected.
     *
     * @param taskId The task ID used in the search
     * @return a list of all {@code ServiceCallTask} instances that have been collected
     */
    @SuppressWarnings("unchecked")
    public <Resp extends BaseResponse, Req extends SessionAwareRequest<? extends Resp>>
            ArrayList<ServiceCallTask<Resp>> getBindings(Class<Req> taskId) {

        TaskFuture task;
        ArrayList<ServiceCallTask<Resp>> collected;

        collected = new ArrayList<ServiceCallTask<Resp>>();

        // A null taskId is rejected before the lock is taken. Otherwise a null taskId would match
        // nothing and return an empty list.
        if (taskId == null)
            throw new IllegalArgumentException("taskId argument must be a valid Task ID");

        /* Synchronize this operation */
        this.lock.lock();

        try {
            /* Search first on the finished tasks */
            for (int i = 0; i < this.finishedTasks.size(); i++) {

                task = this.finishedTasks.get(i);

                // Only tasks tagged with a Class are considered. Any such task with an equal class
                // is cast to ServiceCallTask without a check. A task of another type with that tag
                // would fail with ClassCastException when the element is read.
                if (task.getTag() != null && (task.getTag() instanceof Class<?>)) {

                    if (((Class<?>) task.getTag()).equals(taskId)) {
                        collected.add((ServiceCallTask<Resp>) task);
                    }
                }
            }

            for (int i = 0; i < this.pendingTasks.size(); i++) {

                task = this.pendingTasks.get(i);

                if (task.getTag() != null && (task.getTag() instanceof Class<?>)) {

                    if (((Class<?>) task.getTag()).equals(taskId)) {
                        collected.add((ServiceCallTask<Resp>) task);
                        // At most one pending task is collected: the oldest matching one. All
                        // matching finished tasks are included.
                        break;
                    }
                }
            }

        } finally {
            //^
            //^ Always unlock, do not become deadlocked
            this.lock.unlock();
        }

        return collected;
    }

    /**
     * Counts the number of tasks in this group.
     *
     * @return the number of tasks
     */
    public int countTasks() {
        return this.countTasks(null);
    }

    /**
     * Counts the number of tasks with a specific tag in this group.
     *
     * @param tag The tag to filter
     * @return the number of tasks
     */
    public int countTasks(Object tag) {

        int count = 0;

        /* Synchronize this operation */
        this.lock.lock();

        /* Count the pending tasks */
        for (TaskFuture task : this.pendingTasks) {

            // Every task is in exactly one of the two lists. addTask puts it in pending,
            // finishTask moves it to finished, and consumeTask drops it. So no task is counted
            // twice.
            if (tag == null || (tag.equals(task.getTag()))) {
                count++;
            }
        }

        /* Count the finished tasks */
        for (TaskFuture task : this.finishedTasks) {

            if (tag == null || (tag.equals(task.getTag()))) {
                count++;
            }
        }

        // The unlock here is not in a finally block. A tag whose equals throws would leave the
        // lock held.
        this.lock.unlock();

        return count;
    }

    /* ========================================================================================== *
     *  .: PRIVATE METHODS :.
     * ========================================================================================== */

    /**
     * Constructor used to instantiate local {@code TaskGroup} instances.
     */
    public TaskGroup() {
        this("Local#" + TaskGroup.localGroupCounter++);
    }

    /**
     * Registers a new pending task and notifies the added listener, if any.
     */
    void addTask(final TaskFuture task) {

        /* Never allow the user to pass a null task object */
        if (task == null)
            throw new IllegalArgumentException("Task argument must be a valid task.");

        AppLogger.logVerbose(AppLogger.LogCategory.EXECUTOR, "Adding new task [Task group: "
                + this.getName() + "] [Task ID: " + task.getTag() + "]");

        /* Synchronize this operation */
        this.lock.lock();

        try {

            /* Register the task to keep a reference of it */
            this.pendingTasks.add(task);

            /* A listener has been registered, notify about the added task */
            if (this.addedListener != null) {

                // The lock order is always the group lock first, then listenerLock. The setters
                // follow the same order. Taking them the other way round could make two threads
                // block each other.
                this.listenerLock.lock();

                try {

                    final OnTaskAddedListener listener;

                    // The field is read again because a setter may have replaced or cleared it
                    // since the outer check. A weakly held listener that has been collected also
                    // returns null. Both cases fall into the warning branch, which drops the
                    // holder.
                    if (TaskGroup.this.addedListener != null
                            && (listener = TaskGroup.this.addedListener.get()) != null) {

                        // Args[0] is true only for listeners registered from the main thread. Such
                        // listeners are always called on the main thread. Other listeners are
                        // called right away on the thread that added the task. In that case the
                        // call runs while both locks are held.
                        if (!((Boolean) TaskGroup.this.addedListener.getArgs()[0])
                                || MainThreadUtils.isMainThread()) {
                            listener.onTaskAdded(TaskGroup.this, task);
                        }
                        else {

                            // The posted Runnable keeps a strong reference to the listener. It
                            // runs later, outside the group lock, even if the listener is cleared
                            // in the meantime.
                            MainThreadUtils.runOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    listener.onTaskAdded(TaskGroup.this, task);
                                }

                            });

                        }

                    } else {
                        /* Invalid reference found */
                        AppLogger.logWarning(AppLogger.LogCategory.EXECUTOR,
                                "Found an invalid reference to an OnTaskAddedListener instance [Task Group: "
                                        + TaskGroup.this.getName() + "] [Task ID: "
                                        + task.getTag() + "]. Did you forget to set it as null"
                                        + " before leaving an Activity?");

                        /* Reset listener */
                        TaskGroup.this.addedListener = null;
                    }

                } finally {
                    this.listenerLock.unlock();
                }

            }

        } finally {
            //^
            //^ Always unlock, do not become deadlocked
            this.lock.unlock();
        }
    }

    /**
     * Removes a finished task from the group and notifies the consumed listener, if any.
     */
    void consumeTask(final TaskFuture task) {

        /* Never allow the user to pass a null task object */
        if (task == null)
            throw new IllegalArgumentException("Task argument must be a valid task.");

        AppLogger.logVerbose(AppLogger.LogCategory.EXECUTOR,
                "Transitioning task to consumed status [Task group: " + this.getName()
                        + "] [Task ID: " + task.getTag() + "]");

        /* Synchronize this operation */
        this.lock.lock();

        try {

            int index;

            index = this.finishedTasks.indexOf(task);

            // Only finished tasks can be consumed. Consuming a pending task, or the same task
            // twice, throws. The finally block still releases the lock.
            if (index == -1) {
                throw new RuntimeException("Task not found.");
            }

            /* Remove the consumed task */
            this.finishedTasks.remove(index);

            // The idle timer follows the oldest finished task only. So it is rescheduled only when
            // the head of the list is removed. Removing any other entry keeps the current
            // schedule.
            if(this.idleTimer != null && index == 0) {

                if(!ListUtils.isEmpty(this.finishedTasks)) {

                    // The delay counts down to 70 s after the new oldest task finished. A task
                    // that ended 20000 ms ago gives 50000. One that ended 90000 ms ago gives
                    // -20000, which is clamped to 0, so the timer fires at once.
                    long delay = 70000L - (System.currentTimeMillis() - this.finishedTasks.get(0).getEndTime());

                    this.idleTimer.schedule(Math.max(delay, 0));

                } else {
                    // With no finished tasks left there is nothing to warn about, so the timer is
                    // reset rather than rescheduled.
                    this.idleTimer.reset();
                }

            }

            /* A listener has been registered, notify about the consumed task */
            if (this.consumedListener != null) {

                this.listenerLock.lock();

                try {

                    final OnTaskConsumedListener listener;

                    if (TaskGroup.this.consumedListener != null
                            && (listener = TaskGroup.this.consumedListener.get()) != null) {

                        // The thread rule is the same as in addTask. Main-thread registrations are
                        // posted to the main thread unless already on it. Other registrations are
                        // called under both locks.
                        if (!((Boolean) TaskGroup.this.consumedListener.getArgs()[0])
                                || MainThreadUtils.isMainThread()) {
                            listener.onTaskConsumed(TaskGroup.this, task);
                        }
                        else {

                            MainThreadUtils.runOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    listener.onTaskConsumed(TaskGroup.this, task);
                                }

                            });

                        }

                    } else {
                        /* Invalid reference found */
                        AppLogger.logWarning(
                                AppLogger.LogCategory.EXECUTOR,
                                "Found an invalid reference to an"
                                        + " mOnTaskConsumedListener instance [Task Group: "
                                        + TaskGroup.this.getName() + "] [Task ID: "
                                        + task.getTag() + "]. Did you forget to set it as null"
                                        + " before leaving an Activity?");

                        /* Reset listener */
                        TaskGroup.this.consumedListener = null;
                    }

                } finally {
                    this.listenerLock.unlock();
                }

            }

        } finally {
            //^
            //^ Always unlock, do not become deadlocked
            this.lock.unlock();
        }
    }

    /**
     * Moves a pending task to the finished tasks and notifies the finished listener, if any.
     */
    void finishTask(final TaskFuture task) {

        /* Never allow the user to pass a null task object */
        if (task == null)
            throw new IllegalArgumentException("Task argument must be a valid task.");

        AppLogger.logVerbose(AppLogger.LogCategory.EXECUTOR,
                "Transitioning task to finished status [Task group: " + this.getName()
                        + "] [Task ID: " + task.getTag() + "]");

        /* Synchronize this operation */
        this.lock.lock();

        try {

            /* Remove the task from the pending tasks */
            if (!this.pendingTasks.remove(task)) {
                // The task must still be pending. Finishing a task twice, or finishing a task from
                // another group, throws before any list changes.
                throw new RuntimeException("Task not found.");
            }

            /* Register the completed task */
            this.finishedTasks.add(task);

            // The timer is scheduled only when the list goes from empty to one entry. A later task
            // is never the oldest, so it does not move the timer.
            if(this.idleTimer != null && this.finishedTasks.size() == 1) {

                // This uses the task's recorded end time, not the current time. A task that ended
                // 5000 ms before this call gets a delay of 65000.
                long delay = 70000L - (System.currentTimeMillis() - task.getEndTime());

                this.idleTimer.schedule(Math.max(delay, 0));
            }

            /* A listener has been registered, notify about the finished task */
            if (this.finishedListener != null) {

                this.listenerLock.lock();

                try {

                    final OnTaskFinishedListener listener;

                    if (TaskGroup.this.finishedListener != null
                            && (listener = TaskGroup.this.finishedListener.get()) != null) {

                        // The thread rule is the same as in addTask. A synchronous call here runs
                        // under both locks.
                        if (!((Boolean) TaskGroup.this.finishedListener.getArgs()[0])
                                || MainThreadUtils.isMainThread()) {
                            listener.onTaskFinished(TaskGroup.this, task);
                        }
                        else {

                            MainThreadUtils.runOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    listener.onTaskFinished(TaskGroup.this, task);
                                }

                            });

                        }

                    } else {
                        /* Invalid reference found */
                        AppLogger.logWarning(AppLogger.LogCategory.EXECUTOR,
                                "Found an invalid reference to an OnTaskFinishedListener"
                                + " instance [Task Group: " + TaskGroup.this.getName()
                                + "] [Task ID: " + task.getTag() + "]. Did you forget to set it"
                                + " as null before leaving an Activity?");

                        /* Reset listener */
                        TaskGroup.this.finishedListener = null;
                    }

                } finally {
                    this.listenerLock.unlock();
                }

            }

        } finally {
            //^
            //^ Always unlock, do not become deadlocked
            this.lock.unlock();
        }
    }

    public void setOnTaskAddedListener(final OnTaskAddedListener listener) {

        /* We don't allow setting event listeners on the default task group */
        if (this == TaskGroup.DEFAULT_GROUP) {
            // DEFAULT_GROUP never holds listeners, so the notify paths there only see null
            // holders.
            throw new UnsupportedOperationException("You're not allowed to set task event listeners"
                    + " on the default task group.");
        }

        AppLogger.logDebug(
                AppLogger.LogCategory.EXECUTOR,
                "Setting OnTaskAddedListener [Task Group: " + this.getName() + "] [Listener: "
                        + listener + "]");

        /* Clear any previous listener */
        if (listener == null) {
            // Clearing a listener takes no lock. A notify already inside the listener block
            // re-reads the field and takes the warning branch.
            this.addedListener = null;
        }
        else {

            boolean mainThread = MainThreadUtils.isMainThread();

            /* Determine which listener type to use based on calling thread */
            if (mainThread) {
                // Listeners registered from the main thread are held weakly and flagged for
                // main-thread delivery. Others are held strongly and called on the thread that
                // changes the task. The holder is stored before the snapshot below, so tasks added
                // from now on reach the new listener through addTask.
                this.addedListener = ValueHolder.ofWeak(listener, true);
            } else {
                this.addedListener = ValueHolder.of(listener, false);
            }

            /* Create listener notification list */
            LinkedList<TaskFuture> notifyList = new LinkedList<TaskFuture>();

            /* Synchronize this operation */
            this.lock.lock();

            // The listenerLock is taken only for main-thread registrations, and always after the
            // group lock, matching the order in addTask.
            if (mainThread)
                this.listenerLock.lock();

            try {

                /* List all previously created tasks */
                notifyList.addAll(this.pendingTasks);
                // The snapshot keeps pending tasks first, then finished tasks, in the order they
                // were added.
                notifyList.addAll(this.finishedTasks);

            } finally {

                /* Unlock before notification */
                if (mainThread)
                    this.listenerLock.unlock();

                this.lock.unlock();

            }

            /* Notify all tasks that have been already created */
            for (TaskFuture task : notifyList)
                listener.onTaskAdded(this, task);

        }

    }

    public void setOnTaskConsumedListener(final OnTaskConsumedListener listener) {

        /* We don't allow setting event listeners on the default task group */
        if (this == TaskGroup.DEFAULT_GROUP) {
            throw new UnsupportedOperationException("You're not allowed to set task event listeners"
                    + " on the default task group.");
        }

        AppLogger.logDebug(
                AppLogger.LogCategory.EXECUTOR,
                "Setting OnTaskConsumedListener [Task Group: " + this.getName() + "] [Listener: "
                        + listener + "]");

        /* Clear any previous listener */
        if (listener == null) {
            this.consumedListener = null;
        }
        else {

            /* Determine which listener type to use based on calling thread */
            if (MainThreadUtils.isMainThread()) {
                // Unlike the other setters, no replay happens here. Tasks consumed before
                // registration are never reported.
                this.consumedListener = ValueHolder.ofWeak(listener, true);
            } else {
                this.consumedListener = ValueHolder.of(listener, false);
            }

        }

    }

    public void setOnTaskFinishedListener(final OnTaskFinishedListener listener) {

        /* We don't allow setting event listeners on the default task group */
        if (this == TaskGroup.DEFAULT_GROUP) {
            throw new UnsupportedOperationException("You're not allowed to set task event listeners"
                    + " on the default task group.");
        }

        AppLogger.logDebug(
                AppLogger.LogCategory.EXECUTOR,
                "Setting OnTaskFinishedListener [Task Group: " + this.getName() + "] [Listener: "
                        + listener + "]");

        /* Clear any previous listener */
        if (listener == null) {
            this.finishedListener = null;
        }
        else {

            boolean mainThread = MainThreadUtils.isMainThread();

            /* Determine which listener type to use based on calling thread */
            if (mainThread) {
                // Holding and thread rules match setOnTaskAddedListener.
                this.finishedListener = ValueHolder.ofWeak(listener, true);
            } else {
                this.finishedListener = ValueHolder.of(listener, false);
            }

            /* Synchronize this operation */
            this.lock.lock();

            if (mainThread)
                this.listenerLock.lock();

            try {

                /* Create listener notification list */
                LinkedList<TaskFuture> notifyList = new LinkedList<TaskFuture>();

                /* List all previously finished tasks */
                notifyList.addAll(this.finishedTasks);

                /* Notify all tasks that have already finished */
                for (TaskFuture task : notifyList)
                    listener.onTaskFinished(this, task);

            } finally {
                if (mainThread)
                    this.listenerLock.unlock();

                this.lock.unlock();

            }

        }

    }

}
