package com.ixvoza.mCare.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

/**
 * Model class to store and parse the login mode
 * Currently, it supports the OTP and Password
 */
enum class LoginMode(@get:JsonValue val methodName: String) {
    LOGIN_MODE_OTP("OTP"),
    LOGIN_MODE_PASSWORD("Password");

    companion object {
        /**
         * Returns the login mode object.
         *
         * @param methodName The login method name
         *
         * In case of failure, it returns the login mode
         * as password.
         */
        @JvmStatic
        @JsonCreator
        fun fromString(methodName: String?): LoginMode {
            // Matching ignores case, so "otp" gives LOGIN_MODE_OTP. Null or unrecognised names
            // fall back to LOGIN_MODE_PASSWORD.
            return values().find { it.methodName.equals(methodName, true) }
                ?: LOGIN_MODE_PASSWORD
        }
    }
}
