/*
 * Maps each link label string to a handler object, so a destination named in an incoming link can
 * be turned into the BaseLinkHandler that acts on it. Each enum constant pairs one label with one
 * handler instance, built once when the enum is first initialized and shared by every lookup that
 * resolves to that constant. fromName scans the constants in declaration order and matches labels
 * without regard to case. It returns the first hit, or logs a warning and returns null when
 * nothing matches. Callers then read the handler through getAction, and getLabel supplies the
 * string the scan compares against.
 */
package com.ixvoza.mCare.links;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.links.actions.AddBoxLinkAction;
import com.ixvoza.mCare.links.actions.AddonsLinkAction;
import com.ixvoza.mCare.links.actions.AppSettingsLinkAction;
import com.ixvoza.mCare.links.actions.BillingAutomaticPaymentLinkAction;
import com.ixvoza.mCare.links.actions.BillingHistoryLinkAction;
import com.ixvoza.mCare.links.actions.BillingHomeLinkAction;
import com.ixvoza.mCare.links.actions.BillingPaymentAgreementLinkAction;
import com.ixvoza.mCare.links.actions.BillingSettingsInvoiceLinkAction;
import com.ixvoza.mCare.links.actions.BrowserLinkAction;
import com.ixvoza.mCare.links.actions.CallMeScheduleAction;
import com.ixvoza.mCare.links.actions.CampaignLinkAction;
import com.ixvoza.mCare.links.actions.CampaignsLinkAction;
import com.ixvoza.mCare.links.actions.ChangeAddressEligibilityLinkAction;
import com.ixvoza.mCare.links.actions.ChangePlanAction;
import com.ixvoza.mCare.links.actions.EsimLinkAction;
import com.ixvoza.mCare.links.actions.ExtraLimitsLinkAction;
import com.ixvoza.mCare.links.actions.FaqLinkAction;
import com.ixvoza.mCare.links.actions.FhcLinkAction;
import com.ixvoza.mCare.links.actions.FixedClientCommercialLinkAction;
import com.ixvoza.mCare.links.actions.FixedLinkAction;
import com.ixvoza.mCare.links.actions.FragmentLinkAction;
import com.ixvoza.mCare.links.actions.HappyAction;
import com.ixvoza.mCare.links.actions.HappyProgramLinkAction;
import com.ixvoza.mCare.links.actions.HotlineWarningAction;
import com.ixvoza.mCare.links.actions.LastCommunicationsLinkAction;
import com.ixvoza.mCare.links.actions.LoyaltyLinkAction;
import com.ixvoza.mCare.links.actions.MemberGetMemberLinkAction;
import com.ixvoza.mCare.links.actions.MessageCenterLinkAction;
import com.ixvoza.mCare.links.actions.MyPlanDetailsLinkAction;
import com.ixvoza.mCare.links.actions.MyPlanLinkAction;
import com.ixvoza.mCare.links.actions.NoOpLinkAction;
import com.ixvoza.mCare.links.actions.Offer5GLinkAction;
import com.ixvoza.mCare.links.actions.OffersLinkAction;
import com.ixvoza.mCare.links.actions.OverlayFragmentLinkAction;
import com.ixvoza.mCare.links.actions.PaymentsLinkAction;
import com.ixvoza.mCare.links.actions.PersonalDataLinkAction;
import com.ixvoza.mCare.links.actions.PortabilityCodesLinkAction;
import com.ixvoza.mCare.links.actions.PortfolioAddItemsLink;
import com.ixvoza.mCare.links.actions.PortfolioLinkAction;
import com.ixvoza.mCare.links.actions.PrepaidLastMovementsLinkAction;
import com.ixvoza.mCare.links.actions.ProfileSettingsLinkAction;
import com.ixvoza.mCare.links.actions.PromotionsLinkAction;
import com.ixvoza.mCare.links.actions.ReactFixedChannelsLinkAction;
import com.ixvoza.mCare.links.actions.ReactSosExtraLinkAction;
import com.ixvoza.mCare.links.actions.RecurringTopupsAction;
import com.ixvoza.mCare.links.actions.ReturnToHomeLinkAction;
import com.ixvoza.mCare.links.actions.SectionLinkAction;
import com.ixvoza.mCare.links.actions.SecuritySettingsLinkAction;
import com.ixvoza.mCare.links.actions.SosAskBalanceLinkAction;
import com.ixvoza.mCare.links.actions.SosTransferBalanceLinkAction;
import com.ixvoza.mCare.links.actions.SpendingLimitsLinkAction;
import com.ixvoza.mCare.links.actions.StoredCardsLinkAction;
import com.ixvoza.mCare.links.actions.SubscriptionsLinkAction;
import com.ixvoza.mCare.links.actions.SummerCampaignLinkAction;
import com.ixvoza.mCare.links.actions.SvaMenuLinkAction;
import com.ixvoza.mCare.links.actions.ShakeItLinkAction;
import com.ixvoza.mCare.links.actions.TermsAndConditionsLinkAction;
import com.ixvoza.mCare.links.actions.ThirtyYearsCampaignLinkAction;
import com.ixvoza.mCare.links.actions.TopUpsLinkAction;
import com.ixvoza.mCare.links.actions.TopupHistoryLinkAction;
import com.ixvoza.mCare.links.actions.TopupListLinkAction;
import com.ixvoza.mCare.links.actions.TvDevicesManagementAction;
import com.ixvoza.mCare.links.actions.UsageLinkAction;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.ui.fragments.DynamicSubMenuFragment;
import com.ixvoza.mCare.ui.fragments.EligibilityDoorFragment;
import com.ixvoza.mCare.ui.fragments.EligibilityFinalFragment;
import com.ixvoza.mCare.ui.fragments.EligibilityFloorFragment;
import com.ixvoza.mCare.ui.fragments.EligibilityCheckFragment;
import com.ixvoza.mCare.ui.fragments.EligibilityHomeFragment;
import com.ixvoza.mCare.ui.fragments.EligibilityStreetFragment;
import com.ixvoza.mCare.ui.fragments.HappyTermsFragment;
import com.ixvoza.mCare.ui.fragments.NetPerformMenuFragment;
import com.ixvoza.mCare.ui.fragments.NotificationDetailFragment;
import com.ixvoza.mCare.ui.fragments.NotificationMsisdnConflictOverlayFragment;
import com.ixvoza.mCare.ui.fragments.OffersAndExtrasBrowserFragment;
import com.ixvoza.mCare.ui.fragments.OffersAndExtrasDetailFragment;
import com.ixvoza.mCare.ui.fragments.OffersAndExtrasFragment;
import com.ixvoza.mCare.ui.fragments.PortfolioEntryEditFragment;
import com.ixvoza.mCare.ui.fragments.PortfolioEntryEditPictureMenuFragment;
import com.ixvoza.mCare.ui.fragments.PrivacyPolicyFragment;
import com.ixvoza.mCare.ui.fragments.SearchEngineFragment;
import com.ixvoza.mCare.ui.fragments.SosPayOverlayFragment;
import com.ixvoza.mCare.ui.fragments.SosTokingOverlayFragment;
import com.ixvoza.mCare.ui.fragments.SupportCallMenuFragment;
import com.ixvoza.mCare.ui.fragments.SupportMultiCallMenuFragment;
import com.ixvoza.mCare.ui.fragments.YornAdvantageDetailFragment;
import com.ixvoza.mCare.ui.fragments.YornAdvantagesMenuFragment;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

