/*
 * Runs Callables and service requests on a bounded thread pool. Each one is wrapped in a
 * TaskFuture or ServiceCallTask, and the wrapper is registered with a TaskGroup before the pool
 * receives it. Every submit method ends in enqueue; the methods differ only in the group, the tag,
 * the flag bits and, for requests, the future type. A submission the pool refuses is not thrown to
 * the caller; its future is marked rejected instead. getDefault lazily builds one shared instance
 * sized from the CPU count, and create builds independent ones.
 */
package com.ixvoza.mCare.executors;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.EXECUTOR;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.model.requests.SessionAwareRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class TaskExecutor {
    /**
     * Created lazily by getDefault, which is static synchronized, so only one instance is ever
     * built.
     */
    private static TaskExecutor defaultInstance;
    private String executorId;
    private int queueSize;
    private int maxThreads;
    private PausableExecutor pool;

    protected TaskExecutor(@NonNull String executorId,
                           @IntRange(from = 0) final int queueSize,
                           @IntRange(from = 1) final int maxThreads) {
        this.executorId = executorId;
        this.queueSize = queueSize;
        this.maxThreads = maxThreads;

        // Capacity is queueSize + maxThreads. Because the queue is bounded, the pool grows past
        // its maxThreads core threads only once this queue is full, and it rejects a task only
        // when the queue and the threads are both full.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(this.queueSize + this.maxThreads);
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(0);

            @Override
            public Thread newThread(@NonNull Runnable r) {
                // The counter belongs to this factory, so thread numbering starts again at 0 for
                // each executor instance.
                Thread thread = new Thread(r, "Executor task #" + counter.getAndIncrement());
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        };

        AppLogger.logInfo(EXECUTOR, "Initialized executor instance [Executor ID: " + this.executorId + "] [Incoming queue size: " + this.queueSize + "] [Max parallel threads: " + this.maxThreads + "]");

        // Core size is maxThreads and maximum is queueSize + maxThreads. A zero keep-alive lets
        // surplus threads end as soon as they are idle. When both the pool and the queue are full,
        // AbortPolicy throws RejectedExecutionException, which enqueue handles.
        this.pool = new PausableExecutor(this.maxThreads,
                this.queueSize + this.maxThreads,
                0L, TimeUnit.SECONDS,
                workQueue, threadFactory,
                new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * With 4 CPUs the default instance gets queueSize 12 and maxThreads 7. That gives 7 core
     * threads, a queue of 19 and up to 19 threads, so it accepts 38 tasks at once before the next
     * one is rejected.
     */
    public static synchronized TaskExecutor getDefault() {
        if (defaultInstance == null) {
            int cpus = Runtime.getRuntime().availableProcessors();
            return defaultInstance = new TaskExecutor("DEFAULT", cpus * 2 + 4, cpus + 3);
        }

        return defaultInstance;
    }

    /**
     * Each call builds a new executor with its own pool; unlike getDefault, nothing is cached.
     */
    public static TaskExecutor create(@NonNull String executorId, @IntRange(from = 0) int queueSize, @IntRange(from = 1) int maxThreads) {
        TaskExecutor newInstance = new TaskExecutor(executorId, queueSize, maxThreads);
        return newInstance;
    }

    public <R> TaskFuture<R> submit(Callable<R> task) {
        // The tag defaults to the Callable's runtime class, so all tasks of one class share a tag.
        return this.submitInGroupWithTag(task, TaskGroup.DEFAULT_GROUP, task.getClass());
    }

    public <R> TaskFuture<R> submitWithFlags(Callable<R> task, int flags) {
        return this.enqueue(task, TaskGroup.DEFAULT_GROUP, task.getClass(), TaskFuture.class, flags);
    }

    public <R> TaskFuture<R> submitInGroup(Callable<R> task, TaskGroup group) {
        return this.submitInGroupWithTag(task, group, task.getClass());
    }

    public <R> TaskFuture<R> submitInGroupWithTag(Callable<R> task, TaskGroup group, Object tag) {
        // 27 sets flag bits 1, 2, 8 and 16 and leaves bit 4 clear. TaskFuture therefore calls
        // awaitAndNotify after listeners are notified, after get, on cancellation and on failure,
        // but not on every completion.
        return this.enqueue(task, group, tag, TaskFuture.class, 27);
    }

    public <R> TaskFuture<R> submitInGroupWithTagAndFlags(Callable<R> task, TaskGroup group, Object tag, int flags) {
        return this.enqueue(task, group, tag, TaskFuture.class, flags);
    }

    /**
     * Checks the arguments, builds the future type chosen by futureClass, registers it with the
     * group, then hands it to the pool. The unchecked cast of the return value relies on
     * futureClass matching T.
     */
    protected <R, T extends TaskFuture<? extends R>, C extends Callable<? extends R>>
    T enqueue(C task, TaskGroup taskGroup, Object tag, Class<T> futureClass, int flags) {
        if (task == null) {
            throw new IllegalArgumentException("Callable argument must be valid Callable instance.");
        }

        if (taskGroup == null) {
            throw new IllegalArgumentException("Task group argument must be a valid task group instance.");
        }

        AppLogger.logInfo(EXECUTOR, "Submitting new task [Executor ID: " + this.executorId +
                "] [Task group: " + taskGroup.getName() +
                "] [Task ID: " + (tag == null ? "null" : tag.toString()) +
                "] [Task class: " + futureClass.getSimpleName() +
                "] [Active threads: " + this.pool.getActiveCount() +
                "] [Pending threads: " + this.pool.getQueue().size() + "]");

        TaskFuture written;
        // Only ServiceCallTask and TaskFuture are supported. For ServiceCallTask the task must be
        // a SessionAwareRequest, or the cast throws ClassCastException.
        if (ServiceCallTask.class.equals(futureClass)) {
            written = new ServiceCallTask<>((SessionAwareRequest) task, taskGroup, tag, flags);
        } else if (TaskFuture.class.equals(futureClass)) {
            written = new TaskFuture(task, taskGroup, tag, flags);
        } else {
            throw new UnsupportedOperationException("Not implemented yet");
        }

        // The task is added to the group before execute, so the group already holds it when done()
        // calls finishTask, even when a rejection finishes the task here on the calling thread.
        taskGroup.addTask((TaskFuture<Object>) written);

        try {
            this.pool.execute(written);
        } catch (RejectedExecutionException e) {
            // reject stores the exception and completes the future exceptionally. After that,
            // isDone, isCancelled and hasFailed all report true, and done() runs before the future
            // is returned to the caller.
            written.reject(e);
            written.cancel(true);

            AppLogger.logError(EXECUTOR, "Task execution was rejected. Consider increasing incoming task queue size for this Executor instance");
        }

        return (T)written;
    }

    public <R extends BaseResponse> ServiceCallTask<R> submitRequest(SessionAwareRequest<R> request) {
        return this.submitRequestInGroup(request, TaskGroup.DEFAULT_GROUP);
    }

    public <R extends BaseResponse> ServiceCallTask<R> submitRequestInGroup(SessionAwareRequest<R> request, TaskGroup group) {
        return this.enqueue(request, group, request.getClass(), ServiceCallTask.class, 27);
    }

    /**
     * Thread pool whose workers block in beforeExecute while paused is true, until the unpaused
     * condition is signalled.
     */
    private static class PausableExecutor extends ThreadPoolExecutor {
        private boolean paused;
        private ReentrantLock pauseLock;
        private Condition unpaused;

        PausableExecutor(int corePoolSize, int maximumPoolSize,
                         long keepAliveTime, TimeUnit unit,
                         @NonNull BlockingQueue<Runnable> workQueue,
                         @NonNull ThreadFactory threadFactory,
                         @NonNull RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
            this.pauseLock = new ReentrantLock();
            this.unpaused = pauseLock.newCondition();
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
            // The check loops under pauseLock, so a spurious wakeup, or a signal that arrives
            // while paused is still true, sends the worker back to waiting.
            pauseLock.lock();
            try {
                while (paused) unpaused.await();
            } catch (InterruptedException ie) {
                // Sets the interrupt status again, because it was cleared when await threw, so the
                // task that runs next can still see it.
                t.interrupt();
            } finally {
                pauseLock.unlock();
            }
        }
    }
}
