package com.ixvoza.mCare.model.types;

/**
 * A bare enum with no mapped strings or lookup method. Its ordinal order runs from START to
 * UNKNOWN.
 */
public enum AddressChangeStep {
    START,
    REQUEST_STREETS,
    REQUEST_DOORS,
    REQUEST_FRACTIONS,
    REQUEST_BUILDINGS,
    CHANGE_ADDRESS,
    UNKNOWN,
}
