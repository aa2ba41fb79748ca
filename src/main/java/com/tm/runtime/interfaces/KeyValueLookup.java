package com.tm.runtime.interfaces;

/**
 * Abstraction over string parameter lookups used by runtime components.
 */
public interface KeyValueLookup {
    /**
     * Returns an int for key. The fallback value and the unit string are both passed to the
     * implementation.
     */
    int lookupInt(String key, int fallback, String unit);
}
