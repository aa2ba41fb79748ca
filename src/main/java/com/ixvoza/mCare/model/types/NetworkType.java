/*
 * Maps the network type strings HOME, ROAMING and UNKNOWN to constants and back.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.utils.debug.AppLogger;

public enum NetworkType {
    _UNKNOWN("UNKNOWN"),
    HOME("HOME"),
    ROAMING("ROAMING");

    private String mNetworkTypeString;

    NetworkType(String networkTypeString){
        this.mNetworkTypeString = networkTypeString;
    }

    /**
     * Here _UNKNOWN carries the non-null string "UNKNOWN", so the input "unknown" returns it
     * without a warning. Null or other text logs a warning first, and toString gives "UNKNOWN"
     * rather than null.
     */
    public static NetworkType fromString(String networkTypeString) {
        for(NetworkType type : NetworkType.values()) {
            if(type.mNetworkTypeString == null)
                continue;
            if(type.mNetworkTypeString.equalsIgnoreCase(networkTypeString))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown network type: " + networkTypeString);
        return _UNKNOWN;
    }

    @Override
    public String toString() {
        return mNetworkTypeString;
    }
}
