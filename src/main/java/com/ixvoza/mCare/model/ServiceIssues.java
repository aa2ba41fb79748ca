/*
 * Issue flags reported for a service (common, CPE, ONT, hotlined, hotlined without payment, open
 * service request) together with alarm codes and a list of AlarmConfig. The Jackson annotations on
 * three of the setters map JSON keys that do not follow the property names.
 */
package com.ixvoza.mCare.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ServiceIssues {

    /**
     * Kept as a single string next to the alarms list; nothing in this class splits or parses it.
     */
    private String alarmCodes;
    private List<AlarmConfig> alarms;
    private boolean commonIssue;
    private boolean cpeIssue;
    private boolean hotlined;
    private boolean hotlinedNoPayment;
    private boolean ontIssue;
    private boolean openServiceRequest;

    public String getAlarmCodes() {
        return alarmCodes;
    }

    public List<AlarmConfig> getAlarms() {
        return alarms;
    }

    public boolean isCommonIssue() {
        return commonIssue;
    }

    public boolean isCpeIssue() {
        return cpeIssue;
    }

    public boolean isHotlined() {
        return hotlined;
    }

    public boolean isHotlinedNoPayment() {
        return hotlinedNoPayment;
    }

    public boolean isOntIssue() {
        return ontIssue;
    }

    public boolean isOpenServiceRequest() {
        return openServiceRequest;
    }

    public void setAlarmCodes(String alarmCodes) {
        this.alarmCodes = alarmCodes;
    }

    public void setAlarms(List<AlarmConfig> alarms) {
        this.alarms = alarms;
    }

    public void setCommonIssue(boolean commonIssue) {
        this.commonIssue = commonIssue;
    }

    /**
     * Jackson fills this flag from the key "CPEIssue"; without the annotation it would look for
     * the name derived from the setter, "cpeIssue".
     */
    @JsonProperty("CPEIssue")
    public void setCpeIssue(boolean cpeIssue) {
        this.cpeIssue = cpeIssue;
    }

    public void setHotlined(boolean hotlined) {
        this.hotlined = hotlined;
    }

    /**
     * The key "hotlined_noPayment" uses an underscore, so it has to be mapped here explicitly.
     */
    @JsonProperty("hotlined_noPayment")
    public void setHotlinedNoPayment(boolean hotlinedNoPayment) {
        this.hotlinedNoPayment = hotlinedNoPayment;
    }

    /**
     * Mapped from the key "ONTIssue" rather than the derived name "ontIssue".
     */
    @JsonProperty("ONTIssue")
    public void setOntIssue(boolean ontIssue) {
        this.ontIssue = ontIssue;
    }

    public void setOpenServiceRequest(boolean openServiceRequest) {
        this.openServiceRequest = openServiceRequest;
    }

}
