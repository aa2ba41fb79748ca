/*
 * Builds hmf Task objects for the Nearby SDK: tasks that are already complete, tasks that have
 * already failed, and tasks that run a Callable on a background thread only after a permission
 * check passes. runWithAvailabilityCheck sends the check and the call to a shared executor. It
 * then converts any failure that is not already an ApiException, so callers mostly deal with
 * ApiException failures.
 */
package com.huawei.hms.nearby;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.nearby.common.internal.PermissionChecker;
import com.huawei.hms.nearby.framework.internal.FrameworkException;
import com.huawei.hms.support.api.client.Status;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * NearbyTasks
 *
 */
public class NearbyTasks {
    /**
     * Single thread shared by every runWithAvailabilityCheck call, so those checks and callables
     * run one at a time, in the order they were submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * completedTask
     *
     * @return Task
     */
    public static Task<Void> completedTask() {
        // The result is set before the task is returned, so the caller gets a task that has
        // already succeeded with a null value.
        TaskCompletionSource<Void> taskSource = new TaskCompletionSource<Void>();
        taskSource.setResult(null);
        return taskSource.getTask();
    }

    /**
     * failedTaskForCode
     *
     * @param code code
     * @param <TResult> <TResult>
     * @return Task
     */
    public static <TResult> Task<TResult> failedTaskForCode(int code) {
        // The message is the code's name from StatusCode; for example, 8054 gives
        // "STATUS_MESSAGE_BLUETOOTH_OFF".
        return failedTask(code, StatusCode.getStatusCode(code));
    }

    /**
     * failedTask
     *
     * @param code code
     * @param massage massage
     * @param <TResult> <TResult>
     * @return Task
     */
    public static <TResult> Task<TResult> failedTask(int code, String massage) {
        TaskCompletionSource<TResult> taskSource = new TaskCompletionSource<TResult>();
        // The failure wraps a Status built from the code and message in an ApiException.
        taskSource.setException(new ApiException(new Status(code, massage)));
        return taskSource.getTask();
    }

    /**
     * runWithAvailabilityCheck
     *
     * @param context context
     * @param permissionCode permissionCode
     * @param callable callable
     * @param <TResult> <TResult>
     * @return Task
     */
    public static <TResult> Task<TResult> runWithAvailabilityCheck(final Context context,
            final int permissionCode, final Callable<TResult> callable) {
        // continueWithTask runs after the background work finishes and replaces the task with one
        // carrying a converted exception when needed.
        return Tasks.callInBackground(executor, () -> checkAvailabilityAndCall(context, permissionCode, callable))
                .continueWithTask(task -> convertTaskException(task));
    }

    private static Task convertTaskException(Task task) throws Exception {
        // Successful tasks and ApiException failures pass through unchanged.
        if (task.isSuccessful() || task.getException() instanceof ApiException) {
            return task;
        }
        return toFailedTask(task.getException());
    }

    private static <TResult> Task<TResult> toFailedTask(Exception exception) {
        // A FrameworkException is unwrapped to the exception it carries; any other exception
        // becomes an ApiException with status 8 and the exception's own message.
        if (exception instanceof FrameworkException) {
            return Tasks.fromException(((FrameworkException) exception).getException());
        }
        return Tasks.fromException(new ApiException(new Status(8, exception.getMessage())));
    }

    private static Object checkAvailabilityAndCall(Context context, int permissionCode,
            Callable callable) throws Exception {
        int ret = PermissionChecker.checkPermissions(context, permissionCode);
        // When the permission check fails, Bluetooth being off takes priority: the task fails with
        // 8054 whatever code the check returned. Otherwise it fails with the check's code and that
        // code's name.
        if (ret != StatusCode.STATUS_SUCCESS) {
            if (!StatusUtil.isBluetoothEnabled()) {
                throw new ApiException(
                        new Status(StatusCode.STATUS_MESSAGE_BLUETOOTH_OFF,
                                StatusCode.getStatusCode(StatusCode.STATUS_MESSAGE_BLUETOOTH_OFF)));
            } else {
                throw new ApiException(new Status(ret, StatusCode.getStatusCode(ret)));
            }
        }
        // The callable runs only when the check returned STATUS_SUCCESS; its exceptions reach the
        // caller through convertTaskException.
        return callable.call();
    }
}
