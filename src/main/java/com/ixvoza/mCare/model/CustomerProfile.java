/*
 * Plain holder for a customer's identifiers: customer id, party id, msisdn, favorite number and a
 * login value. Every field is a String that stays null until its setter runs, and no method checks
 * a format or links one field to another.
 */
package com.ixvoza.mCare.model;

public class CustomerProfile {

    private String customerId;
    private String favoriteNumber;
    /**
     * A single string holds the login value, and nothing in this class records which form it
     * takes.
     */
    private String loginMsisdnOrEmail;
    private String msisdn;
    private String partyID;

    public String getCustomerId() {
        return customerId;
    }

    public String getFavoriteNumber() {
        return favoriteNumber;
    }

    public String getLoginMsisdnOrEmail() {
        return loginMsisdnOrEmail;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getPartyID() {
        return partyID;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setFavoriteNumber(String favoriteNumber) {
        this.favoriteNumber = favoriteNumber;
    }

    public void setLoginMsisdnOrEmail(String loginMsisdnOrEmail) {
        this.loginMsisdnOrEmail = loginMsisdnOrEmail;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setPartyID(String partyID) {
        this.partyID = partyID;
    }
}
