package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.EligibilityResult;

/**
 * Holds an eligibility result plus its key. The key is a plain string with no checks here, and
 * either field may be null.
 */
public class FtthEligibilityResponse extends BaseResponse {
    protected EligibilityResult ftthEligibility;
    protected String key;

    /**
     * Getter for the field <code>ftthEligibility</code>.
     *
     * @return the <code>ftthEligibility</code>
     */
    public EligibilityResult getFtthEligibility() {
        return ftthEligibility;
    }

    /**
     * Getter for the field <code>key</code>.
     *
     * @return the <code>key</code>
     */
    public String getKey() {
        return key;
    }

    /**
     * <p>Getter for the field <code>ftthEligibilityEligible</code>.</p>
     *
     * @return a <code>boolean</code> object.
     */
    public boolean isFtthEligibilityEligible() {
        // A missing ftthEligibility counts as not eligible instead of throwing a
        // NullPointerException.
        return ftthEligibility != null && ftthEligibility.isEligible();
    }

    /**
     * Setter for the field <code>ftthEligibility</code>.
     *
     * @param ftthEligibility the <code>ftthEligibility</code> to set
     */
    public void setFtthEligibility(EligibilityResult ftthEligibility) {
        this.ftthEligibility = ftthEligibility;
    }

    /**
     * Setter for the field <code>key</code>.
     *
     * @param key the <code>key</code> to set
     */
    public void setKey(String key) {
        this.key = key;
    }
}
