/*
 * Holds the shakes value as a single GenericText, read and written through plain accessors.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.GenericText;

public class ShakesResponse extends BaseResponse {

    private GenericText shakes;

    public GenericText getShakes() {
        return shakes;
    }

    public void setShakes(GenericText shakes) {
        this.shakes = shakes;
    }
}
