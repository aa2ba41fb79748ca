package com.ixvoza.mCare.ui.fragments.myplan;

/**
 * Enum with plan tabs.
 */
public enum PlanTab {
    /**
     * Constants are kept in declaration order, which fixes each tab's ordinal().
     */
    USAGE,
    DETAILS,
    TOPUPS,
    PROMOTIONS,
    LAST_COMMUNICATIONS
}
