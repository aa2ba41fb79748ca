/*
 * Reads the audio mode from the runtime's counter sink once, 100 ms after activation, and sends it
 * to ValueListeners when it differs from the last reading. -2 marks an unavailable reading and is
 * both the starting and the reset value, so the first reading other than -2 is always reported.
 */
package com.tm.observer;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.CounterSink;
import com.tm.scheduling.ScheduledTask;
import com.tm.scheduling.Schedulers;

import java.util.concurrent.TimeUnit;

public class NetworkTypeObserver extends ObservableBase<ValueListener> {
    private int lastLevel = -2;
    private CounterSink source;

    @Nullable
    private ScheduledTask pollTask;

    NetworkTypeObserver() {
        this.source = DeviceRuntime.getCounterSink();
    }

    private void schedulePoll() {
        // A single delayed run; poll does not schedule itself again.
        this.pollTask = Schedulers.getEventScheduler2().scheduleDelayed(100L, TimeUnit.MILLISECONDS, () -> poll());
    }

    // -2 stands for "no value available"
    private void poll() {
        int level;
        if (this.source == null) {
            level = -2;
        } else {
            level = this.source.getAudioMode();
        }

        if (level != this.lastLevel) {
            this.notifyChanged(level);
        }

        this.lastLevel = level;
    }

    @Override
    public void onActivate() {
        // Looks the sink up again in case it was null at construction.
        if (this.source == null) {
            this.source = DeviceRuntime.getCounterSink();
        }

        this.schedulePoll();
    }

    @Override
    public void onDeactivate() {
        if (this.pollTask != null) {
            this.pollTask.cancel();
        }

        // Reset so that the next activation reports its first reading again.
        this.lastLevel = -2;
    }

    @VisibleForTesting
    protected void notifyChanged(int newLevel) {
        for (ValueListener listener : this.getListeners()) {
            listener.onValueChanged(newLevel);
        }

    }
}
