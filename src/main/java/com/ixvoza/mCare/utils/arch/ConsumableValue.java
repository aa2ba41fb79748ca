package com.ixvoza.mCare.utils.arch;

/**
 * Holds a value that can be consumed only once.
 * */
public class ConsumableValue<T> {
    /**
     * Never reset once set, so each instance hands its value out through consume() at most once.
     */
    private boolean consumed;
    private final T value;

    public ConsumableValue(final T value) {
        this.value = value;
    }

    /**
     * Returns value if it was not consumed previously.
     * */
    public final T consume() {
        // After the first call this returns null, so a null result alone cannot distinguish a
        // consumed value from a held null.
        if (consumed) {
            return null;
        } else {
            consumed = true;
            return value;
        }
    }

    public final boolean isConsumed() {
        return consumed;
    }

    /**
     * Reads the value without marking it consumed.
     */
    public final T getValue() {
        return value;
    }
}
