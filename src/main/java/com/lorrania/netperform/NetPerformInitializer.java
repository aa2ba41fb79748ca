/*
 * Singleton that reports a component version to NetPerformFacade the first time initOnce runs;
 * later calls do nothing.
 */
package com.lorrania.netperform;

import com.ixvoza.react.netperform.NetPerformFacade;

public final class NetPerformInitializer {

    public static final NetPerformInitializer INSTANCE = new NetPerformInitializer();

    /**
     * Static flag, although the private constructor leaves INSTANCE as the only instance.
     */
    private static boolean initialized = false;

    private NetPerformInitializer() {
        // do nothing
    }

    public void initOnce() {
        if (!initialized) {
            // The flag is set only after the facade call returns, so a call that throws leaves the
            // next initOnce free to retry.
            NetPerformFacade.INSTANCE.setComponentVersion("1.20.2", -1);
            initialized = true;
        }
    }
}
