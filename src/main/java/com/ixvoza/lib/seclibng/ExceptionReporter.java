/*
 * Static entry point that hands any throwable to the core singleton's exception log.
 */
package com.ixvoza.lib.seclibng;

public class ExceptionReporter {

    public static void report(Throwable error) {
        SecLibCore.getInstance().logException(error);
    }

}
