/*
 * Wraps one public, mutable msisdn string that callers read and write directly.
 */
package com.ixvoza.mCare.model;

public class MsisdnHolder {
    public String msisdn;
}
