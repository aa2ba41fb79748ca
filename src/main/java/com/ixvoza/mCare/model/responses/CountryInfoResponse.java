/*
 * Holds country settings: a country code kept as a string, a string-to-string dictionary, a latest
 * version number and a user group id.
 */
package com.ixvoza.mCare.model.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixvoza.mCare.model.types.CountryCode;

import java.util.HashMap;

public class CountryInfoResponse extends BaseResponse {
    
    protected String countryCode;
    
    protected HashMap<String, String> dictionary;
    
    /**
     * Primitive longs, so latestVersion and usergroupId read 0 when never set.
     */
    protected long latestVersion;
    
    protected long usergroupId;
    
    public String getCountryCode() {
        return this.countryCode;
    }
    
    @JsonIgnore
    public CountryCode getCountryCodeEnum() {
        return CountryCode.fromString(countryCode);
    }
    
    public HashMap<String, String> getDictionary() {
        return this.dictionary;
    }
    
    public long getLatestVersion() {
        return this.latestVersion;
    }
    
    public long getUsergroupId() {
        return this.usergroupId;
    }
    
    public void setCountryCode(String newCountryCode) {
        countryCode = newCountryCode;
    }
    
    public void setDictionary(HashMap<String, String> newDictionary) {
        dictionary = newDictionary;
    }
    
    public void setLatestVersion(long newLatestVersion) {
        latestVersion = newLatestVersion;
    }
    
    public void setUsergroupId(long newUsergroupId) {
        usergroupId = newUsergroupId;
    }
}
