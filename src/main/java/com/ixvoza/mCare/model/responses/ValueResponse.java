/*
 * Wraps one GenericText value, returned as stored and null until setValue runs.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.GenericText;

public final class ValueResponse extends BaseResponse {
    private GenericText value;

    public final GenericText getValue() {
        return this.value;
    }

    public final void setValue(GenericText genericText) {
        this.value = genericText;
    }
}
