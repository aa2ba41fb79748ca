/*
 * Wraps a single BenefitStatus value next to the inherited BaseResponse status, with a plain
 * getter and setter.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.types.BenefitStatus;

public final class BenefitStatusResponse extends BaseResponse {

    private BenefitStatus benefitStatus;

    public final BenefitStatus getBenefitStatus() {
        return this.benefitStatus;
    }

    public final void setBenefitStatus(BenefitStatus benefitStatus) {
        this.benefitStatus = benefitStatus;
    }
}
