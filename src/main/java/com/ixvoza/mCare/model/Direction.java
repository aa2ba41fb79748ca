/*
 * Enum with exactly two values, INBOUND and OUTBOUND.
 */
package com.ixvoza.mCare.model;

public enum Direction {
    INBOUND,
    OUTBOUND
}
