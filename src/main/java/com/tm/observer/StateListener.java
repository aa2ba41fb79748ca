/*
 * Enabled/disabled callback pair. onDisabled defaults to a no-op, so implementers need to supply
 * only onEnabled.
 */
package com.tm.observer;

public interface StateListener {
    void onEnabled();

    default void onDisabled() {
        StateListenerDefaults.noOp(this);
    }

    final class StateListenerDefaults {
        public static void noOp(StateListener stateListener) {
        }
    }
}
