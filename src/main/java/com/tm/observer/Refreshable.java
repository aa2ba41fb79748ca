/*
 * Implemented by objects that rebuild their state on demand, such as PerSimObserver.
 */
package com.tm.observer;

public interface Refreshable {
    void refresh();
}
