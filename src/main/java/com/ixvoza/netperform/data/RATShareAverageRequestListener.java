package com.ixvoza.netperform.data;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * Interface used to get callback for average RAT share data request
 */
public interface RATShareAverageRequestListener
{
    /**
     * Callback which is called in UI thread when the average RAT share data request ends
     * @param share Average RAT usage statistics
     */
    @MainThread
    void onRequestFinished(@NonNull RATShare share);
}
