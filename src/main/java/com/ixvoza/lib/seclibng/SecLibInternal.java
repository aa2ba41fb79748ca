package com.ixvoza.lib.seclibng;

import com.ixvoza.lib.seclibng.comms.CommsGuard;

/**
 * Who the reports come from: the app's identifier (the trace source) and the user id stored in the
 * library's preferences.
 */
public class SecLibInternal {
    private static final SecLibInternal instance = new SecLibInternal();

    public static SecLibInternal getInstance() {
        return instance;
    }

    public String getTraceSource() {
        return SecLibCore.getInstance().getIdentifier();
    }

    public String getUserId() {
        SecLibCore core = SecLibCore.getInstance();
        return core.getContext() != null ? CommsGuard.getString(core.getContext(), "userid", "NA") : "NA";
    }
}
