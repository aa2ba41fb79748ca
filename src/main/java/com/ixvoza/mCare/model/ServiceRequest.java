package com.ixvoza.mCare.model;

/**
 * One service request (malfunction report) of a fixed service, as ServiceRequestResponse lists
 * them: its reference, when it was opened (seconds since the epoch) and its status text.
 */
public class ServiceRequest {

    private String reference;
    private long timestamp;
    private String status;

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
