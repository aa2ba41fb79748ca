package com.ixvoza.mCare.ui.fragments

import com.ixvoza.mCare.utils.DateUtils2

/**
 * The range that the automatic top-up history's date picker offers: from the same first day as the
 * billing history's picker up to today.
 */
object TopupHistoryDateLimits {
    fun earliestSelectableDate(): Long = DateUtils2.createCalendar(1992, 0, 1).timeInMillis
}
