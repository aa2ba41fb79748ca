/*
 * Converts bundle names NET, TV and VOICE between strings and constants; other text maps to
 * _UNKNOWN, whose string form is null.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.utils.debug.AppLogger;

public enum BundleType {
    _UNKNOWN(null),
    NET("NET"),
    TV("TV"),
    VOICE("VOICE");

    private String mBundleString;

    BundleType(String bundleString){
        this.mBundleString = bundleString;
    }

    /**
     * Skips _UNKNOWN so its null string is never dereferenced, then compares ignoring case. "tv"
     * gives TV; anything else is logged and becomes _UNKNOWN.
     */
    public static BundleType fromString(String bundleString){
        for(BundleType type : BundleType.values()) {
            if(type.mBundleString == null)
                continue;
            if(type.toString().equalsIgnoreCase(bundleString))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown bundle name: " + bundleString);
        return _UNKNOWN;
    }

    @Override
    public String toString() {
        return mBundleString;
    }
}
