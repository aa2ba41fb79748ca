package com.ixvoza.netperform.data;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.TreeMap;

/**
 * Return listener for availability tests.
 * <p>
 */
public interface RequestFinishedListener
{
    /**
     * Informs about the finished measurement result.
     *
     * @param result A map containing the measurement result.
     */
    @MainThread
    void onRequestFinished(@NonNull TreeMap<Long,Long> result);
}
