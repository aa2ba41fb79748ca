/*
 * Implemented by the listeners that DataSaverObserver resets on restriction changes.
 */
package com.tm.observer;

public interface Resettable {
    void reset();
}
