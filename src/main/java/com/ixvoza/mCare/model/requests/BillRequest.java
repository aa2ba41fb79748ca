/*
 * Request for the "billing/bill" target on the MVA service type, carrying one id that is given at
 * construction and read back through getid.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.BillResponse;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Bill Request.
 */
@ServiceCall(resultType = BillResponse.class, target = "billing/bill", serviceContentType = ServiceType.MVA)
public class BillRequest extends SessionAwareRequest<BillResponse> {

    /**
     * There is no setter here, so the id keeps its constructor value.
     */
    protected String id;

    public BillRequest(BaseScreen screen, String id) {
        super(screen);
        this.id = id;
    }

    public String getid() {
        return id;
    }
}
