/*
 * Holds two String-to-String maps, phonenumber and acdservices, plus public String key constants.
 * The getters and setters pass map references straight through, so the stored map is the caller's
 * own map and is null until set.
 */
package com.ixvoza.mCare.model;

import java.util.HashMap;

public class ServiceConfig {

    /**
     * These constants are plain strings declared here; nothing in this class looks them up in
     * either map.
     */
    public static final String PHONE_NUMBER = "phonenumber";

    public static final String ALARM_ACTIVE = "alarm_active";

    public static final String HL_NP = "hl_np";

    public static final String HL_NO_NP = "hl_no_np";

    public static final String NET_ISSUES = "net_issues";

    public static final String ONT_ISSUE = "ont_issue";

    public static final String CPE_ISSUE = "cpe_issue";

    public static final String TV_BOX_ISSUE = "tv_box_issue";


    private HashMap<String,String> phonenumber;
    private HashMap<String,String> acdservices;

    public HashMap<String, String> getAcdservices() {
        return acdservices;
    }

    public HashMap<String, String> getPhonenumber() {
        return phonenumber;
    }

    public void setAcdservices(HashMap<String, String> acdservices) {
        this.acdservices = acdservices;
    }

    public void setPhonenumber(HashMap<String, String> phonenumber) {
        this.phonenumber = phonenumber;
    }
}
