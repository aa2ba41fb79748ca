package com.ixvoza.mCare.ui.custom

/**
 * The kind of row in the automatic top-up history list: the date-range picker, the empty-list
 * disclaimer or one top-up. CampaignAdapter uses the ordinal as the view type.
 */
enum class CampaignItemType {
    DATE_PICKER,
    EMPTY_DISCLAIMER,
    TOPUP
}
