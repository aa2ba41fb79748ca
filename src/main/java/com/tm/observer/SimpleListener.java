package com.tm.observer;

/**
 * A listener told that something changed, with no details.
 */
public interface SimpleListener {

    void onTrigger();
}
