package com.ixvoza.mCare;

/**
 * The build's constants, which Android's build would generate: a debug build without a product flavor.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";

    private BuildConfig() {
    }
}
