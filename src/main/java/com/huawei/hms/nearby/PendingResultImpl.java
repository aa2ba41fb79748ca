/*
 * Adapts a lazily started Task to the HMS PendingResult interface. Nothing runs until a caller
 * awaits or sets a callback, and each such call invokes taskCall again, starting its own engine
 * call. Blocking waits finish through a one-shot latch, while callbacks are delivered as messages
 * on a ResultHandler bound to a looper. A shared canceled flag records a timed-out wait or
 * callback.
 */
package com.huawei.hms.nearby;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.ResultCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pending result impl
 *
 */
public class PendingResultImpl<T extends Result> extends PendingResult<T> {
    /**
     * Has a count of one, released by the first completed task; later awaits on this instance no
     * longer block and return whatever result holds.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    /**
     * Set only by a timeout; cancel() throws instead of setting it.
     */
    private AtomicBoolean canceled = new AtomicBoolean();

    /**
     * Holds at most 100 waiting jobs; with DiscardOldestPolicy, a full queue drops its oldest job
     * instead of rejecting the new one.
     */
    private BlockingQueue taskQueue = new LinkedBlockingQueue(100);

    /**
     * Per-instance pool that runs completion listeners for the callback paths; core threads may
     * time out after 30 idle seconds, so an idle instance keeps no threads alive.
     */
    private ExecutorService executor =
            new ThreadPoolExecutor(2, 8, 30, TimeUnit.SECONDS, taskQueue, Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Stays null until a task succeeds; a failed task or a timed-out await leaves it unchanged.
     */
    private T result = null;

    private TaskCall<T> taskCall;

    PendingResultImpl(TaskCall<T> taskCall) {
        this.taskCall = taskCall;
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
    }

    /**
     * TaskCall interface defining a task to be implemented.
     *
     *
     */
    public interface TaskCall<T extends Result> {
        /**
         * Defining the task which returns a Task.
         *
         * @return task.
         */
        Task<T> call();
    }

    private T awaitOnAnyThread() {
        NearbyLogger.debug("PendingResultImpl", "awaitOnAnyThread");
        checkTaskCall();
        startTaskCall();
        try {
            // Blocks without limit; an interrupt is only logged, and the method then returns
            // result, which may still be null.
            latch.await();
        } catch (InterruptedException e) {
            NearbyLogger.error("PendingResultImpl", "await in anythread InterruptedException");
        }
        return result;
    }

    private T awaitOnAnyThreadTimeout(long time, TimeUnit unit) {
        NearbyLogger.debug("PendingResultImpl",
                "awaitOnAnyThread timeout: " + time + "unit: " + unit.toString());
        checkTaskCall();

        startTaskCall();
        try {
            // A false return means the time ran out; setting canceled then makes onTaskResult
            // discard a late value. Example: await(1, SECONDS) on a call finishing after 3 seconds
            // returns null, and that result is never stored.
            boolean res = latch.await(time, unit);
            if (res == false) {
                canceled.set(true);
            }
        } catch (InterruptedException e) {
            NearbyLogger.error("PendingResultImpl", "await in anythread InterruptedException");
        }
        return result;
    }

    /**
     * Runs on whatever thread completes the task, since no executor is given; the latch is
     * released even on failure, so waiters never hang on an unsuccessful task.
     */
    private void onTaskResult(Task<T> task) {
        if (task != null && task.isSuccessful() && !canceled.get()) {
            result = task.getResult();
        }
        latch.countDown();
    }

    /**
     * On failure the callback still fires, receiving whatever result already held, null if nothing
     * succeeded before.
     */
    private void deliverTaskResult(ResultHandler handler, ResultCallback<T> callback, Task<T> task) {
        if (task != null && task.isSuccessful()) {
            result = task.getResult();
        }
        handler.postResult(callback, result);
    }

    private void deliverResult(ResultHandler handler, ResultCallback<T> callback, T taskResult) {
        // Removes the pending timeout, so a success arriving in time is not followed by a null
        // report.
        handler.removeMessages(ResultHandler.TASK_CALL_TIMEOUT_MSG);
        result = taskResult;
        handler.postResult(callback, result);
    }

    private void checkTaskCall() {
        if (taskCall == null) {
            NearbyLogger.error("PendingResultImpl", "messages client or TaskCall is null");
            throw new IllegalArgumentException("TaskCall must not be null.");
        }
    }

    private void startTaskCall() {
        taskCall.call().addOnCompleteListener(completedTask -> {
                    onTaskResult(completedTask);
                });
    }

    @Override
    public T await() {
        NearbyLogger.debug("PendingResultImpl", "await");
        // Blocking calls are refused on the main looper's thread, where the default callback path
        // delivers results.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            NearbyLogger.error("PendingResultImpl", "await in main thread");
            throw new IllegalStateException("await must not be called on the UI thread");
        }
        return awaitOnAnyThread();
    }

