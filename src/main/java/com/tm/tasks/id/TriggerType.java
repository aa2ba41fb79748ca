/*
 * Enumerates trigger kinds, each tied to a fixed integer code, with -1 for unknown.
 */
package com.tm.tasks.id;

public enum TriggerType {
    LANDING_ZONE(0),
    PUSH(1),
    UNKNOWN(-1);
    private final int code;

    TriggerType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
