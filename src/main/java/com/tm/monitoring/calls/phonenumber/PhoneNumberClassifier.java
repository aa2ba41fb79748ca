/*
 * Classifies a remote phone number against the user's region code with libphonenumber. classify
 * reduces the input to digits. extractCountryCode then finds a leading calling code or falls back
 * to the region's own code. classifyWithRegion parses the number under each region sharing that
 * code until one yields a valid number, and fills a PhoneNumberInfo with its type, a
 * "+code-destination" prefix and a NATIONAL or INTERNATIONAL direction. maskNumber is a separate
 * static helper.
 */
package com.tm.monitoring.calls.phonenumber;

import android.util.Pair;

import com.tm.monitoring.MonitorManager;
import com.tm.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneNumberClassifier {

    public enum CallDirection {
        UNKNOWN    (-1),
        INTERNATIONAL(0),
        NATIONAL(1);

        private final int value;
        private CallDirection(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum NumberType {
        UNKNOWN    (-1),
        FIXED_LINE(0),
        MOBILE(1),
        FIXED_LINE_OR_MOBILE(2);

        private final int value;
        NumberType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * The direction is NATIONAL when the user's region xCC equals sCC, the region the number
     * proved valid for; otherwise it is INTERNATIONAL.
     */
    private PhoneNumberInfo buildPhoneNumberInfo(String xCC, int yCCAsInt, String sCC, Phonenumber.PhoneNumber numberProto) {
        PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();

        phoneNumberInfo.setFormattedNumber(formatNationalPrefix(numberProto, yCCAsInt));
        phoneNumberInfo.setNumberType(toNumberType(PhoneNumberUtil.getInstance().getNumberType(numberProto)));
        if (xCC.equals(sCC)) {
            phoneNumberInfo.setCallDirection(CallDirection.NATIONAL);
        } else {
            phoneNumberInfo.setCallDirection(CallDirection.INTERNATIONAL);
        }

        return phoneNumberInfo;
    }

    /**
     * Any other PhoneNumberType value maps to UNKNOWN.
     */
    private NumberType toNumberType(PhoneNumberUtil.PhoneNumberType numberType) {
        switch(numberType) {
            case MOBILE:
                return NumberType.MOBILE;
            case FIXED_LINE_OR_MOBILE:
                return NumberType.FIXED_LINE_OR_MOBILE;
            case FIXED_LINE:
                return NumberType.FIXED_LINE;
        }
        return NumberType.UNKNOWN;
    }

    /**
     * Keeps each character that Character.digit accepts as decimal, written as an ASCII digit, and
     * turns one particular character at index 0 into "00". All other characters are dropped, so
     * "(030) 12-34" becomes "0301234".
     */
    private String normalizeDigits(String phoneNumberString) {
        if(null == phoneNumberString) {
            return null;
        }

        StringBuilder builder = new StringBuilder(phoneNumberString.length());

        char[] chars = phoneNumberString.toCharArray();
        int length = chars.length;

        for(int i = 0; i < length; ++i) {
            char c = chars[i];
            int digit = Character.digit(c, 10);

            if (digit != -1) {
                builder.append(digit);
            } else if(i == 0 && c == 43) {
                builder.append("00");
            }
        }

        return builder.toString();
    }

    /**
     * The prefix takes as many leading digits of the national significant number as the library's
     * destination code length. Example: calling code 49, number 30123456 and length 2 give
     * "+49-30".
     */
    private String formatNationalPrefix(final Phonenumber.PhoneNumber phoneNumberProto, final int CallingCode) {
        String countryCode;
        String formattedNumber = PhoneNumberUtil.getInstance().getNationalSignificantNumber(phoneNumberProto);
        int lengthOfNationalPrefix = PhoneNumberUtil.getInstance().getLengthOfNationalDestinationCode(phoneNumberProto);

        if (lengthOfNationalPrefix > 0) {
            // Build the country code (+yCC).
            countryCode = "+" + CallingCode + "-";

            // Build the national prefix
            countryCode += formattedNumber.substring(0, lengthOfNationalPrefix);
        } else {
            countryCode = "";
        }

        return countryCode;
    }

    /**
     * When yCC shares the calling code it goes to the front, so the user's own region is tried
     * before the library's list.
     */
    private List<String> getRegionCandidates(final int CallingCode, final String yCC) {
        List<String> regionCodes = PhoneNumberUtil.getInstance().getRegionCodesForCountryCode(CallingCode);

        List<String> regionCandidates;
        if (regionCodes.contains(yCC)) {
            regionCandidates = new ArrayList<>();
            regionCandidates.add(yCC);
            regionCandidates.addAll(regionCodes);
        } else {
            regionCandidates = regionCodes;
        }

        return regionCandidates;
    }

    private boolean isValidForRegion(Phonenumber.PhoneNumber numberProto, String sCC) {
        PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();

        return pnu.isValidNumber(numberProto) && pnu.isValidNumberForRegion(numberProto, sCC);
    }

    /**
     * Each candidate first parses the whole digit string, and then, if that is not valid for the
     * region, the digits after the extracted calling code. The first valid result is returned; a
     * parse exception is reported and the next region is tried.
     */
    private PhoneNumberInfo classifyWithRegion(String phoneNumberString, String yCC) {
        PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
        PhoneNumberInfo phoneNumberInfo;

        Pair<Integer, String> stringPair = extractCountryCode(phoneNumberString, yCC);
        if(stringPair.first != null) {
            List<String> candidates = getRegionCandidates(stringPair.first, yCC);
            phoneNumberInfo = null;

            for(String sCC: candidates) {
                ErrorLogger.debug("RO.PHONE_NUMBER_CLASSIFIER", "parseNumber - sCC: " + sCC);
                try {
                    Phonenumber.PhoneNumber numberProto = pnu.parse(phoneNumberString, sCC);

                    // fall back to the number without its country code
                    if (!isValidForRegion(numberProto, sCC)) {
                        numberProto = pnu.parse(stringPair.second, sCC);
                        if(!isValidForRegion(numberProto, sCC)) {
                            continue;
                        }
                    }
                    phoneNumberInfo = buildPhoneNumberInfo(yCC, stringPair.first, sCC, numberProto);
                    return phoneNumberInfo;
                } catch (Exception e) {
                    MonitorManager.reportException(e);
                }
            }
        } else {
            phoneNumberInfo = new PhoneNumberInfo();
            return phoneNumberInfo;
        }

        // No candidate region gave a valid number
        if (phoneNumberInfo == null) {
            phoneNumberInfo = new PhoneNumberInfo();
        }
        return phoneNumberInfo;
    }

    /**
     * Keeps the length but overwrites the last 2, 3 or 4 characters with fixed digits, for lengths
     * 4 to 5, 6 to 7, and 8 or more. Example: "12345678" becomes "12342345".
     */
    public static String maskNumber(String phoneNumberStr) {
        if(phoneNumberStr == null) {
            return "";
        }

        int phoneNumberLength = phoneNumberStr.length();
        if(phoneNumberLength < 4) {
            return phoneNumberStr;
        }
        if(phoneNumberLength < 6) {
            return phoneNumberStr.substring(0, phoneNumberLength - 2) + "23";
        }
        if(phoneNumberLength < 8) {
            return phoneNumberStr.substring(0, phoneNumberLength - 3) + "234";
        }
        return phoneNumberStr.substring(0, phoneNumberLength - 4) + "2345";
    }

    /**
     * A calling code is looked for only when the string starts with "00" or a plus. The charAt(1)
     * call relies on classify passing at least two characters. Without a calling code, the pair
     * holds yCC's code and an empty rest.
     */
    private Pair<Integer, String> extractCountryCode(String phoneNumberString, String yCC) {
        PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();

        boolean countryCodePresent = ((phoneNumberString.charAt(0) == '0' && phoneNumberString.charAt(1) == '0') || phoneNumberString.charAt(0) == '+');

        Integer yCCasInt = null;
        String e164NumberString = "";
        if(countryCodePresent) {
            int from = -1;
            // Skips leading '0' and '+' characters, then tries prefixes of one to three digits.
            // For "004930123", "4" and then "49" are tried; if getRegionCodeForCountryCode returns neither null nor "ZZ" for
            // 49, the rest "30123" is kept.
            for (int i = 0; i < phoneNumberString.length(); i++) {
                if (from == -1) {
                    if (phoneNumberString.charAt(i) != '0' && phoneNumberString.charAt(i) != '+') {
                        from = i;
                    }
                } else {
                    // Limits prefixes to three digits: the loop stops once i is more than three
                    // past from.
                    if (i - from > 3) {
                        break;
                    }
                    String temp = phoneNumberString.substring(from, i);
                    yCCasInt = (int) Long.parseLong(temp);

                    String theRegion = pnu.getRegionCodeForCountryCode(yCCasInt);
                    if (theRegion != null && !theRegion.equals("ZZ")) {
                        e164NumberString = phoneNumberString.substring(i);
                        break;
                    }
                }
            }
        }

        if(yCCasInt == null) {
            yCCasInt = pnu.getCountryCodeForRegion(yCC);
        }

        return new Pair<>(yCCasInt, e164NumberString);
    }

    /**
     * A null input, or fewer than two characters after normalizing, returns the UNKNOWN defaults.
     */
    public PhoneNumberInfo classify(String remoteNumber, String yourCountryCode) {
        String e164NumberString = normalizeDigits(remoteNumber);

        if (e164NumberString == null || e164NumberString.length() < 2) {
            return new PhoneNumberInfo();
        } else {
            return classifyWithRegion(e164NumberString, yourCountryCode);
        }
    }
}
