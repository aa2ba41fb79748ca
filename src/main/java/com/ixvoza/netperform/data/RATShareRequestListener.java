package com.ixvoza.netperform.data;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.TreeMap;

/**
 * Interface used to get callback for RAT share data request
 */
public interface RATShareRequestListener
{
    /**
     * Callback which is called in UI thread when the RAT share data request ends
     * @param shares Map containing RAT usage statistics with date in unix epoch (startTime of the time window) as key
     */
    @MainThread
    void onRequestFinished(@NonNull TreeMap<Long, RATShare> shares);
}
