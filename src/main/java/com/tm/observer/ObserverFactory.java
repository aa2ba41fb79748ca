package com.tm.observer;

import com.tm.runtime.interfaces.TelephonyInfoProvider;

/**
 * Builds one observer for the telephony provider of a subscription (see PerSimObserver).
 */
public interface ObserverFactory<Observer> {

    Observer create(TelephonyInfoProvider telephonyInfoProvider);
}
