/*
 * Callback with a non-null service-state snapshot and an integer; registered through
 * ObserverHub.addQosListener.
 */
package com.tm.observer;

import androidx.annotation.NonNull;

import com.tm.qos.ServiceStateSnapshot;

public interface QosListener2 {

    void onQosChanged(@NonNull ServiceStateSnapshot scServiceStateSnapshot, int sc);
}
