/*
 * Receives a broadcast intent passed on by an observer such as BatteryIntentObserver.
 */
package com.tm.observer;

import android.content.Intent;

public interface IntentListener {
    void onBroadcast(Intent intent);
}
