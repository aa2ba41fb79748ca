/*
 * Reads typed configuration values identified by ConfigKey constants.
 */
package com.ixvoza.mCare;

public interface ConfigSource {
    boolean getBoolean(ConfigKey key);
    int getInt(ConfigKey key);
    String getString(ConfigKey key);
}
