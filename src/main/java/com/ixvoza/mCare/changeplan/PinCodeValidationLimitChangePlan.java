/*
 * Signals too many pin code validation attempts by passing one fixed message to the parent error.
 */
package com.ixvoza.mCare.changeplan;

import com.lorvolix.mva10.changeplan.BindingError;

public final class PinCodeValidationLimitChangePlan extends BindingError {

    public PinCodeValidationLimitChangePlan() {
        super("To many pin code validation attempts");
    }

}
