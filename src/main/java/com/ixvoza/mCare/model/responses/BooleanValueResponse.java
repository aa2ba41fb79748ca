/*
 * Wraps one boxed Boolean, so getValue can return null as well as true or false.
 */
package com.ixvoza.mCare.model.responses;

public final class BooleanValueResponse extends BaseResponse {
    private Boolean value;

    public final Boolean getValue() {
        return this.value;
    }

    public final void setValue(Boolean bool) {
        this.value = bool;
    }
}
