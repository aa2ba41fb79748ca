/*
 * Holds support contact strings for three device kinds (box, router and phone), all null until
 * populate copies them from a Devices object. For each ServiceConfig present, populate takes the
 * ivr entry of its phone number map and a fixed set of keys from its acd services map. The getters
 * return those fields unchanged. populate can run repeatedly, and it overwrites fields only as the
 * rules on its steps describe, so values from an earlier call may remain.
 */
package com.ixvoza.mCare.utils;

import android.text.TextUtils;

import com.ixvoza.mCare.model.Devices;
import com.ixvoza.mCare.model.ServiceConfig;

import java.util.HashMap;

public class SupportContacts {

    /**
     * The box, router and phone field groups are filled by matching blocks of populate;
     * routerIvrNumber, declared below, belongs to the router group.
     */
    private String boxIvrNumber;
    private String boxHlNp;
    private String boxHlNoNp;
    private String boxTvBoxIssue;

    private String routerHlNoNp;

    private String routerHlNp;
    private String routerCpeIssue;
    private String routerOntIssue;
    private String routerNetIssues;
    private String routerAlarmActive;

    private String phoneIvrNumber;
    private String phoneHlNoNp;
    private String phoneHlNp;
    private String phonePots;
    private String phoneVoip;
    private String routerIvrNumber;



    /**
     * Getters return whatever populate last stored, or null for a key never supplied.
     */
    public String getRouterAlarmActive() {
        return routerAlarmActive;
    }

    public String getBoxHlNoNp() {
        return boxHlNoNp;
    }

    public String getBoxHlNp() {
        return boxHlNp;
    }

    public String getBoxTvBoxIssue() {
        return boxTvBoxIssue;
    }

    public String getRouterCpeIssue() {
        return routerCpeIssue;
    }

    public String getRouterNetIssues() {
        return routerNetIssues;
    }

    public String getRouterOntIssue() {
        return routerOntIssue;
    }

    public String getPhoneHlNoNp() {
        return phoneHlNoNp;
    }

    public String getPhoneHlNp() {
        return phoneHlNp;
    }

    public String getPhonePots() {
        return phonePots;
    }

    public String getPhoneVoip() {
        return phoneVoip;
    }

    public String getRouterHlNoNp() {
        return routerHlNoNp;
    }

    public String getRouterHlNp() {
        return routerHlNp;
    }

    public String getBoxIvrNumber() {
        return boxIvrNumber;
    }

    public String getPhoneIvrNumber() {
        return phoneIvrNumber;
    }


    public String getRouterIvrNumber() {
        return routerIvrNumber;
    }


    /**
     * A null devices argument, or a missing box, router or phone, leaves the related fields as
     * they were.
     */
    public void populate(Devices devices) {
        if (devices != null) {
            ServiceConfig box = devices.getBox();
            if (box != null) {

                HashMap<String, String> phoneNumbers = box.getPhonenumber();
                if (!MapUtils.isEmpty(phoneNumbers)) {
                    // Assigned as soon as the map is non-empty, even when it has no ivr key, so a
                    // later populate can reset the number to null. The acd values below are kept
                    // unless a non-empty string replaces them.
                    boxIvrNumber = phoneNumbers.get("ivr");
                }

                HashMap<String, String> acdServices = box.getAcdservices();
                if (!MapUtils.isEmpty(acdServices)) {

                    // hl_np and hl_no_np are read for all three device kinds, each into its own
                    // field.
                    String deviceAcdHLNp = acdServices.get("hl_np");
                    if (!TextUtils.isEmpty(deviceAcdHLNp)) {
                        boxHlNp = deviceAcdHLNp;
                    }

                    String deviceAcdHLNoNp = acdServices.get("hl_no_np");
                    if (!TextUtils.isEmpty(deviceAcdHLNoNp)) {
                        boxHlNoNp = deviceAcdHLNoNp;
                    }

                    // Only the box reads tv_box_issue.
                    String deviceAcdHLTvBoxIssue = acdServices.get("tv_box_issue");
                    if (!TextUtils.isEmpty(deviceAcdHLTvBoxIssue)) {
                        boxTvBoxIssue = deviceAcdHLTvBoxIssue;
                    }
                }
            }

            ServiceConfig router = devices.getRouter();
            if (router != null) {

                HashMap<String, String> phoneNumbers = router.getPhonenumber();
                if (!MapUtils.isEmpty(phoneNumbers)) {
                    // Same rule as for the box: assigned whenever the map is non-empty.
                    routerIvrNumber = phoneNumbers.get("ivr");
                }

                HashMap<String, String> acdServices = router.getAcdservices();
                if (!MapUtils.isEmpty(acdServices)) {

                    String deviceAcdHLNp = acdServices.get("hl_np");
                    if (!TextUtils.isEmpty(deviceAcdHLNp)) {
                        routerHlNp = deviceAcdHLNp;
                    }

                    String deviceAcdHLNoNp = acdServices.get("hl_no_np");
                    if (!TextUtils.isEmpty(deviceAcdHLNoNp)) {
                        routerHlNoNp = deviceAcdHLNoNp;
                    }

                    // The router also reads net_issues, alarm_active, ont_issue and cpe_issue; an
                    // empty string, like a missing key, leaves the previous value.
                    String deviceAcdHLNetIssues = acdServices.get("net_issues");
                    if (!TextUtils.isEmpty(deviceAcdHLNetIssues)) {
                        routerNetIssues = deviceAcdHLNetIssues;
                    }

                    String deviceAcdHLAlarmActive = acdServices.get("alarm_active");
                    if (!TextUtils.isEmpty(deviceAcdHLAlarmActive)) {
                        routerAlarmActive = deviceAcdHLAlarmActive;
                    }

                    String deviceAcdHLOntIssue = acdServices.get("ont_issue");
                    if (!TextUtils.isEmpty(deviceAcdHLOntIssue)) {
                        routerOntIssue = deviceAcdHLOntIssue;
                    }

                    String deviceAcdHLCpeIssue = acdServices.get("cpe_issue");
                    if (!TextUtils.isEmpty(deviceAcdHLCpeIssue)) {
                        routerCpeIssue = deviceAcdHLCpeIssue;
                    }
                }
            }

            // The phone block follows the box and router blocks, with its own key set below.
            ServiceConfig phone = devices.getPhone();
            if (phone != null) {

                HashMap<String, String> phoneNumbers = phone.getPhonenumber();
                if (!MapUtils.isEmpty(phoneNumbers)) {
                    phoneIvrNumber = phoneNumbers.get("ivr");
                }

                HashMap<String, String> acdServices = phone.getAcdservices();
                if (!MapUtils.isEmpty(acdServices)) {

                    String deviceAcdHLNp = acdServices.get("hl_np");
                    if (!TextUtils.isEmpty(deviceAcdHLNp)) {
                        phoneHlNp = deviceAcdHLNp;
                    }

                    String deviceAcdHLNoNp = acdServices.get("hl_no_np");
                    if (!TextUtils.isEmpty(deviceAcdHLNoNp)) {
                        phoneHlNoNp = deviceAcdHLNoNp;
                    }

                    // phone_voip and phone_pots are read only for the phone.
                    String deviceAcdHLVoip = acdServices.get("phone_voip");
                    if (!TextUtils.isEmpty(deviceAcdHLVoip)) {
                        phoneVoip = deviceAcdHLVoip;
                    }

                    String deviceAcdHLPots = acdServices.get("phone_pots");
                    if (!TextUtils.isEmpty(deviceAcdHLPots)) {
                        phonePots = deviceAcdHLPots;
                    }
                }
            }

        }

    }
}
