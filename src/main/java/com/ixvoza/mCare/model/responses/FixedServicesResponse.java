/*
 * Holds one list of ServiceDetails for fixed services.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.ServiceDetails;

import java.util.List;

public class FixedServicesResponse extends BaseResponse {
    private List<ServiceDetails> fixedServiceList;

    /**
     * Accessor names keep a lower-case f after get and set; callers use that exact spelling.
     */
    public List<ServiceDetails> getfixedServiceList() {
        return this.fixedServiceList;
    }

    public void setfixedServiceList(List<ServiceDetails> fixedServiceServiceDetails) {
        this.fixedServiceList = fixedServiceServiceDetails;
    }
}
