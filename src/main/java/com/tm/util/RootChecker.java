/*
 * Detects root access by running su on a background scheduler and stores the result in app
 * preferences.
 */
package com.tm.util;

import com.tm.prefs.local.AppPrefs;
import com.tm.scheduling.Schedulers;

import java.io.IOException;

public class RootChecker {
    private static boolean isRooted() {
        boolean isRooted = false;
        Process result = null;
        try {
            // An exit code of 0 counts as rooted. If su cannot be started or the wait is
            // interrupted, the device counts as not rooted.
            result = Runtime.getRuntime().exec(new String[]{"su", "-v"} );
            int waitFor = result.waitFor();
            if (waitFor == 0) isRooted = true;
        } catch (IOException | InterruptedException ignored) {
        } finally {
            if (result != null) result.destroy();
        }

        return isRooted;
    }

    private static void reportRootStatus() {
        AppPrefs.setDeviceRootState(isRooted());
    }

    public static void checkRootAsync() {
        // Runs off the caller's thread because waitFor blocks until su exits.
        Schedulers.getComputationScheduler2().execute(() -> reportRootStatus());
    }
}
