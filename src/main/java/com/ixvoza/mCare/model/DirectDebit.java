/*
 * Holds one direct debit setup: bank, bic, iban with its IbanType, an expiry, a maximum value and
 * two access and activation flags. The class implements Serializable, so any field added later
 * must also be serializable for the object to serialize.
 */
package com.ixvoza.mCare.model;

import com.ixvoza.mCare.model.types.IbanType;

import java.io.Serializable;

public class DirectDebit  implements Serializable {

    /**
     * Primitive flags read as false when they were never set.
     */
    private boolean accessToDDebitOptions;
    private boolean activateDDebit;
    private String bank;
    private String bic;
    /**
     * The boxed Long and Integer can hold null, so an unset expiry or limit can be told apart from
     * 0. Unboxing a null into a long or int throws NullPointerException.
     */
    private Long expiryDate;
    private String iban;
    private Integer maxValue;
    private IbanType type;

    public String getBank() {
        return bank;
    }

    public String getBic() {
        return bic;
    }

    public Long getExpiryDate() {
        return expiryDate;
    }

    public String getIban() {
        return iban;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public IbanType getType() {
        return type;
    }

    public boolean isAccessToDDebitOptions() {
        return accessToDDebitOptions;
    }

    public boolean isActivateDDebit() {
        return activateDDebit;
    }

    public void setAccessToDDebitOptions(boolean accessToDDebitOptions) {
        this.accessToDDebitOptions = accessToDDebitOptions;
    }

    public void setActivateDDebit(boolean activateDDebit) {
        this.activateDDebit = activateDDebit;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBic(String bic) {
        this.bic = bic;
    }

    public void setExpiryDate(Long expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }

    public void setType(IbanType type) {
        this.type = type;
    }
}
