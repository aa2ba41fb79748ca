/*
 * Fans one trigger out as a refresh call to every registered Refreshable, under this instance's
 * lock; activating and deactivating do nothing.
 */
package com.tm.observer;

public class EventDispatcher extends ObservableBase<Refreshable> implements SimpleListener {

    @Override
    public void onActivate() {
    }

    @Override
    public void onDeactivate() {
    }

    @Override
    public synchronized void onTrigger() {
        for (Refreshable listener : getListeners()) {
            listener.refresh();
        }
    }

}
