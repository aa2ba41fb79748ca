package com.ixvoza.mCare.ui.custom

import com.ixvoza.mCare.model.AutomaticTopup

/**
 * <h1>AutomaticTopupListItem</h1>
 */
data class AutomaticTopupListItem(val type: TopupMessageType, var itemData: AutomaticTopup? = null)
