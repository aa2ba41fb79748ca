/*
 * Wraps one ServiceIssues object and forwards each query, alarms and the issue flags, to it, so
 * callers need not unwrap it first.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.AlarmConfig;
import com.ixvoza.mCare.model.ServiceIssues;

import java.util.List;

public class IssuesResponse extends BaseResponse {
    private ServiceIssues issues;

    /**
     * Every forwarding method reads through issues, so setIssues must have stored a non-null
     * ServiceIssues before any of them is called.
     */
    public List<AlarmConfig> getAlarms() {
        return this.issues.getAlarms();
    }

    public ServiceIssues getIssues() {
        return this.issues;
    }

    public boolean isCommonIssue() {
        return this.issues.isCommonIssue();
    }

    public boolean isCpeIssue() {
        return this.issues.isCpeIssue();
    }

    public boolean isHotlined() {
        return this.issues.isHotlined();
    }

    public boolean isHotlinedNoPayment() {
        return this.issues.isHotlinedNoPayment();
    }

    public boolean isOntIssue() {
        return this.issues.isOntIssue();
    }

    public boolean isOpenServiceRequest() {
        return this.issues.isOpenServiceRequest();
    }

    public void setIssues(ServiceIssues serviceIssues) {
        this.issues = serviceIssues;
    }
}
