package com.ixvoza.mCare.ui.custom

import com.ixvoza.mCare.model.CreditCard

/**
 * The list item data model for the stored card list.
 */
data class StoredCardListItem (
    val type: CardType,
    var itemData: CreditCard? = null,
    var autoTopupConfigured: Boolean?=null
)
