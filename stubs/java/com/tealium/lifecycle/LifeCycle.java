// Stand-in for the Tealium lifecycle module (see com.tealium.library.Tealium): remembers which
// instances track lifecycle events.
package com.tealium.lifecycle;

import com.tealium.library.Tealium;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LifeCycle {
    private static final Map<String, Boolean> INSTANCES = new ConcurrentHashMap<>();

    private LifeCycle() {
    }

    public static void setupInstance(String instanceName, Tealium.Config config, boolean isAutoTracking) {
        INSTANCES.put(instanceName, isAutoTracking);
    }

    public static boolean isAutoTracking(String instanceName) {
        return Boolean.TRUE.equals(INSTANCES.get(instanceName));
    }
}
