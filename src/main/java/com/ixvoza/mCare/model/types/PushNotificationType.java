/*
 * Maps the type string carried by a push notification to a constant. Several values are short
 * codes: "bl" is BILL, "cp" is WHATS_NEW and "default" is REQUESTS.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.utils.debug.AppLogger;

public enum PushNotificationType {
    _UNKNOWN(null),
    SHAKE_IT("shakeit"),
    YORN_SHAKE_IT_MINIBAR("minibar"),
    YORN_SHAKE_IT("yornshakeit"),
    REQUESTS("default"),
    OTHERS("others"),
    WHATS_NEW("cp"),
    BILL("bl"),
    DATA_USAGE("data_usage"),
    USAGE("usage"),
    PEGA("pega");

    private String mTypeString;

    PushNotificationType(String typeString){
        this.mTypeString = typeString;
    }

    /**
     * Skips _UNKNOWN, whose string is null, then matches ignoring case. Null or an unlisted type
     * is logged and returns _UNKNOWN.
     */
    public static PushNotificationType fromString(String pushNotificationType){
        for(PushNotificationType type : PushNotificationType.values()) {
            if(type.mTypeString == null)
                continue;
            if(type.toString().equalsIgnoreCase(pushNotificationType))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown push notification type: " + pushNotificationType);
        return _UNKNOWN;
    }

    @Override
    public String toString() {
        return mTypeString;
    }
}
