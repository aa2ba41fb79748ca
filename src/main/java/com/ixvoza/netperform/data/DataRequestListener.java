package com.ixvoza.netperform.data;

import androidx.annotation.MainThread;

import java.util.TreeMap;

/**
 * Values arrive keyed by timestamp in ascending order, on the main thread.
 */
public interface DataRequestListener {

    /**
     * The result will be delivered here.
     *
     * @param requestResult The Map which contains the requested values.
     */
    @MainThread
    void onRequestFinished(TreeMap<Long, Long> requestResult);
}
