/*
 * Implements every TransmissionListener callback as a no-op, so it can be passed wherever a
 * listener is required but no reaction to transmission events is wanted.
 */
package com.tm.transmission;

import androidx.annotation.NonNull;

import com.tm.tasks.id.RemoteTaskId;

import java.util.List;

public class EmptyTransmissionListener implements TransmissionListener {
    @Override
    public void onConfigResponse(long time) {
    }

    @Override
    public void onFailure(@NonNull TransmissionResult result) {
    }

    @Override
    public void onTasksReceived(List<RemoteTaskId> tasks) {
    }

    @Override
    public void onStart(@NonNull TransmissionResult result) {
    }

    @Override
    public void onSuccess(@NonNull TransmissionResult result) {
    }
}
