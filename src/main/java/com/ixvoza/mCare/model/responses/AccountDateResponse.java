/*
 * Carries two GenericText values, one for an account and one for a date, on top of BaseResponse;
 * each stays null until its setter is called.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.GenericText;

public final class AccountDateResponse extends BaseResponse {
    private GenericText accountText;
    private GenericText dateText;

    public final GenericText getAccountText() {
        return this.accountText;
    }

    public final GenericText getDateText() {
        return this.dateText;
    }

    public final void setAccountText(GenericText genericText) {
        this.accountText = genericText;
    }

    public final void setDateText(GenericText genericText) {
        this.dateText = genericText;
    }
}
