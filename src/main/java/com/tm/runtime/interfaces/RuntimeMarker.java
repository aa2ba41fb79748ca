package com.tm.runtime.interfaces;

/**
 * Marker interface without members.
 */
public interface RuntimeMarker {
}
