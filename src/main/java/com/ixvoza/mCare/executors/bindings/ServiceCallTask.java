package com.ixvoza.mCare.executors.bindings;

import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.model.requests.SessionAwareRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.utils.MainThreadUtils;
import com.ixvoza.mCare.utils.ReflectionUtils;
import com.ixvoza.mCare.utils.ValueHolder;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.concurrent.ExecutionException;

/**
 * A TaskFuture implementation for executing service calls.
 * In addition to the functionality brought by the parent, this class introduces
 * :
 * <li> - a typed listener for binding callback results, with typed arguments
 * </li> - split result/error listener mechanism for clearer segregation.
 *
 * @param <R> A type of {@link BaseResponse} to be returned after the service call
 */
public final class ServiceCallTask<R extends BaseResponse> extends TaskFuture<R> {

    /**
     * Each holder pairs the listener with a Boolean in getArgs()[0]. True means a completion that
     * arrives on a background thread is posted to the main thread. A null holder means no listener
     * is bound.
     */
    private ValueHolder<ServiceCallListener<R>> resultListenerRef;
    private ValueHolder<ServiceCallListener<R>> errorListenerRef;
    /** Set, under listenerLock, once the completion has been handed to the typed listeners. */
    private boolean listenersNotified;

    /**
     * Default constructor.
     *
     * @param callObject         The call object extending SessionAwareRequest, which
     *                           holds the request to be executed.
     * @param group              An enum defining the task group in which this task should be executed.
     * @param id                 An object representing the task ID. Should otherwise be unique.
     * @param areAutorunnedTasks Option flags passed to the parent task
     */
    public <C extends SessionAwareRequest<R>> ServiceCallTask(C callObject, TaskGroup group, Object id,
                                                              int areAutorunnedTasks)
    {
        super(callObject, group, id, areAutorunnedTasks);
    }

