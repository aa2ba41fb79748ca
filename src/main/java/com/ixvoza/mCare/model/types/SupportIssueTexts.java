/*
 * Holds three string-to-string maps, one each for box, phone and router, which are set and read
 * through plain accessors. It also declares fixed string constants such as "wifiissue".
 */
package com.ixvoza.mCare.model.types;

import java.util.HashMap;

public class SupportIssueTexts {

    /**
     * Each map starts as null and stays null until its setter is called.
     */
    private HashMap<String ,String> box;
    private HashMap<String, String> phone;
    private HashMap<String, String> router;

    public static final String BOX_ISSUE_1 = "box_issue_1";
    public static final String BOX_ISSUE_2 = "box_issue_2";

    public static final String PHONE_NOT_VOIP = "phone_not_voip";

    public static final String CPE_ISSUE_1 = "cpe_issue_1";
    public static final String CPE_ISSUE_2 = "cpe_issue_2";
    public static final String WIFIISSUE = "wifiissue";

    public static final String AUTO_REBOOT = "auto_reboot";
    public static final String ONT_ISSUE = "ont_issue";
    public static final String HOMEPAGE = "homepage";

    public HashMap<String, String> getBox() {
        return box;
    }

    public HashMap<String, String> getPhone() {
        return phone;
    }

    public HashMap<String, String> getRouter() {
        return router;
    }

    /**
     * The setters keep the caller's map reference, and the getters return that same map, so later
     * changes made by either side are shared.
     */
    public void setBox(HashMap<String, String> box) {
        this.box = box;
    }

    public void setPhone(HashMap<String, String> phone) {
        this.phone = phone;
    }

    public void setRouter(HashMap<String, String> router) {
        this.router = router;
    }
}
