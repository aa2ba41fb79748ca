/*
 * Holds the texts for a billing display, a current billing label and value and a last billing
 * text, plus an applyWarning flag.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.GenericText;

public class BillingResponse extends BaseResponse {
    /**
     * Primitive boolean defaulting to false, so it reads true only after setApplyWarning(true) is
     * called.
     */
    private boolean applyWarning;
    private GenericText currentBillingText;
    /**
     * Separate from currentBillingText so the figure and its caption can be replaced
     * independently.
     */
    private GenericText currentBillingValue;
    private GenericText lastBillingText;

    public GenericText getCurrentBillingText() {
        return this.currentBillingText;
    }

    public GenericText getCurrentBillingValue() {
        return this.currentBillingValue;
    }

    public GenericText getLastBillingText() {
        return this.lastBillingText;
    }

    public boolean isApplyWarning() {
        return this.applyWarning;
    }

    public void setApplyWarning(boolean z) {
        this.applyWarning = z;
    }

    public void setCurrentBillingText(GenericText genericText) {
        this.currentBillingText = genericText;
    }

    public void setCurrentBillingValue(GenericText genericText) {
        this.currentBillingValue = genericText;
    }

    public void setLastBillingText(GenericText genericText) {
        this.lastBillingText = genericText;
    }
}
