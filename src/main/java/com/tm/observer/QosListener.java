/*
 * Receives display info together with the id of the subscription it belongs to.
 */
package com.tm.observer;

import com.tm.qos.DisplayInfoRecord;

public interface QosListener {
    void onQosChanged(DisplayInfoRecord info, int subId);
}
