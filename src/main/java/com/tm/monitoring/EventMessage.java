package com.tm.monitoring;

import android.os.Bundle;

/**
 * An event posted to the {@link EventEngine}: its type (whose ordinal is the handler's message
 * code and the event task's rule type) and the extras it carries.
 */
public class EventMessage {

    public enum EventMessageType {
        REDIALING_EVENT,
        TIME_EVENT;

        public int getCode() {
            return ordinal();
        }
    }

    private final EventMessageType type;
    private final Bundle data;

    public EventMessage(EventMessageType type) {
        this(type, null);
    }

    public EventMessage(EventMessageType type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public EventMessageType getType() {
        return type;
    }

    public int getTypeOrdinal() {
        return type.ordinal();
    }

    public Bundle getData() {
        return data;
    }
}
