/*
 * Callback with no arguments for a single kind of event.
 */
package com.tm.observer;

public interface EventCallback {
    void onEvent();
}
