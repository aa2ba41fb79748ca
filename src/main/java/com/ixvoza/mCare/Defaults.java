package com.ixvoza.mCare;

/**
 * Shared constants; a zero-length array has no elements, so one instance can be reused.
 */
public final class Defaults {
    public static final Boolean defaultFalse = Boolean.FALSE;
    public static final String[] emptyArray = new String[0];
    /** Test builds label list items with content descriptions; a release build leaves it off. */
    public static final boolean IS_TEST_ENVIROMENT = false;
}
