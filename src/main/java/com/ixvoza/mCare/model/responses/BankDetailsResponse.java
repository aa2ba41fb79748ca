/*
 * Holds a bank name and a BIC as two plain strings, each null until set; no format check is made
 * on the BIC.
 */
package com.ixvoza.mCare.model.responses;

public class BankDetailsResponse extends BaseResponse {
    private String bank;
    private String bic;

    public String getBank() {
        return this.bank;
    }

    public String getBic() {
        return this.bic;
    }

    public void setBank(String str) {
        this.bank = str;
    }

    public void setBic(String str) {
        this.bic = str;
    }
}
