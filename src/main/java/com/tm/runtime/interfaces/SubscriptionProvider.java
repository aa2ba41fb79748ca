package com.tm.runtime.interfaces;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.SubscriptionManager;

import com.tm.device.subscription.SimSubscription;

import java.util.List;

/**
 * Declares SIM subscription access: the multi-SIM configuration, the current subscriptions and the
 * default data and voice subscription ids. It also adds and removes change listeners.
 */
public interface SubscriptionProvider {

    /**
     * Returns the multi-SIM configuration name as a String, e.g. "DSDSA".
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    String getMultiSimConfiguration();

    List<SimSubscription> getSubscriptions();

    /**
     * Gives the data default, while getDefaultVoiceSubscriptionId gives the voice default, and the
     * two may differ.
     */
    int getDefaultDataSubscriptionId();

    /**
     * Pairs with removeSubscriptionListener, which needs the same listener instance.
     */
    void addSubscriptionListener(final SubscriptionManager.OnSubscriptionsChangedListener listener);

    void removeSubscriptionListener(final SubscriptionManager.OnSubscriptionsChangedListener listener);

    int getDefaultVoiceSubscriptionId();

}
