/*
 * Reads HAPPY_REWARDS_URL from session config for the sheet's lazy rewards URL; may be null.
 */
package com.ixvoza.mCare.ui.fragments

import com.ixvoza.mCare.Session

object HappyRewardsUrlSupplier : () -> String? {
    override fun invoke(): String? {
        return Session.getInstance().getConfigValue("HAPPY_REWARDS_URL")
    }
}
