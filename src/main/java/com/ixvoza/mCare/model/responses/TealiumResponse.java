package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.TealiumFields;

/**
 * Abstract base for responses that also carry tealiumFields. It declares no abstract methods, so
 * all it adds is this field.
 */
public abstract class TealiumResponse extends BaseResponse {

    private TealiumFields tealiumFields;

    /**
     * Getter for the field <code>tealiumFields</code>.
     *
     * @return the <code>tealiumFields</code>
     */
    public TealiumFields getTealiumFields() {
        return tealiumFields;
    }

    /**
     * Setter for the field <code>tealiumFields</code>.
     *
     * @param tealiumFields the <code>tealiumFields</code> to set
     */
    public void setTealiumFields(TealiumFields tealiumFields) {
        this.tealiumFields = tealiumFields;
    }
}
