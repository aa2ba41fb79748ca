/*
 * Runs quality callbacks on the main scheduler: each held callback that implements QualityCallback
 * gets the result, and then every held callback is dropped, so each one hears at most one
 * dispatch.
 */
package com.tm.monitoring.feedback;

import androidx.annotation.NonNull;

import com.tm.scheduling.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FeedbackNotifier {

    private final List<FeedbackRequest.ResultCallback2> listeners = new ArrayList<>();

    private void clearListeners() {
        listeners.clear();
    }

    private void notifyListeners(QosFeedback feedback) {
        for (FeedbackRequest.ResultCallback2 listener : listeners) {
            if (listener instanceof FeedbackRequest.QualityCallback) {
                ((FeedbackRequest.QualityCallback) listener).onQualityResult(feedback);
            }
        }

        // Clearing after the loop also drops plain ResultCallback2 entries that were skipped.
        this.clearListeners();
    }

    public synchronized void dispatch(@NonNull QosFeedback feedback) {
        // The walk and the clearing run later on the main scheduler, not on the calling thread.
        Schedulers.getMainScheduler2().execute(() -> notifyListeners(feedback));
    }
}
