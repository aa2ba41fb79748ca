/*
 * Callbacks that report a task's start, abort, completion and progress, with a matching event
 * constant for each.
 */
package com.tm.autotest;

import androidx.annotation.NonNull;

public interface AutoTestListener {

    enum TaskEvent {
        TASK_STARTED,
        TASK_ABORTED,
        TASK_FINISHED,
        TASK_PROGRESS
    }

    void onTaskStarted(@NonNull AutoTask task);

    void onTaskAborted(@NonNull AutoTask task);

    void onTaskFinished(@NonNull AutoTask task);

    void onTaskProgress(@NonNull AutoTask task);

}
