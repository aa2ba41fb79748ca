/*
 * Turns payment type names into PaymentType constants for Jackson, ignoring case, and toString
 * gives back the same text.
 */
package com.ixvoza.mCare.model.types

import com.fasterxml.jackson.annotation.JsonCreator

enum class PaymentType(private val paymentType: String) {
    PAYMENT("PAYMENT"),
    SAVE_CARD("SAVE_CARD"),
    GOOGLE_PAY("GOOGLE_PAY"),
    _UNKNOWN("");

    override fun toString() = paymentType

    companion object {
        @JsonCreator
        @JvmStatic
        fun fromString(type: String?): PaymentType {
            for (value in values()) {
                if (value.paymentType.equals(type, true))
                    return value
            }
            // Null or unrecognised names, such as "cash", fall back to _UNKNOWN, whose text is
            // empty.
            return _UNKNOWN
        }
    }
}
