/*
 * Names app screens as plain constants with no attached values.
 */
package com.ixvoza.mCare.model.types;

public enum AppScreen {
    HOME_PAGE,
    NOTIFICATIONS,
    OFFERS_FOR_YOU,
    HIGHLIGHTS,
    MY_PLAN,
    CAMPAIGN_PAGE
}
