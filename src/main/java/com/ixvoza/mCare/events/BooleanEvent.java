/*
 * Immutable event carrying a single boolean value, read back through isEnabled.
 */
package com.ixvoza.mCare.events;

public final class BooleanEvent {
    private final boolean enabled;

    public BooleanEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