/**
 * List of all the link destinations supported in the application.
 */

public enum LinkDestination {
    /**
     * fromName matches the label, not the constant name, and the two often differ: BILLING_HISTORY
     * answers to "Bill_LastMovements_Overview" and RED4ALL_SPENDING_LIMITS to
     * "SpendingLimits_Set". Resolving a link through valueOf would therefore fail where fromName
     * succeeds. The Home, Details and Final_Details entries of one product family each pass the
     * same ProductType to their own SectionLinkAction, so they differ only in the label.
     */
    ADDONS_HOME(                    "Addons_Home",                      new SectionLinkAction<>(ProductType.ADDON)),
    ADDONS_DETAILS(                 "Addons_Details",                   new SectionLinkAction<>(ProductType.ADDON)),
    ADDONS_FINAL_DETAILS(           "Addons_Final_Details",             new SectionLinkAction<>(ProductType.ADDON)),
    /**
     * BILL_HOME and BILL_LAST_MOVEMENTS each get a separate BillingHomeLinkAction instance, both
     * built with no arguments, so nothing passed at construction tells the two apart.
     */
    BILL_HOME(                      "Bill_Home",                        new BillingHomeLinkAction()),
    BILL_LAST_MOVEMENTS(            "Bill_LastMovements",               new BillingHomeLinkAction()),
    BILLING_HISTORY(                "Bill_LastMovements_Overview",      new BillingHistoryLinkAction()),
    EBILL_HOME(                     "Ebill_Home",                       new BillingSettingsInvoiceLinkAction()),
    DIRECT_DEBIT_HOME(              "DirectDebit_Home",                 new BillingAutomaticPaymentLinkAction()),
    BILL_PAYMENT_AGREEMENT(         "Payment_Agreement",                new BillingPaymentAgreementLinkAction()),
    /**
     * BrowserLinkAction is the only handler here built with a boolean argument. Its label is
     * lowercase, but matching ignores case, so "Browser" or "BROWSER" also resolves here.
     */
    BROWSER(                        "browser",                          new BrowserLinkAction(false)),
    CLUBEVIVA_HOME(                 "ClubeViva_Home",                   new LoyaltyLinkAction()),
    CLUBEVIVA_HELP(                 "ClubeViva_Help",                   new LoyaltyLinkAction()),
    /**
     * With the diamond, the generic type of OffersLinkAction is inferred from the fragment class
     * literal passed in. Each of these entries therefore ties its handler to one fragment type at
     * compile time.
     */
    DYNAMIC_SUBMENU(                "Dynamic_SubMenu",                  new OffersLinkAction<>(DynamicSubMenuFragment.class)),
    ELIGIBILITY_HOME(               "Eligibility_Home",                 new OffersLinkAction<>(EligibilityHomeFragment.class)),
    ELIGIBILITY_STREET_SEARCH(      "Eligibility_Street_Search",        new OffersLinkAction<>(EligibilityStreetFragment.class)),
    ELIGIBILITY_DOOR_SEARCH(        "Eligibility_Door_Search",          new OffersLinkAction<>(EligibilityDoorFragment.class)),
    ELIGIBILITY_FLOOR_SEARCH(       "Eligibility_Floor_Search",         new OffersLinkAction<>(EligibilityFloorFragment.class)),
    ELIGIBILITY_CHECK_ELIGIBILITY(  "Eligibility_Check_Eligibility",    new OffersLinkAction<>(EligibilityCheckFragment.class)),
    ELIGIBILITY_FINAL(              "Eligibility_Final",                new OffersLinkAction<>(EligibilityFinalFragment.class)),
    /**
     * FAQ_HOME still carries a handler, so fromName returns this constant for "Faq_Home" and logs
     * no warning.
     */
    FAQ_HOME(                       "Faq_Home",                         new NoOpLinkAction()),
    FIXED_SERVICES_HOME(            "FixedAccess_Home",                 new FixedLinkAction()),
    /**
     * These two labels are spelled as fragment class names rather than in the Area_Screen pattern
     * most labels follow. A link must carry exactly these strings, apart from case.
     */
    SUPPORT_CALL(                   "SupportCallMenuFragment",          new OffersLinkAction<>(SupportCallMenuFragment.class)),
    SUPPORT_CALL_MULTI(             "SupportMultiCallMenuFragment",     new OffersLinkAction<>(SupportMultiCallMenuFragment.class)),
    MAIN_HOME(                      "Main_Home",                        new ReturnToHomeLinkAction()),
    /**
     * MY_PRODUCTS_AND_SERVICES_HOME and MY_PLAN_USAGE both use UsageLinkAction, so two
     * unrelated-looking labels reach the same handler type.
     */
    MY_PRODUCTS_AND_SERVICES_HOME(  "MyProductsAndServices_Home",       new UsageLinkAction()),
    PERSONAL_DATA(                  "Personal_Data",                    new PersonalDataLinkAction()),
    PORTABILITY_CODES(              "Portability_Codes",                new PortabilityCodesLinkAction()),
    MY_PLAN(                        "My_Plan",                          new MyPlanLinkAction()),
    MY_PLAN_USAGE(                  "My_Plan_Usage",                    new UsageLinkAction()),
    /**
     * MY_PLAN_RECHARGES, MY_PLAN_BALANCE, MY_PLAN_MOVEMENTS_AND_SOS and RECHARGES_HOME all build a
     * TopUpsLinkAction with no arguments, so their labels reach handlers constructed identically.
     */
    MY_PLAN_RECHARGES(              "My_Plan_Recharges",                new TopUpsLinkAction()),
    MY_PLAN_LAST_COMMUNICATIONS(    "My_Plan_Last_Communications",      new LastCommunicationsLinkAction()),
    MY_PLAN_BALANCE(                "My_Plan_Balance",                  new TopUpsLinkAction()),
    MY_PLAN_DETAILS(                "My_Plan_Details",                  new MyPlanDetailsLinkAction()),
    MY_PLAN_PROMOTIONS(             "My_Plan_Promotions",               new PromotionsLinkAction()),
    MY_PLAN_MOVEMENTS_AND_SOS(      "My_Plan_Movements_And_SOS",        new TopUpsLinkAction()),
    FIXEDSERVICE_HOME(              "FixedService_Home",                new PortfolioLinkAction()),
    /**
     * NETPERFORM_HOME and NETPERFORM_36_HOME point at the same fragment class through separate
     * handler instances, so both labels open the same fragment type.
     */
    NETPERFORM_HOME(                "NetPerform_Home",                  new OffersLinkAction<>(NetPerformMenuFragment.class)),
    NETPERFORM_36_HOME(             "NetPerform36_Home",                new OffersLinkAction<>(NetPerformMenuFragment.class)),
    /**
     * NETPERFORM_COVERAGE uses AppSettingsLinkAction, the handler type shared with the SETTINGS
     * entries, rather than the NetPerform fragment used by the two entries above.
     */
    NETPERFORM_COVERAGE(            "NetPerform_Coverage",              new AppSettingsLinkAction()),
    /**
     * Overlay entries use OverlayFragmentLinkAction instead of OffersLinkAction, with the generic
     * type again inferred from the class literal.
     */
    NOTIFICATION_MSISDN_CONFLICT(   "Notification_Msisdn_Conflict",     new OverlayFragmentLinkAction<>(NotificationMsisdnConflictOverlayFragment.class)),
    NOTIFICATIONS_CENTER_HOME(      "NotificationsCenter_Home",         new MessageCenterLinkAction()),
    NOTIFICATIONS_CENTER_DETAIL(    "NotificationsCenter_Detail",       new OffersLinkAction<>(NotificationDetailFragment.class)),
    OFFERS_AND_EXTRAS_HOME(         "OffersAndExtras_Home",             new OffersLinkAction<>(OffersAndExtrasFragment.class)),
    OFFERS_AND_EXTRAS_BROWSER(      "OffersAndExtras_Browser",          new OffersLinkAction<>(OffersAndExtrasBrowserFragment.class)),
    OFFERS_AND_EXTRAS_DETAIL(       "OffersAndExtras_Detail",           new OffersLinkAction<>(OffersAndExtrasDetailFragment.class)),
    OFFERS_AND_EXTRAS_FIXED_SERVICE("OffersAndExtrasFixed_Home",        new FixedClientCommercialLinkAction()),
    /**
     * PAYMENTS_HOME and TOPUP_HOME share the PaymentsLinkAction type under different labels.
     */
    PAYMENTS_HOME(                  "Payments_Home",                    new PaymentsLinkAction()),
    PAYMENTS_RECHARGE_LIST(         "Payments_Recharge_List",           new RecurringTopupsAction()),
    PORTFOLIO_ADD_ITEM(             "Portfolio_AddItem",                new PortfolioAddItemsLink()),
    PRIVACY_POLICY_HOME(            "Privacy_Policy_Home",              new OffersLinkAction<>(PrivacyPolicyFragment.class)),
    PROMOTION_HOME(                 "Promotion_Home",                   new SectionLinkAction<>(ProductType.PROMOTION)),
    PROMOTION_DETAILS(              "Promotion_Details",                new SectionLinkAction<>(ProductType.PROMOTION)),
    RECHARGES_HOME(                 "Recharges_Home",                   new TopUpsLinkAction()),
    /**
     * SETTINGS, SETTINGS_HOME, SETTINGS_LANGUAGE and both permission entries each get their own
     * AppSettingsLinkAction built with no arguments, so the constructor does not tell these labels
     * apart.
     */
    SETTINGS(                       "Settings",                         new AppSettingsLinkAction()),
    SETTINGS_HOME(                  "Settings_Home",                    new AppSettingsLinkAction()),
    SETTINGS_LANGUAGE(              "Settings_ChangeLanguage",          new AppSettingsLinkAction()),
    SETTINGS_PERMISSIONS(           "Settings_Permissions",             new AppSettingsLinkAction()),
    SETTINGS_NET_PERFORM_PERMISSIONS("Settings_NetPerform_Permissions", new AppSettingsLinkAction()),
    SETTINGS_TERMS_AND_CONDITIONS(  "Settings_TermsAndConditions",      new TermsAndConditionsLinkAction()),
    /**
     * SERVICES_SOS_EXTRA has its own handler class, while SOS_PAY and SOS_TOKING below go through
     * the generic overlay handler with a fragment class.
     */
    SERVICES_SOS_EXTRA(             "Services_SOSExtra",                new ReactSosExtraLinkAction()),
    SERVICES_SOS_PAY(               "Services_SOSPay",                  new OverlayFragmentLinkAction<>(SosPayOverlayFragment.class)),
    SERVICES_SOS_TOKING(            "Services_SOSToking",               new OverlayFragmentLinkAction<>(SosTokingOverlayFragment.class)),
    SERVICES_SOS_TRANSFER(          "Services_SOSTransfer",             new SosTransferBalanceLinkAction()),
    SERVICES_SOS_TRANSFER_REQUEST(  "Services_SOSTransferRequest",      new SosAskBalanceLinkAction()),
    MEMBER_GET_MEMBER(              "Member_Get_Member",                new MemberGetMemberLinkAction()),
    RED4ALL_SPENDING_LIMITS(        "SpendingLimits_Set",               new SpendingLimitsLinkAction()),
    SUPPLEMENTS_HOME(               "SupplementaryServices_Home",       new SectionLinkAction<>(ProductType.SUPPLEMENTARY_SERVICE)),
    SUPPLEMENTS_DETAILS(            "SupplementaryServices_Details",    new SectionLinkAction<>(ProductType.SUPPLEMENTARY_SERVICE)),
    SUPPLEMENTS_FINAL_DETAILS(      "SupplementaryServices_Final_Details", new SectionLinkAction<>(ProductType.SUPPLEMENTARY_SERVICE)),
    TARIFF_HOME(                    "Tariff_Home",                      new SectionLinkAction<>(ProductType.TARIFF)),
    TARIFF_DETAILS(                 "Tariff_Details",                   new SectionLinkAction<>(ProductType.TARIFF)),
    SPECIAL_OFFERS_HOME(            "Special_Offers_Home",              new SectionLinkAction<>(ProductType.SPECIAL_OFFER)),
    SPECIAL_OFFERS_DETAILS(         "Special_Offers_Details",           new SectionLinkAction<>(ProductType.SPECIAL_OFFER)),
    IOT_OFFERS_HOME(                "IoT_Offers_Home",                  new SectionLinkAction<>(ProductType.IOT_OFFERS)),
    IOT_OFFERS_DETAILS(             "IoT_Offers_Details",               new SectionLinkAction<>(ProductType.IOT_OFFERS)),
    EXTRA_LIMITS_HOME(              "ExtraLimits_Home",                 new ExtraLimitsLinkAction()),
    TOPUP_HOME(                     "Topup_Home",                       new PaymentsLinkAction()),
    /**
     * The label "TopupHistory_Home" maps to PrepaidLastMovementsLinkAction, not to
     * TopupHistoryLinkAction. That other handler is reached only through
     * "Automatic_Topup_History".
     */
    PREPAID_MOVEMENTS_HISTORY(      "TopupHistory_Home",                new PrepaidLastMovementsLinkAction()),
    PORTFOLIO_ENTRY_EDIT(           "Portfolio_Entry_Edit",             new OffersLinkAction<>(PortfolioEntryEditFragment.class)),
    PORTFOLIO_ENTRY_EDIT_PICTURE(   "Portfolio_Entry_Edit_Picture",     new OffersLinkAction<>(PortfolioEntryEditPictureMenuFragment.class)),
    YORN_ADVANTAGES(                "YornPromotion_Home",               new OffersLinkAction<>(YornAdvantagesMenuFragment.class)),
    YORN_ADVANTAGE_DETAIL(          "YornPromotion_Details",            new OffersLinkAction<>(YornAdvantageDetailFragment.class)),
    BYSIDE_SCHEDULE(                "BySide_Schedule",                  new CallMeScheduleAction()),
    LAST_COMMUNICATIONS(            "Last_Calls",                       new LastCommunicationsLinkAction()),
    TOBI_HOME(                      "Tobi_Home",                        new FaqLinkAction()),
    ADDONS_BOLT_ON(                 "Addons_Bolt_On",                   new AddonsLinkAction()),
    CHANGE_PLAN(                    "Change_Plan",                      new ChangePlanAction()),
    SEARCH_IN_APP(                  "In_App_Search_Home",               new OffersLinkAction<>(SearchEngineFragment.class)),
    /**
     * The one-click and automatic-topup card entries share StoredCardsLinkAction and differ only
     * by the int passed to its constructor. Changing that number changes what the handler is given
     * for the label, without touching the handler class.
     */
    STORED_ONE_CLICK_CARDS(         "MemorizeCreditCards",              new StoredCardsLinkAction(1)),
    STORED_AUTOMATIC_TOPUP_CARDS(   "AutomaticTopup_CreditCards",       new StoredCardsLinkAction(0)),
    CHANGE_ADDRESS_ELIGIBILITY_HOME("ChangeAddress_Eligibility_Home",   new ChangeAddressEligibilityLinkAction()),
    SVA_STATUS(                     "SVA_Status",                       new SvaMenuLinkAction()),
    FHC(                            "FHC_Partnership",                  new FhcLinkAction()),
    AUTOMATIC_TOPUP_LIST(           "Automatic_Topup_List",             new TopupListLinkAction()),
    AUTOMATIC_TOPUP_HISTORY(        "Automatic_Topup_History",          new TopupHistoryLinkAction()),
    ADD_BOX_HOME(                   "AddBox_Home",                      new AddBoxLinkAction()),
    FIXED_CHANNELS_HOME(            "FixedChannels_Home",               new ReactFixedChannelsLinkAction()),
    HAPPY_PROGRAM(                  "Happy_Program",                    new HappyAction()),
    /**
     * HAPPY_PROGRAM_TERMS_AND_CONDITIONS is the only entry built with plain FragmentLinkAction.
     * The other Happy_Program labels use their own handler classes.
     */
    HAPPY_PROGRAM_TERMS_AND_CONDITIONS("Happy_Program_TermsAndConditions", new FragmentLinkAction<>(HappyTermsFragment.class)),
    HAPPY_PROGRAM_PARTNERS_OVERLAY( "Happy_Program_Partners_Overlay",   new HappyProgramLinkAction()),
    OFFER_5G(                       "Offer_5G",                         new Offer5GLinkAction()),
    TV_DEVICES_MANAGEMENT(          "TV_Devices_Management",            new TvDevicesManagementAction()),
    SUMMER_CAMPAIGN(                "Summer_Campaign",                  new SummerCampaignLinkAction()),
    HOTLINE_WARNING(                "Hotline_Warning",                  new HotlineWarningAction()),
    SUBSCRIPTIONS(                  "Subscriptions",                    new SubscriptionsLinkAction()),
    CAMPAIGN_30_YEARS(              "Campaign_30_Years",                new ThirtyYearsCampaignLinkAction()),
    /**
     * CAMPAIGN uses CampaignLinkAction and FIRST_CAMPAIGN uses CampaignsLinkAction, two distinct
     * handler classes whose names differ only by a trailing s.
     */
    CAMPAIGN(                       "Campaign",                         new CampaignLinkAction()),
    FIRST_CAMPAIGN(                 "First_Campaign",                   new CampaignsLinkAction()),
    SHAKE_IT(                       "Shake_It",                         new ShakeItLinkAction()),
    SECURITY_SETTINGS(              "Security_Settings",                new SecuritySettingsLinkAction()),
    PROFILE_MENU(                   "Profile_Menu",                     new ProfileSettingsLinkAction()),
    /**
     * The semicolon after this constant ends the constant list, so new destinations go before it.
     * Because fromName stops at the first match, an added entry whose label equals an earlier one
     * apart from case would never be returned.
     */
    ESIM(                           "ESim",                             new EsimLinkAction());


