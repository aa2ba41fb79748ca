/*
 * Signals a blocked pin code resend by passing one fixed message to the parent error.
 */
package com.ixvoza.mCare.changeplan;

import com.lorvolix.mva10.changeplan.BindingError;

public final class PinCodeResendBlockedChangePlan extends BindingError {

    public PinCodeResendBlockedChangePlan() {
        super("Pin code resend blocked");
    }

}
