package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.ServiceRequest;

import java.util.List;

/**
 * Response wrapping a list of ServiceRequest items. The field is package-private, so code in the
 * same package can assign it directly, bypassing the setter.
 */
public class ServiceRequestResponse extends BaseResponse {

    List<ServiceRequest> serviceRequest;

    /**
     * Getter for the field <code>serviceRequest</code>.
     *
     * @return the <code>serviceRequest</code>
     */
    public List<ServiceRequest> getServiceRequest() {
        return serviceRequest;
    }

    /**
     * Setter for the field <code>serviceRequest</code>.
     *
     * @param serviceRequest the <code>serviceRequest</code> to set
     */
    public void setServiceRequest(List<ServiceRequest> serviceRequest) {
        this.serviceRequest = serviceRequest;
    }


}
