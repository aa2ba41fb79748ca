/*
 * Converts box type strings ("DVR", "NODVR") to constants and back, with _UNKNOWN for anything
 * else.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.utils.debug.AppLogger;

public enum BoxType {
    _UNKNOWN(null),
    DVR("DVR"),
    NODVR("NODVR");

    private String mBoxString;

    BoxType(String boxString){
        this.mBoxString = boxString;
    }

    /**
     * Case-insensitive lookup without a Jackson annotation, so callers invoke it directly. "dvr"
     * gives DVR, while null or "DVR2" logs a warning and returns _UNKNOWN.
     */
    public static BoxType fromString(String box){
        for(BoxType type : BoxType.values()) {
            if(type.mBoxString == null)
                continue;
            if(type.toString().equalsIgnoreCase(box))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown box type: " + box);
        return _UNKNOWN;
    }

    @Override
    public String toString() {
        return mBoxString;
    }
}
