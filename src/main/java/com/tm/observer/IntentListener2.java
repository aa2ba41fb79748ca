/*
 * Receives intents; ObserverHub registers these with its IntentObserver.
 */
package com.tm.observer;

import android.content.Intent;

public interface IntentListener2 {

    void onReceive(Intent intent);

    void onUpdate(Intent intent);
}
