/*
 * Carries an eligibility ContextOperationResult together with a key and a level string, next to
 * the inherited BaseResponse status.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.ContextOperationResult;

public final class EligibilityResponse extends BaseResponse {

    /**
     * Stays null until set. Nothing here links it to key or level, so each of the three must be
     * read on its own.
     */
    private ContextOperationResult eligibilityOperationResult;
    private String key;
    private String level;

    public final ContextOperationResult getEligibilityOperationResult() {
        return this.eligibilityOperationResult;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getLevel() {
        return this.level;
    }

    public final void setEligibilityOperationResult(ContextOperationResult contextOperationResult) {
        this.eligibilityOperationResult = contextOperationResult;
    }

    public final void setKey(String str) {
        this.key = str;
    }

    public final void setLevel(String str) {
        this.level = str;
    }
}
