/*
 * Callback with a single int; ObserverHub routes these to its NetworkTypeObserver.
 */
package com.tm.observer;

public interface ValueListener {

    void onValueChanged(int value);
}
