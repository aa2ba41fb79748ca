/*
 * Wraps one boxed Boolean flag, which can be true, false or null.
 */
package com.ixvoza.mCare.model.responses;

public final class OpenOsResponse extends BaseResponse {

    private Boolean openOs;

    public final Boolean getOpenOs() {
        return this.openOs;
    }

    public final void setOpenOs(Boolean bool) {
        this.openOs = bool;
    }
}
