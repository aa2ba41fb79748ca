/*
 * Maps integer status codes to named values and back. fromCode searches all constants linearly and
 * falls back to _UNKNOWN, while isSuccess decides which statuses count as successful. The codes
 * are not contiguous: SRV_ codes are mostly positive with gaps, and INT_ codes run from -2 down to
 * -12.
 */
package com.ixvoza.mCare.network;

import com.ixvoza.mCare.utils.debug.AppLogger;

public enum ServiceStatus{
    /**
     * Because _UNKNOWN uses Integer.MAX_VALUE, fromCode(Integer.MAX_VALUE) also returns it, from
     * the loop rather than the fallback.
     */
    _UNKNOWN(Integer.MAX_VALUE),
    SUCCESS(0),
    SRV_GENERIC_ERROR(-1),
    SRV_POLICY_EXCEPTION(2),
    SRV_SERVICE_EXCEPTION(3),
    SRV_WEBSERVICE_EXCEPTION(4),
    SRV_UNSUPPORTED_PERIOD_EXCEPTION(5),
    SRV_UNSUPPORTED_USER_EXCEPTION(6),
    SRV_INVALID_BILL_EXCEPTION(7),
    SRV_NUMBER_FORMAT_EXCEPTION(8),
    SRV_RESOURCE_NOT_FOUND_EXCEPTION(9),
    SRV_LANGUAGE_NOT_SUPPORTED_EXCEPTION(10),
    SRV_SQL_EXCEPTION(11),
    SRV_CLIENT_NOT_PROVISIONED(12),
    SRV_USER_OPTED_OUT(13),
    SRV_BLACK_LIST(14),
    SRV_NOT_AUTHENTICATED(15),
    SRV_INVALID_SESSION(16),
    SRV_INVALID_USER_PASSWORD(17),
    SRV_RECOMMENTED_UPDATE(18),
    SRV_MANDATORY_UPDATE(19),
    SRV_MISSING_FORM_DATA(20),
    SRV_MBPHONE_NOT_ELIGIBLE(21),
    SRV_MBPHONE_PIN_INCORRECT(22),
    SRV_INVALID_ACCESSID_CODE(23),
    SRV_SYSTEM_UNAVAILABLE(24),
    SRV_UNDER_AGE(27),
    SRV_NOT_ACCESSIBLE(30),
    SRV_PAYMENT_MISSING(31),
    SRV_INVALID_SERVICE_TIME(32),
    SRV_SERVICE_SWITCH_NEEDED_CODE(33),
    SRV_EXPIRED_TOKEN(34),
    SRV_INVALID_TOKEN(35),
    CAMPAIGN_SCHEDULE_CODE(41),
    CAMPAIGN_ONGOING(42),
    SRV_EMAIL_NOT_VALIDATED(46),
    CAMPAIGN_TERMS_AND_CONDITIONS_CODE(49),
    INT_GENERIC_ERROR(-2),
    INT_HTTP_NOT_OK(-3),
    INT_HTTP_MALFORMED_URL(-4),
    INT_HOST_NOT_FOUND(-5),
    INT_CONNECTION_ERROR(-6),
    INT_CONNECTION_TIMEOUT(-7),
    INT_HTTP_RESPONSE_EMPTY(-8),
    INT_JSON_ERROR(-9),
    INT_NETWORK_ERROR(-10),
    INT_SQL_DB_ERROR(-11),
    INT_VALIDATION_FAILED(-12);

    private int code;

    ServiceStatus(int code) {
        this.code = code;
    }

    /**
     * Returns the constant whose code matches; all codes are distinct, so at most one can match.
     * An unmatched code, e.g. 25 or -13, is logged at debug level and yields _UNKNOWN, never null.
     */
    public static ServiceStatus fromCode(int code) {
        for (ServiceStatus item : values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Unknown status code: " + code);
        return _UNKNOWN;
    }

    /**
     * True only for codes 0 and 18; every other status, including _UNKNOWN, is false.
     */
    public boolean isSuccess() {
        // a recommended update also counts as success
        return (this == SUCCESS || this == SRV_RECOMMENTED_UPDATE);
    }

    public int getCode() {
        return code;
    }
}
