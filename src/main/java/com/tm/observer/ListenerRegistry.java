package com.tm.observer;

import java.util.List;

/**
 * Add, list, remove and clear for one listener type; ObserverHub fills its telephony registries
 * from TelephonyObserverFactory.
 */
public interface ListenerRegistry<Listener> {

    /**
     * Adds a new listener.
     *
     * @param listener the new listener
     */
    void addListener(Listener listener);

    /**
     * Gets a list of all currently registered listeners.
     *
     * @return list of registered listeners
     */
    List<Listener> getListeners();

    /**
     * Removes a listener.
     *
     * @param listener the listener to remove
     */
    void removeListener(Listener listener);

    /**
     * Deletes all currently registered listeners.
     */
    void clear();
}
