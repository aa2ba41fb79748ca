/*
 * Resolves tariff request codes such as seeMoreTariffs to enum constants, ignoring case.
 */
package com.ixvoza.mCare.model.types

import com.ixvoza.mCare.utils.debug.AppLogger

enum class TariffRequestType(val value: String) {
    UNKNOWN(""),
    SEE_MORE_TARIFFS("seeMoreTariffs"),
    CALL_ME_FOR_MORE_TARIFFS("callMeForMoreTariffs");

    companion object {
        @JvmStatic
        fun fromString(type: String?): TariffRequestType {
            return values().find {
                it.value.equals(type, true)
            } ?: UNKNOWN.also {
                AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, "Unknown type: $type", null)
            }

        }
    }
}
