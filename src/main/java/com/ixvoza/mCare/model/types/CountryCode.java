/*
 * Pairs a two-letter language code with a locale code, parsing the former and exposing the latter;
 * unknown codes map to _UNKNOWN, whose two strings are both null.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.utils.debug.AppLogger;

public enum CountryCode {
    _UNKNOWN(null, null),
    ENGLISH("EN", "en_US"),
    PORTUGUESE("PT", "pt_PT");

    private String mCountryCodeString, mCountryLocaleCode;

    CountryCode(String countryCodeString, String countryLocaleCode) {
        this.mCountryCodeString = countryCodeString;
        this.mCountryLocaleCode = countryLocaleCode;
    }

    /**
     * Returns "en_US" or "pt_PT" for the known constants and null for _UNKNOWN.
     */
    public String getCountryLocaleCode() {
        return mCountryLocaleCode;
    }

    /**
     * Matches only the two-letter code, ignoring case, so "pt" gives PORTUGUESE. "pt_PT" finds no
     * match, is logged and returns _UNKNOWN.
     */
    public static CountryCode fromString(String countryCodeString) {
        for (CountryCode code : CountryCode.values()) {
            if (code.mCountryCodeString == null)
                continue;
            if (code.mCountryCodeString.equalsIgnoreCase(countryCodeString))
                return code;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown country code: " + countryCodeString);
        return _UNKNOWN;
    }

    @Override
    public String toString() {
        return mCountryCodeString;
    }
}
