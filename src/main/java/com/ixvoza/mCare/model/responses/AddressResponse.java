/*
 * Carries an address or access identifier and a warning flag; applyWarning is primitive, so it
 * reads false unless set to true.
 */
package com.ixvoza.mCare.model.responses;

public class AddressResponse extends BaseResponse {

    private String addressOrAccessId;
    private boolean applyWarning;

    public String getAddressOrAccessId() {
        return addressOrAccessId;
    }

    public boolean isApplyWarning() {
        return applyWarning;
    }

    public void setAddressOrAccessId(String addressOrAccessId) {
        this.addressOrAccessId = addressOrAccessId;
    }

    public void setApplyWarning(boolean applyWarning) {
        this.applyWarning = applyWarning;
    }
}
