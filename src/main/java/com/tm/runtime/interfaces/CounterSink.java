package com.tm.runtime.interfaces;

public interface CounterSink {
    /**
     * Sets the volume index of a stream type, with AudioManager flags.
     */
    void setStreamVolume(int streamType, int index, int flags);

    int getAudioMode();
}
