/*
 * Carries the data of an IVR contact to the "registerivrcontact" call, answered with a
 * BaseResponse. Every field is an optional string set through its own setter. No field is
 * validated or transformed, so each value is sent as the caller set it, and any field left unset
 * stays null.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(target = "registerivrcontact", resultType = BaseResponse.class)
public class RegisterIvrContactRequest extends SessionAwareRequest<BaseResponse> {

    /**
     * All eight fields start as null and are filled only by the setters below.
     */
    private String alarmCode;
    private String acdService;
    private String bundle;
    private String technology;
    private String issue;
    private String flow;
    private String steps;
    private String originContact;

    /**
     * Only the screen is taken here; the contact data must be set before the request is called.
     */
    public RegisterIvrContactRequest(BaseScreen screen) {
        super(screen);
    }

    public String getAcdService() {
        return acdService;
    }

    public String getAlarmCode() {
        return alarmCode;
    }

    public String getBundle() {
        return bundle;
    }

    public String getFlow() {
        return flow;
    }

    public String getIssue() {
        return issue;
    }

    public String getOriginContact() {
        return originContact;
    }

    public String getSteps() {
        return steps;
    }

    public String getTechnology() {
        return technology;
    }

    public void setAcdService(String acdService) {
        this.acdService = acdService;
    }

    public void setAlarmCode(String alarmCode) {
        this.alarmCode = alarmCode;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public void setOriginContact(String originContact) {
        this.originContact = originContact;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }
}
