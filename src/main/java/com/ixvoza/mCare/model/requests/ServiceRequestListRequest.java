/*
 * Parameterless request for the "servicerequestlist" target answered with ServiceRequestResponse.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.ServiceRequestResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Service request list request.
 */
@ServiceCall(resultType = ServiceRequestResponse.class, target = "servicerequestlist")
public class ServiceRequestListRequest extends SessionAwareRequest<ServiceRequestResponse> {

    public ServiceRequestListRequest(BaseScreen screen) {
        super(screen);
    }
}
