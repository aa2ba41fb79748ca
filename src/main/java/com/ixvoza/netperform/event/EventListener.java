/*
 * Single-method callback that is handed an EventData object.
 */
package com.ixvoza.netperform.event;

public interface EventListener {
    void onEvent(EventData eventData);
}
