package com.tm.runtime.interfaces;

/**
 * Abstraction over string parameter lookups used by runtime components.
 */
public interface KeyValueLookup {
    /**
     * Returns the app-op mode of op for the uid and package.
     */
    int checkOpNoThrow(String op, int uid, String packageName);
}
