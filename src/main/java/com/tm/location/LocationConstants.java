package com.tm.location;

/**
 * Has no members; declared final so it cannot be subclassed.
 */
public final class LocationConstants {
}
