/*
 * Maps benefit status text from JSON to enum constants through Jackson's @JsonCreator, ignoring
 * case.
 */
package com.ixvoza.mCare.model.types

import com.fasterxml.jackson.annotation.JsonCreator

enum class BenefitStatus(private val benefitStatus: String) {
    ACTIVE("active"),
    INACTIVE("inactive"),
    _UNKNOWN("");

    override fun toString() = benefitStatus

    companion object {
        @JsonCreator
        @JvmStatic
        fun fromString(type: String?): BenefitStatus? {
            for (value in values()) {

                if (value.benefitStatus.equals(type, true))
                    return value
            }
            // Null or unmatched input lands here, so callers get _UNKNOWN rather than null.
            return _UNKNOWN
        }
    }
}
