/*
 * Enumerates actions for the React side, each pairing a constant with the event name string it
 * sends.
 */
package com.ixvoza.mCare.react;

public enum ReactAction {
    UPDATE_MESSAGES("updateMessages");

    private final String eventName;

    ReactAction(String eventName) {
        this.eventName = eventName;
    }

    public final String getEventName() {
        return eventName;
    }
}
