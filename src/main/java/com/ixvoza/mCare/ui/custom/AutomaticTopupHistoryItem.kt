/*
 * Holds one row of an automatic top-up history list: a row type, plus an optional transaction or
 * time interval.
 */
package com.ixvoza.mCare.ui.custom

import androidx.core.util.Pair
import com.ixvoza.mCare.model.responses.PaymentTransactionHistoryItem

data class AutomaticTopupHistoryItem(
        val type: CampaignItemType,
        val item: PaymentTransactionHistoryItem? = null,
        val interval: Pair<Long, Long>? = null
)
