/*
 * Two argument-less callbacks; ObserverHub registers them with its ForegroundObserver.
 */
package com.tm.observer;

public interface ObserverCallback {

    void onEnabled();

    void onDisabled();
}
