package com.lorlarex.mcare.pnmanager;

/**
 * The library's older name for the push SDK's logger: same levels, listener and logcat fallback.
 */
public class Logger extends com.ixvoza.mbe.sdk.Logger {
}
