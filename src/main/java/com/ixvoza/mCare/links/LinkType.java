/*
 * Maps each link type to a string key and a single BaseLinkHandler instance created when the enum
 * class loads, so every Link built from the same constant shares that handler. Link.fromLinkType
 * uses the key as the destination and the handler as the action.
 */
package com.ixvoza.mCare.links;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.links.actions.BillDetailLinkAction;
import com.ixvoza.mCare.links.actions.BillingBillDetailLinkAction;
import com.ixvoza.mCare.links.actions.HelloLinkAction;
import com.ixvoza.mCare.links.actions.OffersLinkAction;
import com.ixvoza.mCare.links.actions.OnboardingLinkAction;
import com.ixvoza.mCare.links.actions.RegistryLinkAction;
import com.ixvoza.mCare.links.actions.WifiSettingsLinkAction;
import com.ixvoza.mCare.ui.fragments.BillingDetailFragment;
import com.ixvoza.mCare.ui.fragments.FixedTroubleshootingHelperGuideMenuFragment;
import com.ixvoza.mCare.ui.fragments.FixedTroubleshootingOptionSelectionMenuFragment;
import com.ixvoza.mCare.ui.fragments.NetperformSpeedTestFragment;
import com.ixvoza.mCare.ui.fragments.NetperformUsageFragment;

/**
 * Enum listing possible link types.
 */
public enum LinkType {
    /**
     * Five constants use OffersLinkAction, each with its own instance bound to a different
     * fragment class; the others use a dedicated handler class.
     */
    FIXED_SERVICE_TROUBLESHOOTING_OPTION_SELECTION("FixedServiceTroubleshooting_OptionSelection",
            new OffersLinkAction<>(FixedTroubleshootingOptionSelectionMenuFragment.class)),
    FIXED_SERVICE_TROUBLESHOOTING_HELPER_GUIDE("FixedServiceTroubleshooting_HelperGuide",
            new OffersLinkAction<>(FixedTroubleshootingHelperGuideMenuFragment.class)),
    WIFI_SETTINGS("WifiSettings", new WifiSettingsLinkAction()),
    BILL_LAST_MOVEMENTS_DETAIL("Bill_LastMovements_Detail", new OffersLinkAction<>(BillingDetailFragment.class)),
    BILL_LAST_MOVEMENTS_BILL_DETAIL("Bill_LastMovements_Bill_Detail", new BillingBillDetailLinkAction()),
    ONBOARDING("Onboarding", new OnboardingLinkAction()),
    REACCEPT_HELLO("Hello", new HelloLinkAction()),
    BILL_DETAIL_GRAPHIC("BillDetailGraphic", new BillDetailLinkAction()),
    CREATE_REGISTRY("CreateRegistry", new RegistryLinkAction()),
    NETPERFORM_USAGE("NetPerform_Network", new OffersLinkAction<>(NetperformUsageFragment.class)),
    NETPERFORM_SPEED_TEST("NetPerform_SpeedTest", new OffersLinkAction<>(NetperformSpeedTestFragment
            .class));

    private String key;
    private BaseLinkHandler linkAction;

    LinkType(@Nullable String key, @NonNull BaseLinkHandler linkAction)
    {
        this.key = key;
        this.linkAction = linkAction;
    }

    /**
     * Returns the shared instance itself, so any state kept in a handler is seen by every Link of
     * this type.
     */
    public BaseLinkHandler getLinkAction()
    {
        return linkAction;
    }

    public String getKey()
    {
        return key;
    }
}
