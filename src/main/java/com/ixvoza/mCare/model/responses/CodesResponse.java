/*
 * Holds the codes value as a single GenericText, read and written through plain accessors.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.GenericText;

public class CodesResponse extends BaseResponse {

    private GenericText codes;

    public GenericText getCodes() {
        return codes;
    }

    public void setCodes(GenericText codes) {
        this.codes = codes;
    }
}
