/*
 * Returns the session MSISDN if it is a valid mobile number, else the default service's
 * identifier.
 */
package com.ixvoza.mCare.extensions

import com.ixvoza.mCare.Session
import com.ixvoza.mCare.utils.ValidationUtils

fun Session.serviceIdentifier(): String? =
        if (ValidationUtils.isValidMobileNumber(getMsisdn())) getMsisdn()
        else getDefaultService()?.serviceIdentifier
