/*
 * Declares the callbacks through which a transmission reports its progress. TransmissionTask calls
 * them on its worker thread, first on the request's own listener and then on every listener
 * registered with ServerHelper.
 */
package com.tm.transmission;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.tm.tasks.id.RemoteTaskId;

import java.util.List;

public interface TransmissionListener {

    @WorkerThread
    void onConfigResponse(long time);

    @WorkerThread
    void onFailure(@NonNull TransmissionResult result);

    @WorkerThread
    void onTasksReceived(List<RemoteTaskId> tasks);

    @WorkerThread
    void onStart(@NonNull TransmissionResult result);

    @WorkerThread
    void onSuccess(@NonNull TransmissionResult result);

}
