package com.ixvoza.netperform;

/**
 * The SDK state that MonitorManager.initNetPerform hands to its listener once the first
 * transmission starts: whether the lifecycle is active.
 */
public final class NetPerformStatus {

    public interface InitListener {
        void onInit(boolean active);
    }

    private NetPerformStatus() {
    }

    public static boolean getStatus() {
        return NetPerformContext.isActive();
    }
}
