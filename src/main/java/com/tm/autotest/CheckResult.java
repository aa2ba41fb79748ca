/*
 * Lists the outcomes of a run-condition check, each with a fixed integer code from getCode: PASSED
 * is 0, and the failure reasons and UNDEFINED use 1 to 8.
 */
package com.tm.autotest;

/**
 * result of a run condition check
 */
public enum CheckResult {

    PASSED(0),

    FAILED_REASON_BATTERY_LEVEL(1),

    FAILED_REASON_PLUGGED_STATE(2),

    FAILED_REASON_RADIO_OFF(3),

    FAILED_PERMISSION_REQUIRED(4),

    FAILED_DATA_TRANS_NETWORK_TYPE(5),

    FAILED_DATA_TRANS_DELAY(6),

    UNDEFINED(7),

    FAILED_DISPLAY_STATE_EVALUATION(8);


    private final int code;

    CheckResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
