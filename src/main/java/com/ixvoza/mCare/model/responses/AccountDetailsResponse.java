/*
 * Holds account details decoded from a response: account number, blocked flag, last change date
 * and NIF. The class and each accessor are final, so no subclass can change how these fields are
 * read or written.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.GenericText;

public final class AccountDetailsResponse extends BaseResponse {

    private String accountNumber;
    /**
     * Boxed Boolean, so it may be null; callers that unbox it must check for null first.
     */
    private Boolean blocked;
    private GenericText lastChangeDate;
    private String nif;

    public final String getAccountNumber() {
        return accountNumber;
    }

    public final Boolean getBlocked() {
        return blocked;
    }

    public final GenericText getLastChangeDate() {
        return lastChangeDate;
    }

    public final String getNif() {
        return nif;
    }

    public final void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public final void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public final void setLastChangeDate(GenericText lastChangeDate) {
        this.lastChangeDate = lastChangeDate;
    }

    public final void setNif(String nif) {
        this.nif = nif;
    }
}
