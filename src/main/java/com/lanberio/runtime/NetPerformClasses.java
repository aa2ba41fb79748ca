/*
 * Hands out the Class objects of the NetPerform service and job service through one shared
 * instance, so callers reach both classes via INSTANCE.
 */
package com.lanberio.runtime;

import com.ixvoza.netperform.runtime.NetPerformJobService;
import com.ixvoza.netperform.runtime.NetPerformService;

/**
 * Holds the service classes of the NetPerform runtime.
 */
public final class NetPerformClasses {
    /**
     * The only instance, since the constructor is private.
     */
    public static final NetPerformClasses INSTANCE = new NetPerformClasses();

    /**
     * Static and final, so every getter call returns the same Class object.
     */
    private static final Class<NetPerformService> netPerformServiceClass = NetPerformService.class;
    private static final Class<NetPerformJobService> netPerformJobServiceClass = NetPerformJobService.class;

    private NetPerformClasses() {
    }

    public final Class<NetPerformService> getServiceClass() {
        return netPerformServiceClass;
    }

    public final Class<NetPerformJobService> getJobServiceClass() {
        return netPerformJobServiceClass;
    }
}