    @Override
    public T await(long time, TimeUnit unit) {
        NearbyLogger.debug("PendingResultImpl",
                "await timeout: " + time + "unit: " + unit.toString());

        if (Looper.myLooper() == Looper.getMainLooper()) {
            NearbyLogger.error("PendingResultImpl", "await in main thread");
            throw new IllegalStateException("await must not be called on the UI thread");
        }
        return awaitOnAnyThreadTimeout(time, unit);
    }

    @Override
    public void cancel() {
        throw new UnsupportedOperationException("cancel is not implemented.");
    }

    @Override
    public boolean isCanceled() {
        return canceled.get();
    }

    @Override
    public void setResultCallback(Looper looper, ResultCallback<T> resultCallback) {
        NearbyLogger.debug("PendingResultImpl", "setResultCallback");
        ResultHandler resultHandler = new ResultHandler(looper == null ? Looper.myLooper() : looper);
        checkTaskCall();

        // The completion listener runs on this instance's executor, and the result then reaches
        // the callback on the handler's looper.
        taskCall.call().addOnCompleteListener(executor, (completedTask) -> {
            deliverTaskResult(resultHandler, resultCallback, completedTask);
        });
    }

    @Override
    public void setResultCallback(ResultCallback<T> resultCallback) {
        setResultCallback(Looper.getMainLooper(), resultCallback);
    }

    @Override
    public void setResultCallback(ResultCallback<T> resultCallback, long time, TimeUnit unit) {
        NearbyLogger.debug("PendingResultImpl", "setResultCallback");
        // Always uses the main looper, and the delay is counted from this call, before the task is
        // even started.
        ResultHandler resultHandler = new ResultHandler(Looper.getMainLooper());

        checkTaskCall();

        // Reports a null result to the callback if the task does not succeed in time.
        resultHandler.sendMessageDelayed(Message.obtain(
                resultHandler, ResultHandler.TASK_CALL_TIMEOUT_MSG, new Pair<>(resultCallback, result)), unit.toMillis(time));

        // Only success is listened for, so a failed task leaves the timeout message as the sole
        // report: a null result after the delay.
        taskCall.call().addOnSuccessListener(executor, (taskResult) -> {
            deliverResult(resultHandler, resultCallback, taskResult);
        });
    }

    /**
     * Runs callbacks on its looper. EXECUTE_CALLBACK_MSG carries a callback and result pair, while
     * TASK_CALL_TIMEOUT_MSG reports null and marks the instance canceled.
     */
    private final class ResultHandler extends Handler {
        ResultHandler(Looper looper) {
            super(looper);
        }

        protected void postResult(ResultCallback<T> callback, T result) {
            sendMessage(obtainMessage(EXECUTE_CALLBACK_MSG, new Pair<>(callback, result)));
        }

        protected void dispatchResult(ResultCallback<T> callback, T result) {
            callback.onResult(result);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case EXECUTE_CALLBACK_MSG:
                    if (msg.obj instanceof Pair) {
                        Pair<ResultCallback<T>, T> pair = (Pair<ResultCallback<T>, T>) msg.obj;
                        ResultCallback<T> resultCallback = pair.first;
                        T result = pair.second;
                        dispatchResult(resultCallback, result);
                    } else {
                        NearbyLogger.error("PendingResultImpl",
                                "EXECUTE_CALLBACK_MSG message has wrong msg.obj instance");
                    }
                    break;
                case TASK_CALL_TIMEOUT_MSG:
                    if (msg.obj instanceof Pair) {
                        Pair<ResultCallback<T>, T> pair = (Pair<ResultCallback<T>, T>) msg.obj;
                        ResultCallback<T> cb = pair.first;
                        // The pair's second value is ignored, so a timeout always reports null;
                        // canceled is set only after the callback returns.
                        cb.onResult(null);
                        canceled.set(true);
                    } else {
                        NearbyLogger.error(
                                "PendingResultImpl",
                                "TASK_CALL_TIMEOUT_MSG message has wrong msg.obj instance");
                    }
                    break;
                default:
                    break;
            }
        }

        private static final int EXECUTE_CALLBACK_MSG = 1;
        private static final int TASK_CALL_TIMEOUT_MSG = 3;
    }
}
