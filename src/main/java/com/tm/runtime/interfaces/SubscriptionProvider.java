package com.tm.runtime.interfaces;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.SubscriptionManager;

import com.tm.device.subscription.SimSubscription;

import java.util.List;

public interface SubscriptionProvider {

    /**
     * Returns the id as a String, not the platform's int.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    String getDefaultSubscriptionId();

    List<SimSubscription> getSubscriptions();

    int getActiveSubscriptionCount();

    /**
     * A listener added here must be removed with the same instance.
     */
    void addSubscriptionListener(final SubscriptionManager.OnSubscriptionsChangedListener listener);

    void removeSubscriptionListener(final SubscriptionManager.OnSubscriptionsChangedListener listener);

    int getSimCount();

}
