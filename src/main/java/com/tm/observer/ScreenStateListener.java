package com.tm.observer;

/**
 * Defines a class for listeners which will be called by the {@link ScreenObserver}.
 */
public interface ScreenStateListener {

    /**
     * displayState is read once per broadcast and shared by all listeners.
     */
    void onScreenOn(ScreenObserver.DisplayState displayState);

    void onScreenOff(ScreenObserver.DisplayState displayState);

}
