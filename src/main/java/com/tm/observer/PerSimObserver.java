/*
 * Spreads one listener registry over one inner observer per active SIM subscription, each built by
 * the factory from that subscription's signal provider. addListener, removeListener and clear go
 * to every inner observer, and getListeners merges their listeners. refresh rebuilds the inner
 * observers from the current subscriptions and re-adds the listeners held before.
 */
package com.tm.observer;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.tm.device.subscription.SimSubscription;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.TelephonyInfoProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RequiresApi(api = 22)
public class PerSimObserver<Observer extends ListenerRegistry<Listener>, Listener> implements ListenerRegistry<Listener>, Refreshable {
    private final List<Observer> observers = new ArrayList<>();
    private final ObserverFactory<Observer> factory;


    PerSimObserver(ObserverFactory<Observer> factory, ObserverHub hub) {
        this.factory = factory;
        loadSubscriptions();
        // Registered with the hub so that it can call refresh.
        hub.addEventListener(this);
    }

    // one observer per active subscription
    private synchronized void populate(ObserverFactory<Observer> factory, List<SimSubscription> subscriptions) {
        for (SimSubscription subscription : subscriptions) {
            // With no subscriptions there are no inner observers, and listeners added in that
            // state are not kept anywhere.
            Observer observer = factory.create(DeviceRuntime.getSignalProvider().forSubscription(subscription.getSubscriptionId()));
            observers.add(observer);
        }
    }

    private synchronized void loadSubscriptions() {
        populate(factory, DeviceRuntime.getSubscriptionProvider().getSubscriptions());
    }

    @Override
    public synchronized void addListener(@NonNull Listener listener) {
        for (Observer observer : observers) {
            observer.addListener(listener);
        }
    }

    @Override
    public synchronized void removeListener(@NonNull Listener listener) {
        for (Observer observer : observers) {
            observer.removeListener(listener);
        }
    }

    @Override
    public synchronized void clear() {
        for (Observer observer : observers) {
            observer.clear();
        }
    }

    @Override
    public void refresh() {
        synchronized (this) {
            // backup listeners
            List<Listener> backup = getListeners();

            // reset and repopulate
            clear();
            observers.clear();
            populate(factory, DeviceRuntime.getSubscriptionProvider().getSubscriptions());

            // restore listeners
            for (Listener listener : backup) {
                addListener(listener);
            }
        }
    }

    @NonNull
    @Override
    public synchronized List<Listener> getListeners() {
        // A set, so a listener held by several inner observers appears once; order is not kept.
        Set<Listener> mergeSet = new HashSet<>();
        for (Observer observer: observers) {
            mergeSet.addAll(observer.getListeners());
        }
        return new ArrayList<>(mergeSet);
    }

    interface ObserverFactory<O> {
        /**
         * Builds one inner observer bound to a single subscription's telephony provider.
         */
        O create(@NonNull TelephonyInfoProvider telephonyProvider);
    }
}
