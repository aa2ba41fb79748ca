/*
 * Handles the reply to the list-message-engine request. On status 0 it reads the JSON payload and,
 * for each running engine, re-registers a timeout task with FrameworkManager if none exists. It
 * then passes the pickers to the task. On any other status it hands over an exception built from
 * that status instead.
 */
package com.huawei.hms.nearby;

import android.util.Pair;

import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.framework.internal.FrameworkManager;
import com.huawei.hms.nearby.framework.internal.MessageEngineTask;
import com.huawei.hms.nearby.message.BaseRequest;
import com.huawei.hms.nearby.message.ListMessageEngineResponse;
import com.huawei.hms.nearby.message.MessageEnginePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListMessageEngineApiCall
    extends ResponseTaskApiCall<NearbyClient2, BaseRequest, List<MessageEnginePicker>> {
    public ListMessageEngineApiCall(BaseRequest baseRequest) {
        super("nearby.onListMessageEngine", baseRequest);
    }

    @Override
    protected void handleResponse(
        NearbyClient2 service, ResponseErrorCode errorCode, String payload,
        com.huawei.hmf.tasks.h<List<MessageEnginePicker>> task) {
        // Only status 0 leads to payload parsing, and any other status skips the payload entirely.
        int statusCode = errorCode.getStatusCode();
        if (statusCode == 0) {
            ListMessageEngineResponse response =
                JsonUtils.fromJson(payload, ListMessageEngineResponse.class);
            List<MessageEnginePicker> picker;
            // A payload that parses to null gives an empty list rather than a failure.
            if (response == null) {
                picker = new ArrayList<>();
            } else {
                picker = restoreRunningEngines(response.getRunningTasks());
                NearbyLogger.debug("ListMessageEngineTaskApiCall", "List running messageEngine task, num is: " + picker.size());
            }
            task.c(picker);
        } else {
            task.b(createApiException(statusCode));
        }
    }

    /**
     * Each map value pairs a picker with its remaining time in milliseconds, and the map key
     * becomes the task's id. Every picker is returned, but only pickers without an existing
     * FrameworkManager task get a new task and timer.
     */
    private List<MessageEnginePicker> restoreRunningEngines(Map<String, Pair<MessageEnginePicker, Long>> param) {
        List<MessageEnginePicker> runningTask = new ArrayList<>();
        for (Map.Entry<String, Pair<MessageEnginePicker, Long>> item: param.entrySet()) {
            runningTask.add(item.getValue().first);
            NearbyLogger.debug("ListMessageEngineTaskApiCall", "Getted running task, messageEngine picker is: " + item.getValue().first.toString());
            // An existing task is left as it is, so its timer is not reset or posted twice.
            if (FrameworkManager.getInstance().getTask(item.getValue().first) == null) {
                MessageEngineTask task = new MessageEngineTask(item.getKey(), () -> removeEngine(item));
                task.setTaskType(1);
                FrameworkManager.getInstance().putTask(item.getValue().first, task);
                // Cancelling first keeps at most one pending copy of the runnable. For example, a
                // remaining time of 300000 is posted with that delay in milliseconds and logged as
                // 5.
                MainThreadHandler.getInstance().cancel(task.getTimeoutRunnable());
                MainThreadHandler.getInstance().postDelayed(task.getTimeoutRunnable(), item.getValue().second);
                NearbyLogger.debug("ListMessageEngineTaskApiCall", "Restored messageEngine record, remain time: " + item.getValue().second / 60000);
            }
        }
        return runningTask;
    }

    /**
     * Drops the picker's task from FrameworkManager. It is passed to MessageEngineTask as the
     * callback for the restored record.
     */
    private static void removeEngine(Map.Entry<String, Pair<MessageEnginePicker, Long>> item) {
        FrameworkManager.getInstance().removeTask(item.getValue().first);
    }
}
