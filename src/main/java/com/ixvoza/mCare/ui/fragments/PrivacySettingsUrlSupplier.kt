/*
 * Reads PRIVACY_SETTINGS_URL from session config for the sheet's lazy privacy link; may be null.
 */
package com.ixvoza.mCare.ui.fragments

import com.ixvoza.mCare.Session

object PrivacySettingsUrlSupplier : () -> String? {
    override fun invoke(): String? {
        return Session.getInstance().getConfigValue("PRIVACY_SETTINGS_URL")
    }
}
