/*
 * Maps service technology strings to constants and classifies them as fixed services or as FTTH
 * services.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.utils.debug.AppLogger;

public enum ServiceType {
    _UNKNOWN(null),
    FTTH("ftth"),
    FIBRA("fibra"),
    ADSL("adsl"),
    MOBILE("mobile"),
    MOBILE_BROADBAND("mobilebroadband"),
    FEMTOCELL("femtocell");

    private String mServiceString;

    ServiceType(String serviceString){
        this.mServiceString = serviceString;
    }

    /**
     * Compares the stored string ignoring case, so "Fibra" gives FIBRA. Null or unlisted text is
     * logged and returns _UNKNOWN.
     */
    public static ServiceType fromString(String serviceString) {
        for(ServiceType service : ServiceType.values()) {
            if(service.mServiceString == null)
                continue;
            if(service.mServiceString.equalsIgnoreCase(serviceString))
                return service;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown service name: " + serviceString);
        return _UNKNOWN;
    }

    /**
     * True for FTTH, FIBRA, ADSL and FEMTOCELL; MOBILE, MOBILE_BROADBAND and _UNKNOWN give false.
     */
    public boolean isFixedService() {
        return this == ServiceType.FTTH || this == ServiceType.FIBRA || this == ServiceType.ADSL || this == ServiceType.FEMTOCELL;
    }

    /**
     * True only for FTTH and FIBRA, both of which also count as fixed services.
     */
    public boolean isFtthService() {
        return this == ServiceType.FTTH || this == ServiceType.FIBRA;
    }

    @Override
    public String toString() {
        return mServiceString;
    }

}
