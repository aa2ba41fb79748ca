/*
 * FutureTask that times its run, reports its end to a TaskGroup and passes the outcome to
 * registered listeners. run stamps startTime. When the future finishes, done() stamps endTime,
 * calls group.finishTask and releases doneLatch, then calls the completed listeners with the
 * result or the cancelled listeners on cancellation, failure or rejection. Flag bits decide when
 * awaitAndNotify runs; it waits for doneLatch and calls group.consumeTask at most once per task. A
 * rejection recorded through reject makes the task count as done, cancelled and failed.
 */
package com.ixvoza.mCare.executors;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.EXECUTOR;
import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.TASKS;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.utils.MainThreadUtils;
import com.ixvoza.mCare.utils.ReflectionUtils;
import com.ixvoza.mCare.utils.ValueHolder;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class TaskFuture<R> extends FutureTask<R> {
    @NonNull
    protected Callable<R> callable;
    @NonNull
    protected TaskGroup group;
    protected Object tag;
    @Nullable
    protected RejectedExecutionException rejection;
    protected int flags;
    /**
     * Both start at -1. run sets startTime, and done() sets endTime only if run had already
     * started.
     */
    protected long startTime;
    protected long endTime;
    /**
     * Set by the first awaitAndNotify that reaches group.consumeTask, so consumeTask is called at
     * most once.
     */
    protected AtomicBoolean notified;
    /**
     * done() counts this down after finishTask, so awaitAndNotify never calls consumeTask before
     * finishTask.
     */
    protected CountDownLatch doneLatch;
    /**
     * Guards both listener lists. The lock is reentrant, so a listener may register another
     * listener from inside its callback on the same thread.
     */
    protected ReentrantLock listenerLock;
    private ArrayList<ValueHolder<OnCompletedListener<R>>> completedListeners;
    private ArrayList<ValueHolder<OnCancelledListener<R>>> cancelledListeners;

    protected TaskFuture(@NonNull Callable<R> callable, @NonNull TaskGroup taskGroup, Object tag, int flags) {
        super(callable);

        if (taskGroup == null) {
            throw new IllegalArgumentException("taskGroup argument must be a valid TaskGroup instance.");
        }

        this.callable = callable;
        this.group = taskGroup;
        this.tag = tag;
        this.flags = flags;
        this.startTime = this.endTime = -1;
        this.rejection = null;
        this.completedListeners = new ArrayList<>();
        this.cancelledListeners = new ArrayList<>();
        this.notified = new AtomicBoolean(false);
        this.listenerLock = new ReentrantLock();
        this.doneLatch = new CountDownLatch(1);
    }

    public TaskFuture<R> addOnCompletedListener(OnCompletedListener<R> listener) {
        // Appends this listener to the existing ones, because multi is true.
        return this.registerCompletedListener(listener, false, true);
    }

    public Callable<R> getCallable() {
        return callable;
    }

    /**
     * A rejection is returned first. Otherwise a finished future's ExecutionException is read back
     * through super.get, which does not block once the future is done; cancelled, unfinished or
     * successful tasks give null.
     */
    public Exception getException() {
        if (this.rejection != null) {
            return this.rejection;
        }

        if (this.isDone()) {
            try {
                super.get();
            } catch (CancellationException | InterruptedException e) {
                // Cancelled or interrupted tasks carry no execution exception
            } catch (ExecutionException e) {
                return e;
            }
        }

        return null;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // A successful super.cancel has already run done(), which released doneLatch, so this
        // awaitAndNotify does not block. done() may have called consumeTask already, and the
        // notified flag prevents a second call.
        if (super.cancel(mayInterruptIfRunning)) {
            if ((flags & 8) == 8) {
                this.awaitAndNotify();
            }

            return true;
        }

        return false;
    }

    /**
     * A task that started at 1000 and ended at 1250 gives 250 ms. A task that is still running, or
     * whose run began after it was cancelled, gives -1.
     */
    public long getDuration() {
        if (this.endTime < 0) {
            return -1;
        }

        return this.endTime - this.startTime;
    }

    @CallSuper
    @Override
    protected void done() {
        // This is skipped when the task is cancelled or rejected before run starts, so endTime
        // stays -1.
        if (this.startTime >= 0) {
            this.endTime = System.currentTimeMillis();
        }

        // A rejected task counts as both cancelled and failed; failure is checked first, so it is
        // logged as EXCEPTIONAL.
        boolean cancelled = isCancelled();
        boolean failed = hasFailed();

        if (failed) {
            AppLogger.logWarningWithThrowable(EXECUTOR, "Task finished [Status: EXCEPTIONAL] [Task group: " +
                    this.group.getName() +
                    "] [Task ID: " + (this.tag != null ? this.tag.toString() : "null") +
                    "] [Total time: " + this.getDuration() + "ms]", this.getException());
        } else if (cancelled) {
            AppLogger.logVerbose(EXECUTOR, "Task finished [Status: CANCELLED] [Task group: " +
                    this.group.getName() +
                    "] [Task ID: " + (this.tag != null ? this.tag.toString() : "null") +
                    "] [Total time: " + this.getDuration() + "ms]");
        } else {
            AppLogger.logVerbose(EXECUTOR, "Task finished [Status: NORMAL] [Task group: " +
                    this.group.getName() +
                    "] [Task ID: " + (this.tag != null ? this.tag.toString() : "null") +
                    "] [Total time: " + this.getDuration() + "ms]");
        }

        // finishTask and the latch release happen before any listener runs, so a listener that
        // triggers awaitAndNotify through bit 1 does not wait on a latch only this thread would
        // release.
        this.group.finishTask(this);
        this.doneLatch.countDown();
        R result = null;

        if (!cancelled && !failed) {
            try {
                // The future is done and neither cancelled nor failed, so super.get returns the
                // result at once.
                result = super.get();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            }

            this.notifyCompletedListeners(result);
        } else {
            // Failure and rejection also go to the cancelled listeners; only success goes to the
            // completed listeners.
            this.notifyCancelledListeners();
        }

        // Bit 4 triggers awaitAndNotify on every completion, bit 8 only on cancellation and bit 16
        // only on failure. A rejected task with flags 27 matches both bit 8 and bit 16, but
        // notified still limits consumeTask to one call.
        if ((cancelled && (flags & 8) == 8) |
                ((flags & 4) == 4) |
                ((failed && (flags & 16) == 16))) {
            this.awaitAndNotify();
        }
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFlags() {
        return flags;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public R get() throws InterruptedException, ExecutionException, CancellationException {
        R result = super.get();

        // With bit 2, a successful get also leads to consumeTask; if super.get throws, this step
        // is skipped.
        if ((flags & 2) == 2) {
            this.awaitAndNotify();
        }

        return result;
    }

    public boolean isNotified() {
        return this.notified.get();
    }

    /**
     * True for a rejected task, or for a finished task whose callable threw; false while running,
     * when cancelled or on success.
     */
    public boolean hasFailed() {
        if (this.rejection != null) {
            return true;
        }

        if (this.isDone()) {
            try {
                super.get();
            } catch (CancellationException | InterruptedException e) {
                return false;
            } catch (ExecutionException e) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isCancelled() {
        // A rejection makes this true even though FutureTask records it as an exception, not a
        // cancellation.
        if (this.rejection != null) {
            return true;
        }

        return super.isCancelled();
    }

    @Override
    public boolean isDone() {
        if (this.rejection != null) {
            return true;
        }

        return super.isDone();
    }

    /**
     * Waits for done() to release doneLatch. An interruption is logged and the method carries on,
     * but returns early if the task still isn't done. getAndSet lets only the first of several
     * concurrent callers reach consumeTask.
     */
    public void awaitAndNotify() {
        try {
            this.doneLatch.await();
        } catch (InterruptedException e) {
            AppLogger.logWarningWithThrowable(EXECUTOR, "Exception ocurred while waiting for Task to be marked as finished", e);
        }

        if (!this.isDone()) return;

        if (!this.notified.getAndSet(true)) {
            this.group.consumeTask(this);
        }
    }

    /**
     * Returns whether any live listener was called or posted; if one was and bit 1 is set,
     * awaitAndNotify follows.
     */
    protected boolean notifyCancelledListeners() {
        boolean notified = false;

        ArrayList<ValueHolder<OnCancelledListener<R>>> toDelete = new ArrayList<>();
        ArrayList<ValueHolder<OnCancelledListener<R>>> snapshot;

        this.listenerLock.lock();
        try {
            // The loop walks a copy, so listeners added or removed during dispatch don't disturb
            // it; the lock is taken again around each callback.
            snapshot = new ArrayList<>(this.cancelledListeners);
        } finally {
            this.listenerLock.unlock();
        }

        for (ValueHolder<OnCancelledListener<R>> p : snapshot) {
            this.listenerLock.lock();
            try {
                final OnCancelledListener<R> listener = p.get();

                if (listener != null) {
                    // Holders created on the main thread carry true here. When dispatch runs on
                    // another thread, those listeners are posted to the main thread; all others
                    // are called directly.
                    if ((Boolean) p.getArgs()[0] && !MainThreadUtils.isMainThread()) {
                        MainThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTaskCancelled(TaskFuture.this);
                            }
                        });
                    } else {
                        listener.onTaskCancelled(this);
                    }

                    // A posted callback counts as notified even though it runs later.
                    notified = true;
                } else {
                    AppLogger.logWarning(EXECUTOR, "Found an invalid reference to an OnTaskCancelledListener instance [Task group: " + group.getName() + "] [Task ID: " + String.valueOf(tag) + "]. Did you forget to set it as null before leaving an Activity?");

                    // Holders with no listener left are collected here and removed after the loop,
                    // under the lock.
                    toDelete.add(p);
                }
            } finally {
                this.listenerLock.unlock();
            }
        }

        // Remove unreferenced listeners
        this.listenerLock.lock();
        try {
            for (ValueHolder<OnCancelledListener<R>> p : toDelete) {
                cancelledListeners.remove(p);
            }
        } finally {
            this.listenerLock.unlock();
        }

        if (notified && (flags & 1) == 1) {
            this.awaitAndNotify();
        }

        return notified;
    }

    /**
     * Same flow as notifyCancelledListeners, but each live listener also receives the result.
     */
    protected boolean notifyCompletedListeners(R result) {
        boolean notified = false;

        ArrayList<ValueHolder<OnCompletedListener<R>>> toDelete = new ArrayList<>();
        ArrayList<ValueHolder<OnCompletedListener<R>>> snapshot;

        this.listenerLock.lock();
        try {
            snapshot = new ArrayList<>(this.completedListeners);
        } finally {
            this.listenerLock.unlock();
        }

        for (ValueHolder<OnCompletedListener<R>> p : snapshot) {
            this.listenerLock.lock();
            try {
                final OnCompletedListener<R> listener = p.get();

                if (listener != null) {
                    if ((Boolean) p.getArgs()[0] && !MainThreadUtils.isMainThread()) {
                        MainThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTaskCompleted(TaskFuture.this, result);
                            }
                        });
                    } else {
                        listener.onTaskCompleted(this, result);
                    }

                    notified = true;
                } else {
                    AppLogger.logWarning(EXECUTOR, "Found an invalid reference to an OnTaskCompletedListener instance [Task group: " + this.group.getName() + "] [Task ID: " + String.valueOf(this.tag) + "]. Did you forget to set it as null before leaving an Activity?");

                    toDelete.add(p);
                }
            } finally {
                this.listenerLock.unlock();
            }
        }

        // Remove unreferenced listeners
        this.listenerLock.lock();
        try {
            for (ValueHolder<OnCompletedListener<R>> p : toDelete) {
                completedListeners.remove(p);
            }
        } finally {
            this.listenerLock.unlock();
        }

        if (notified && (this.flags & 1) == 1) {
            this.awaitAndNotify();
        }

        return notified;
    }

    /**
     * multi is false here, so this listener replaces any earlier cancelled listeners instead of
     * adding to them.
     */
    public TaskFuture<R> addOnCancelledListener(OnCancelledListener<R> listener) {
        return this.addOnCancelledListenerWithRef(listener, false);
    }

    public TaskFuture<R> addOnCancelledListenerWithRef(@NonNull OnCancelledListener<R> listener, boolean strongRef) {
        return this.registerCancelledListener(listener, strongRef, false);
    }

    /**
     * Off the main thread the listener is held by ValueHolder.of with false. On the main thread it
     * is held by ValueHolder.of when strongRef is set or the listener is local or anonymous,
     * otherwise by ofWeak, both with true.
     */
    public TaskFuture<R> registerCancelledListener(@NonNull OnCancelledListener<R> listener, boolean strongRef, boolean multi) {
        ValueHolder<OnCancelledListener<R>> p;

        if (!MainThreadUtils.isMainThread()) {
            p = ValueHolder.of(listener, false);
        } else if (strongRef || ReflectionUtils.isLocalOrAnonymous(listener)) {
            p = ValueHolder.of(listener, true);

            AppLogger.logWarning(TASKS, "This listener is being stored as a strong reference since it was declared as an anonymous local class. " +
                    "Consider declaring it as a member variable of the Activity/Fragment class instead for better safety against NullPointerExceptions. " +
                    "[Task group: " + this.group.getName() +
                    "] [Task ID: " + String.valueOf(this.tag) + "]");
        } else {
            p = ValueHolder.ofWeak(listener, true);
        }

        this.listenerLock.lock();
        try {
            // When multi is false the list is cleared first, so only the new listener remains.
            if (!multi) {
                this.cancelledListeners.clear();
            }
            if (p != null) {
                this.cancelledListeners.add(p);
            }
        } finally {
            this.listenerLock.unlock();
        }

        // When the task already ended by cancellation, failure or rejection and consumeTask hasn't
        // run, every registered cancelled listener is called now. If any was called,
        // awaitAndNotify follows whatever the flags are.
        if (this.isDone() && !this.isNotified() && (this.isCancelled() || this.hasFailed())) {
            boolean notified;

            notified = this.notifyCancelledListeners();

            if (notified) {
                this.awaitAndNotify();
            }
        }

        return this;
    }

    /**
     * multi is false, so this listener replaces all earlier completed listeners.
     */
    public TaskFuture<R> setOnCompletedListener(OnCompletedListener<R> listener) {
        return this.registerCompletedListener(listener, false, false);
    }

    public TaskFuture<R> addOnCompletedListenerWithRef(@NonNull OnCompletedListener<R> listener, boolean strongRef) {
        return this.registerCompletedListener(listener, strongRef, true);
    }

    public TaskFuture<R> registerCompletedListener(@NonNull OnCompletedListener<R> listener, boolean strongRef, boolean multi) {
        ValueHolder<OnCompletedListener<R>> p;

        if (!MainThreadUtils.isMainThread()) {
            p = ValueHolder.of(listener, false);
        } else if (strongRef || ReflectionUtils.isLocalOrAnonymous(listener)) {
            p = ValueHolder.of(listener, true);

            AppLogger.logWarning(TASKS, "This listener is being stored as a strong reference since it was declared as an anonymous local class. " +
                    "Consider declaring it as a member variable of the Activity/Fragment class instead for better safety against NullPointerExceptions. " +
                    "[Task group: " + group.getName() +
                    "] [Task ID: " + String.valueOf(this.tag) + "]");
        } else {
            p = ValueHolder.ofWeak(listener, true);
        }

        this.listenerLock.lock();
        try {
            if (!multi) {
                this.completedListeners.clear();
            }
            if (p != null) {
                this.completedListeners.add(p);
            }
        } finally {
            this.listenerLock.unlock();
        }

        // When the task already succeeded and consumeTask hasn't run, only this new listener is
        // called, directly on the current thread, with the stored result. awaitAndNotify follows
        // only when bit 1 is set.
        if (this.isDone() && !this.isNotified() && !this.isCancelled() && !this.hasFailed()) {
            R result = null;

            try {
                // The task is done, so this does not block; the catch blocks only log, and result
                // stays null.
                result = super.get();
            } catch (InterruptedException e) {
                AppLogger.logErrorWithThrowable(EXECUTOR, "An InterruptedException ocurred while getting task result [Task group: " + this.group.getName() +
                        "] [Task ID: " + String.valueOf(tag) + "]", e);
            } catch (ExecutionException e) {
                AppLogger.logErrorWithThrowable(EXECUTOR, "An ExecutionException ocurred while getting task result [Task group: " + this.group.getName() +
                        "] [Task ID: " + String.valueOf(tag) + "]", e);
            }

            listener.onTaskCompleted(this, result);

            if ((this.flags & 1) == 1) {
                this.awaitAndNotify();
            }
        }

        return this;
    }

    @Override
    public void run() {
        // done() sets endTime only if this stamp already exists, so a task cancelled while still
        // queued keeps endTime at -1.
        this.startTime = System.currentTimeMillis();
        super.run();
    }

    /**
     * TaskExecutor calls this when the pool refuses the task. setException completes the future
     * exceptionally and runs done() on the calling thread.
     */
    void reject(final RejectedExecutionException e) {
        this.rejection = e;
        setException(e);
    }

    @Override
    public R get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException, CancellationException {
        R result = super.get(timeout, unit);

        // Same bit-2 rule as get(); a timeout throws before this step is reached.
        if ((flags & 2) == 2) {
            this.awaitAndNotify();
        }

        return result;
    }

    /**
     * Called with the result of a successful run.
     */
    public interface OnCompletedListener<R> {
        void onTaskCompleted(TaskFuture<R> task, R result);
    }

    /**
     * Called for tasks that were cancelled, failed or rejected.
     */
    public interface OnCancelledListener<R> {
        void onTaskCancelled(TaskFuture<R> task);
    }
}