    /**
     * Label that identifies the destination in links. It is matched case-insensitively,
     * so it should be unique.
     */
    private String label;

    /**
     * Action associated with the destination.
     */
    private BaseLinkHandler action;

    /**
     * Enum constructors are implicitly private, so these pairs can only come from the constant
     * list above. label is accepted as nullable, but a constant with a null label could never be
     * found, because equalsIgnoreCase returns false for a null argument. Every constant shown
     * passes a non-null label and a handler.
     */
    LinkDestination(@Nullable String label, @NonNull BaseLinkHandler action) {
        this.label = label;
        this.action = action;
    }

    /**
     * @return destination that corresponds to the specified label or null if not found.
     */
    public static LinkDestination fromName(String label) {
        // Starts as null so that an empty label, which skips the scan, and a label with no match
        // both reach the same warning and null return.
        LinkDestination linkDestination = null;
        // An empty label skips the scan entirely and goes straight to the warning below.
        if (!StringUtils.isEmpty(label)) {
            // values() returns a fresh copy of the constant array on every call, and the loop
            // walks it in declaration order. A label that matches nothing therefore costs one
            // comparison for each of the 112 constants, plus the array copy.
            for (LinkDestination destination : values()) {
                // Matching ignores case but not whitespace. For example, "bill_home" resolves to
                // BILL_HOME, while "Bill_Home " with a trailing space matches nothing, returns
                // null and logs a warning.
                if (label.equalsIgnoreCase(destination.getLabel())) {
                    linkDestination = destination;
                    // Breaking on the first hit makes declaration order decide which constant wins
                    // if two labels were equal apart from case.
                    break;
                }
            }
        }
        // The message holds the label as passed in, so a miss caused by stray spaces or spelling
        // shows up in the log. String concatenation renders a null label as the text null.
        if (linkDestination == null) {
            // no destination matches the label
            AppLogger.logWarning(AppLogger.LogCategory.LINKS, "Unknown link destination [Destination: " + label + "]");
        }
        // Callers must check for null, since an unknown or empty label yields no destination
        // rather than an exception.
        return linkDestination;
    }

    /**
     * Returns the handler created with the constant. Enum constants are single instances, so every
     * caller that resolves the same destination receives the same handler object, and any state
     * that handler keeps is shared across those uses.
     */
    public BaseLinkHandler getAction() {
        return action;
    }

    /**
     * Returns the label exactly as declared, in its original case; this is the string fromName
     * compares against. The field is assigned only in the constructor.
     */
    public String getLabel() {
        return label;
    }
}
