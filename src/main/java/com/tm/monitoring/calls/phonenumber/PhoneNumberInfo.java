/*
 * Holds what PhoneNumberClassifier works out for one number: its direction, its type and a
 * formatted calling-code prefix, all set through the setters.
 */
package com.tm.monitoring.calls.phonenumber;

public class PhoneNumberInfo {

    private PhoneNumberClassifier.CallDirection callDirection;
    private PhoneNumberClassifier.NumberType numberType;
    private String formattedNumber;

    public String getFormattedNumber() {
        return this.formattedNumber;
    }

    public void setNumberType(PhoneNumberClassifier.NumberType numberType) {
        this.numberType = numberType;
    }

    public void setCallDirection(PhoneNumberClassifier.CallDirection callDirection) {
        this.callDirection = callDirection;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public PhoneNumberClassifier.NumberType getNumberType() {
        return this.numberType;
    }

    public PhoneNumberClassifier.CallDirection getCallDirection() {
        return this.callDirection;
    }

    /**
     * A new instance means not classified: both enums are UNKNOWN and the formatted number is
     * empty. The classifier also returns this state for unusable input.
     */
    public PhoneNumberInfo() {
        this.callDirection = PhoneNumberClassifier.CallDirection.UNKNOWN;
        this.numberType = PhoneNumberClassifier.NumberType.UNKNOWN;
        this.formattedNumber = "";
    }


}
