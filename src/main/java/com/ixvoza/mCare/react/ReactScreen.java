/*
 * Enumerates screens, each paired with a screen name string. That string, not the Java constant
 * name, is what toString yields, so callers can use the enum directly wherever the name is needed
 * as text.
 */
package com.ixvoza.mCare.react;

public enum ReactScreen {
    EXTRA_LIMITS("ExtraLimits"),
    PERSONAL_DATA("PersonalData"),
    PORTABILITY_CODES("PortabilityCodes"),
    ONBOARDING("Onboarding"),
    HELLO("Hello"),
    BILL_DETAIL_GRAPH("BillDetailGraph"),
    ADD_BOX("AddBox"),
    FIXED_CHANNELS("FixedChannels"),
    APP_SETTINGS("AppSettings"),
    PREPAID_LAST_MOVEMENTS("PrepaidLastMovements"),
    SOS_EXTRA("SOSExtra"),
    TV_DEVICES_MANAGEMENT("TVDevicesManagement"),
    SOS_TRANSFER_BALANCE("SOSTransferBalance"),
    SOS_ASK_BALANCE("SOSAskBalance"),
    LAST_CALLS("LastCalls"),
    CHANGE_PLAN("ChangePlan"),
    SPENDING_LIMITS("SpendingLimits"),
    REGISTRY("Registry"),
    SUMMER_CAMPAIGN("SummerCampaign"),
    PORTFOLIO_ADD_ITEMS("PortfolioAddItems"),
    SUBSCRIPTIONS("Subscriptions"),
    SUBSCRIPTION_PRODUCTS("SubscriptionProducts"),
    MESSAGE_CENTER("MessageCenter"),
    CHANGE_PLAN_PREPAID("ChangePlanPrepaid"),
    MEMBER_GET_MEMBER("MemberGetMember"),
    ESIM("ESim"),
    SHAKE_IT("ShakeIt");

    private final String screenName;

    ReactScreen(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public String toString() {
        return screenName;
    }
}
