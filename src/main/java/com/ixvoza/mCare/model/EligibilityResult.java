/*
 * Carries an eligibility outcome as a yes/no flag plus a code string.
 */
package com.ixvoza.mCare.model;

/**
 * Eligibility Result
 */
public class EligibilityResult
{
    protected String  eligibilityCode;
    /**
     * Defaults to false until setEligible runs, whatever the code holds.
     */
    protected boolean eligible;

    public String getEligibilityCode()
    {
        return eligibilityCode;
    }

    public boolean isEligible()
    {
        return eligible;
    }

    public void setEligibilityCode(String eligibilityCode)
    {
        this.eligibilityCode = eligibilityCode;
    }

    public void setEligible(boolean eligible)
    {
        this.eligible = eligible;
    }
}
