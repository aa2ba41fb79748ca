/*
 * Request for the "servicerequest/create" target on the MVA service type, declared with JSON
 * request content and answered with BaseResponse. It holds an access id, an access type and a
 * customer contact, all null until set. Only the access type is rewritten as it is stored.
 */
package com.ixvoza.mCare.model.requests;

import androidx.annotation.Nullable;

import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.network.ContentType;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

/**
 * Service request create request.
 */
@OverrideUrlServiceCall(serviceContentType = ServiceType.MVA, target = "servicerequest/create", resultType = BaseResponse.class, requestContentType = ContentType.JSON)
public class ServiceRequestCreateRequest extends SessionAwareRequest<BaseResponse> {
    private String accessId;
    private String accessType;
    private String customerContact;

    /**
     * The screen is marked Nullable, so this request may be built without one.
     */
    public ServiceRequestCreateRequest(@Nullable BaseScreen screen) {
        super(screen);
    }

    public String getAccessId() {
        return accessId;
    }

    public String getAccessType() {
        return accessType;
    }

    public String getCustomerContact() {
        return customerContact;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public void setAccessType(String accessType) {
        // The match ignores case, so "fibra", "Fibra" or "FIBRA" are all stored as "ftth". A null
        // argument fails this check and is stored as null; any other value is kept as given.
        if ("fibra".equalsIgnoreCase(accessType)) {
            AppLogger.logDebug(LogCategory.NET, "Access type is " + accessType + ". Fallback to ftth");
            this.accessType = "ftth";
        } else {
            this.accessType = accessType;
        }
    }

    public void setCustomerContact(String customerContact) {
        this.customerContact = customerContact;
    }
}
