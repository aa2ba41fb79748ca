/*
 * Relays the platform's subscription-change callback to SimpleListeners as a bare onTrigger. The
 * constructor creates that callback only on API 22 and later; onActivate and onDeactivate add and
 * remove it through the SubscriptionProvider from DeviceRuntime. On older releases nothing is
 * registered, so listeners here are not triggered.
 */
package com.tm.observer;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.SubscriptionManager;

import androidx.annotation.VisibleForTesting;

import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.SubscriptionProvider;

public class SubscriptionObserver extends ObservableBase<SimpleListener> {

    /**
     * Null below API 22 because the constructor returns before creating it.
     */
    private SubscriptionManager.OnSubscriptionsChangedListener subscriptionChangeListener;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    SubscriptionObserver() {
        // OnSubscriptionsChangedListener was added in API 22, so the anonymous subclass is only
        // created from that level up.
        if (DeviceRuntime.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        subscriptionChangeListener = new SubscriptionManager.OnSubscriptionsChangedListener() {
            @Override
            public void onSubscriptionsChanged() {
                notifySubscriptionsChanged();
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private void registerSubscriptionListener() {
        //noinspection ConstantConditions
        if (DeviceRuntime.getSdkVersion() > Build.VERSION_CODES.LOLLIPOP) {
            SubscriptionProvider subscriptionProvider = DeviceRuntime.getSubscriptionProvider();
            if (subscriptionProvider != null) {
                subscriptionProvider.addSubscriptionListener(subscriptionChangeListener);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private void unregisterSubscriptionListener() {
        //noinspection ConstantConditions
        if (DeviceRuntime.getSdkVersion() > Build.VERSION_CODES.LOLLIPOP) {
            SubscriptionProvider subscriptionProvider = DeviceRuntime.getSubscriptionProvider();
            if (subscriptionProvider != null) {
                // Removes the same instance that registerSubscriptionListener added; with no
                // provider available, both steps are skipped.
                subscriptionProvider.removeSubscriptionListener(subscriptionChangeListener);
            }
        }

    }

    @Override
    public void onActivate() {
        registerSubscriptionListener();
    }

    @Override
    public void onDeactivate() {
        unregisterSubscriptionListener();
    }

    @VisibleForTesting
    protected void notifySubscriptionsChanged() {
        // onTrigger takes no arguments, so which subscription changed is not passed on to
        // listeners.
        for (SimpleListener listener : getListeners()) {
            listener.onTrigger();
        }
    }
}