    /**
     * Notifies an error listener bound to the current task. This will be typically done after
     * the task completes and returns a response that doesn't represent a success.
     *
     * @param result The result of the task's execution
     * @return True if a bound event listener exists and was successfully notified
     */
    private boolean notifyErrorListener(final R result)
    {
        // A null result or an unbound listener returns false without taking the lock.
        if (errorListenerRef != null && result != null) {
            listenerLock.lock();

            try {
                final ServiceCallListener<R> listener = errorListenerRef.get();

                // A null listener means the holder no longer yields it. The holder is cleared
                // below, so the warning is logged once and later calls return false at once.
                if (listener != null) {
                    // The flag is false for listeners bound off the main thread, so those run on
                    // whichever thread completes the task.
                    if ((Boolean) errorListenerRef.getArgs()[0] && !MainThreadUtils.isMainThread()) {
                        MainThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onServiceCallResult(ServiceCallTask.this, result);
                            }
                        });
                    } else {
                        listener.onServiceCallResult(ServiceCallTask.this, result);
                    }

                    // When the call is posted to the main thread, true only means it was queued,
                    // not that it has already run.
                    return true;
                } else {
                    AppLogger.logWarning(AppLogger.LogCategory.EXECUTOR,
                            "Found an invalid reference to an OnServiceCallErrorListener instance [Task Group: "
                                    + group.getName() + "] [Task ID: " + tag.toString()
                                    + "]. Did you forget to set it as null before leaving an Activity?");

                    // Clean-up the reference in case of GC cleanup
                    errorListenerRef = null;
                }
            } finally {
                listenerLock.unlock();
            }
        }

        return false;
    }

    /**
     * Notifies a result listener bound to the current task. This will be typically done after
     * a task completes and returns a response that represents a success.
     *
     * @param result The result of the task's execution
     * @return True if a bound event listener exists and was successfully notified
     */
    private boolean notifyResultListener(final R result)
    {
        // The same rules as notifyErrorListener apply: a null result or no holder returns false
        // without locking.
        if (resultListenerRef != null && result != null) {
            listenerLock.lock();

            try {
                final ServiceCallListener<R> listener = resultListenerRef.get();

                if (listener != null) {
                    // Analyze if this listener needs to be notified on the UI thread
                    if ((Boolean) resultListenerRef.getArgs()[0] && !MainThreadUtils.isMainThread()) {
                        MainThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onServiceCallResult(ServiceCallTask.this, result);
                            }
                        });
                    } else {
                        listener.onServiceCallResult(ServiceCallTask.this, result);
                    }

                    return true;
                } else {
                    AppLogger.logWarning(AppLogger.LogCategory.EXECUTOR,
                            "Found an invalid reference to an OnServiceCallResultListener instance [Task Group: "
                                    + group.getName() + "] [Task ID: " + tag.toString()
                                    + "]. Did you forget to set it as null before leaving an Activity?");

                    // Clean-up the reference in case of GC cleanup
                    resultListenerRef = null;
                }
            } finally {
                listenerLock.unlock();
            }
        }

        return false;
    }

    /**
     * Notifies the bound listeners of task completion. A single listener can be notified, depending
     * on the status code in the response.
     *
     * @param result The result of the task's execution
     * @return True if a bound event listener exists and was successfully notified
     * (either a result listener, if the task is successful, or an error listener if the task is not
     * successful)
     */
    @Override
    protected boolean notifyCompletedListeners(R result)
    {
        // Try to notify the event listeners bound to the parent class
        boolean firstListenerNotified = super.notifyCompletedListeners(result);
        // The parent's listeners are notified first. result must be non-null because its status
        // code is read below, before the helpers' own null checks.
        boolean lastListenerNotified = false;

        listenerLock.lock();
        try {
            // From here a listener bound late is notified where it is bound.
            listenersNotified = true;
            // Analyze the status code
            if (result.getStatusCodeEnum().isSuccess()) {
                // Exactly one typed listener is tried: the result listener for a success status code,
                // and the error listener otherwise.
                lastListenerNotified = notifyResultListener(result);
            } else {
                lastListenerNotified = notifyErrorListener(result);
            }
        } finally {
            listenerLock.unlock();
        }

        // Start the autorunning tasks (see TaskFuture); enabled by the lowest flag bit
        if (lastListenerNotified && (flags & 1) == 1) {
            // Only a notified typed listener triggers this. Listeners notified by the parent alone
            // never start the autorunning tasks.
            awaitAndNotify();
        }

        // True if either the parent's listeners or the typed listener were notified.
        return firstListenerNotified || lastListenerNotified;
    }

    /**
     * Binds a new error listener to the current request. Listeners bound from the UI thread
     * are notified on the UI thread.
     *
     * @param listener The (event) listener instance
     * @return The current instance
     */
    public ServiceCallTask<R> setErrorListener(ServiceCallListener<R> listener)
    {
        // Strong retention is not forced, so the storage depends on the calling thread and the
        // listener's class.
        return setErrorListenerWithRetention(listener, false);
    }

    /**
     * Binds a new error listener to the current request. Listeners bound from the UI thread
     * are notified on the UI thread.
     *
     * @param listener     The (event) listener instance
     * @param isMainThread If set to true, the listener is always stored as a strong reference
     * @return The current instance
     */
    public ServiceCallTask<R> setErrorListenerWithRetention(ServiceCallListener<R> listener,
                                                            boolean isMainThread)
    {
        // The listener is bound and the completion checked under the lock that the completion's
        // own notice takes, so a task that completes meanwhile notifies it once, here or there.
        listenerLock.lock();
        try {
            // Off the main thread, isMainThread is ignored and the flag is stored as false, so
            // notification happens on the completing thread.
            if (!MainThreadUtils.isMainThread()) {
                errorListenerRef = ValueHolder.of(listener, false);
            } else {
                // If declared as a local anonymous class, print a warning message
                if (isMainThread || ReflectionUtils.isLocalOrAnonymous(listener)) {
                    AppLogger.logWarning(AppLogger.LogCategory.TASKS,
                            "This listener is being stored as a strong reference since it was declared as an anonymous local class. Consider declaring it as a member variable of the Activity/Fragment class instead for better safety against NullPointerExceptions. [Task group: "
                                    + group.getName() + "] [Task ID: " + tag.toString() + "]");
                    errorListenerRef = ValueHolder.of(listener, true);
                } else {
                    errorListenerRef = ValueHolder.of(listener, true);
                }
            }

            // If the task completed before the new bound listener and the result is an error, notify
            // immediately
            BaseResponse result = null;

            // If the completion was already handed to the listeners, the new listener is notified
            // now. A cancelled task's never is, since get() on it throws CancellationException.
            // On a done task, get() returns without blocking.
            if (listenersNotified) {
                try {
                    result = get();
                } catch (InterruptedException e1) {
                    AppLogger.logErrorWithThrowable(AppLogger.LogCategory.EXECUTOR, "An InterruptedException ocurred while getting task result [Task Group: " + group.getName() + "] [Task ID: " + tag.toString() + "]", e1);
                } catch (ExecutionException e1) {
                    AppLogger.logErrorWithThrowable(AppLogger.LogCategory.EXECUTOR, "An ExecutionException ocurred while getting task result [Task Group: " + group.getName() + "] [Task ID: " + tag.toString() + "]", e1);
                }

                // Only an error result reaches this listener. If get() threw, result stays null and
                // nothing is notified.
                if (result != null && !result.getStatusCodeEnum().isSuccess()) {
                    notifyErrorListener((R) result);
                }
            }
        } finally {
            listenerLock.unlock();
        }

        return this;
    }

    /**
     * Binds a new result listener to the current request. Listeners bound from the UI thread
     * are notified on the UI thread.
     *
     * @param listener The (event) listener instance
     * @return The current instance
     */
    public ServiceCallTask<R> setResultListener(ServiceCallListener<R> listener)
    {
        // Strong retention is not forced; see setResultListenerWithRetention.
        return setResultListenerWithRetention(listener, false);
    }

    /**
     * Binds a new result listener to the current request. Listeners bound from the UI thread
     * are notified on the UI thread.
     *
     * @param listener     The (event) listener instance
     * @param isMainThread If set to true, the listener is always stored as a strong reference
     * @return The current instance
     */
    public ServiceCallTask<R> setResultListenerWithRetention(ServiceCallListener<R> listener,
                                                             boolean isMainThread)
    {
        // The listener is bound and the completion checked under the lock that the completion's
        // own notice takes, so a task that completes meanwhile notifies it once, here or there.
        listenerLock.lock();
        try {
            // Off the main thread, isMainThread is ignored and the flag is stored as false, so
            // notification happens on the completing thread.
            if (!MainThreadUtils.isMainThread()) {
                resultListenerRef = ValueHolder.of(listener, false);
            } else {
                // If declared as a local anonymous class, print a warning message
                if (isMainThread || ReflectionUtils.isLocalOrAnonymous(listener)) {
                    AppLogger.logWarning(AppLogger.LogCategory.TASKS,
                            "This listener is being stored as a strong reference since it was declared as an anonymous local class. Consider declaring it as a member variable of the Activity/Fragment class instead for better safety against NullPointerExceptions. [Task group: "
                                    + group.getName() + "] [Task ID: " + tag.toString() + "]");
                    resultListenerRef = ValueHolder.of(listener, true);
                } else {
                    // Listeners that are neither flagged nor local/anonymous are held via ofWeak. If
                    // the holder no longer yields the listener, notifyResultListener logs a warning
                    // and drops it.
                    resultListenerRef = ValueHolder.ofWeak(listener, true);
                }
            }

            // If the task completed before the new bound listener and the result is a success, notify
            // immediately
            BaseResponse result = null;

            // The same late-binding rule applies, but only a success result notifies this listener.
            if (listenersNotified) {
                try {
                    result = get();
                } catch (InterruptedException e1) {
                    AppLogger.logErrorWithThrowable(AppLogger.LogCategory.EXECUTOR, "An InterruptedException ocurred while getting task result [Task Group: " + group.getName() + "] [Task ID: " + tag.toString() + "]", e1);
                } catch (ExecutionException e1) {
                    AppLogger.logErrorWithThrowable(AppLogger.LogCategory.EXECUTOR, "An ExecutionException ocurred while getting task result [Task Group: " + group.getName() + "] [Task ID: " + tag.toString() + "]", e1);
                }

                if (result != null && result.getStatusCodeEnum().isSuccess()) {
                    notifyResultListener((R) result);
                }
            }
        } finally {
            listenerLock.unlock();
        }

        return this;
    }

    /**
     * One callback type serves both result and error listeners. The task is passed in so one
     * listener can tell several tasks apart.
     */
    public interface ServiceCallListener<R extends BaseResponse> {
        void onServiceCallResult(ServiceCallTask<R> task, R result);
    }
}
