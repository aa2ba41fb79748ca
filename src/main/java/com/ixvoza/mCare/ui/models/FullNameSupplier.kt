/*
 * Supplies a display name from the session's login details: a valid full name, else a valid first
 * name, else null.
 */
package com.ixvoza.mCare.ui.models

import com.ixvoza.mCare.Session
import com.ixvoza.mCare.utils.ValidationUtils

/**
 * Implementing () -> String? lets this object serve directly as a lazy initializer.
 */
object FullNameSupplier : () -> String? {
    override fun invoke(): String? {
        val firstName = Session.getInstance().loginDetails?.firstName
        val lastName = Session.getInstance().loginDetails?.lastName
        val fullname = if (firstName != null && lastName != null) "$firstName $lastName" else ""

        return when {
            ValidationUtils.isValidFirstAndLastName(fullname) -> fullname
            ValidationUtils.isValidFirstName(firstName) -> firstName
            else -> null
        }
    }
}
