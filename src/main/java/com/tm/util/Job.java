package com.tm.util;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

/**
 * Job to be executed by the {@link TaskScheduler}.
 */
public interface Job {

    /** Indicates whether the task shall execute it's work or not. **/
    @MainThread
    boolean canRun() throws Exception;

    /** Executes the work of the job. **/
    @WorkerThread
    void execute(@NonNull StatsDatabase context) throws Exception;

    /** Called as last step **/
    @WorkerThread
    void afterExecute() throws Exception;
}
