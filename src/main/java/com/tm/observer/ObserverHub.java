/*
 * Builds one instance of every observer and every telephony listener registry when constructed,
 * then routes each typed add or remove call to the matching instance. Context-based observers are
 * constructed directly, while the telephony registries come from TelephonyObserverFactory, which
 * is handed the hub itself. Every one of these fields is final, so releaseAll only empties them
 * and later registrations go into the same instances. Observers can chain through the hub:
 * RoamingObserver fetches it from MonitorManager on activation and registers itself here as a
 * signal, battery-change and screen listener.
 */
package com.tm.observer;

import android.content.Context;

import com.tm.lifecycle.LifecycleController;

/**
 * Class to manage all internal observer
 */
public class ObserverHub {

    // //////////////////////////////////////////////////////////////////////////
    // PUBLIC
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Adds an intent listener
     *
     * @param listener class implementing onReceive and onUpdate method which will be called on
     *                 new observed intents
     */
    public void addIntentListener(IntentListener2 listener) {
        // The IntentListener2 goes straight to the IntentObserver; the hub keeps no list of its
        // own.
        intentObserver.addListener(listener);
    }

    /**
     * Removes an intent listener
     *
     * @param listener previously added {@link IntentListener2}
     */
    public void removeIntentListener(IntentListener2 listener) {
        intentObserver.removeListener(listener);
    }

    // //////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// OBSERVER //////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    private final WifiObserver wifiObserver;
    /**
     * Notifies SimpleListeners through onTrigger; filled by addSubscriptionListener.
     */
    private final SubscriptionObserver subscriptionObserver;
    /**
     * Receives BatteryListeners through addPowerListener and removePowerListener.
     */
    private final PowerStateObserver powerObserver;
    /**
     * Holds IntentListeners; RoamingObserver adds itself here through addBatteryChangedListener.
     */
    private final BatteryIntentObserver batteryChangedObserver;
    private final ScreenObserver screenObserver;
    /**
     * Built without a Context; on activation it looks this hub up through MonitorManager and
     * registers itself with the signal, battery-changed and screen observers.
     */
    private final RoamingObserver roamingObserver;
    /**
     * Holds the IntentListener2 instances from addIntentListener and removeIntentListener.
     */
    private final IntentObserver intentObserver;
    private final DataSaverObserver dataSaverObserver;
    /**
     * Declared as a BatteryObserver, yet addPermissionStateListener and
     * removePermissionStateListener route StateListeners here.
     */
    private final BatteryObserver permissionStateObserver;
    /**
     * A ForegroundObserver that takes ObserverCallbacks through addSessionListener and
     * removeSessionListener.
     */
    private final ForegroundObserver sessionObserver;
    /**
     * A NetworkTypeObserver that takes ValueListeners through addCounterListener and
     * removeCounterListener.
     */
    private final NetworkTypeObserver counterObserver;
    /**
     * Because it implements SimpleListener, it can be passed to any method taking one, such as
     * addSubscriptionListener, so that each trigger refreshes every Refreshable added through
     * addEventListener.
     */
    private final EventDispatcher eventDispatcher;
    private final ListenerRegistry<SignalStrengthListener> signalStrengthListeners;
    private final ListenerRegistry<SignalListListener> physicalChannelListeners;
    private final ListenerRegistry<ImsListener> imsListeners;
    /**
     * RadioListeners from addSignalListener, in the registry made by createRadioObserver.
     */
    private final ListenerRegistry<RadioListener> signalListeners;
    private final ListenerRegistry<NetworkTypeListener> networkTypeListeners;
    private final ListenerRegistry<CellListener> cellListeners;
    /**
     * SignalChangeListeners from addDataListener, in the registry made by
     * createDataConnectionStateObserver.
     */
    private final ListenerRegistry<SignalChangeListener> dataListeners;
    /**
     * QosListener2 instances, in the registry made by createServiceStateObserver.
     */
    private final ListenerRegistry<QosListener2> qosListeners;
    private final ListenerRegistry<DataConnectionListener> dataConnectionListeners;
    /**
     * QosListeners from addDisplayInfoListener, in the registry made by createDisplayInfoObserver.
     */
    private final ListenerRegistry<QosListener> displayInfoListeners;
    /**
     * Not a ListenerRegistry: it takes ConnectivityListeners and is emptied through clearAll
     * instead of clear.
     */
    private final SpeedTestRegistry speedTestRegistry;


    public ObserverHub(Context ctx, LifecycleController lifecycleController) {
        wifiObserver = new WifiObserver(ctx);
        subscriptionObserver = new SubscriptionObserver();
        counterObserver = new NetworkTypeObserver();
        powerObserver = new PowerStateObserver(ctx);
        batteryChangedObserver = new BatteryIntentObserver(ctx);
        screenObserver = new ScreenObserver(ctx);
        roamingObserver = new RoamingObserver();
        intentObserver = new IntentObserver(ctx);
        dataSaverObserver = new DataSaverObserver(ctx);
        sessionObserver = new ForegroundObserver();
        eventDispatcher = new EventDispatcher();
        // The only observer that gets the LifecycleController as well as the Context.
        permissionStateObserver = new BatteryObserver(ctx,lifecycleController);
        // The hub passes itself to the factory before the remaining fields are assigned, so
        // anything the factory calls back on this hub sees physicalChannelListeners and
        // speedTestRegistry still null.
        signalListeners = TelephonyObserverFactory.createRadioObserver(this);
        signalStrengthListeners = TelephonyObserverFactory.createSignalStrengthObserver(this);
        networkTypeListeners = TelephonyObserverFactory.createNetworkTypeObserver(this);
        cellListeners = TelephonyObserverFactory.createCellLocationObserver(this);
        dataListeners = TelephonyObserverFactory.createDataConnectionStateObserver(this);
        qosListeners = TelephonyObserverFactory.createServiceStateObserver(this);
        imsListeners = TelephonyObserverFactory.createImsObserver(this);
        dataConnectionListeners = TelephonyObserverFactory.createDataConnectionObserver(this);
        displayInfoListeners = TelephonyObserverFactory.createDisplayInfoObserver(this);
        // Assigned last among the factory registries; the add and remove methods for
        // physical-channel listeners test it for null before use.
        physicalChannelListeners = TelephonyObserverFactory.createPhysicalChannelObserver(this);
        speedTestRegistry = new SpeedTestRegistry();
    }

    // //////////////////////////////////////////////////////////////////////////
    // SET LISTENERS
    // //////////////////////////////////////////////////////////////////////////

    // ////////////////////////////////// ADD ///////////////////////////////////

    public void addSessionListener(ObserverCallback listener) {
        sessionObserver.addListener(listener);
    }

    public void addWifiListener(WifiListener listener) {
        wifiObserver.addListener(listener);
    }

    public void addBatteryChangedListener(IntentListener listener) {
        batteryChangedObserver.addListener(listener);
    }

    public void addPowerListener(BatteryListener listener) {
        powerObserver.addListener(listener);
    }

    public void addPermissionStateListener(StateListener listener) {
        permissionStateObserver.addListener(listener);
    }

    public void addScreenListener(ScreenStateListener listener) {
        screenObserver.addListener(listener);
    }

    public void addRoamingListener(RoamingListener listener) {
        roamingObserver.addListener(listener);
    }

    public void addDataSaverListener(Resettable listener) {
        dataSaverObserver.addListener(listener);
    }

    public void addCounterListener(ValueListener listener) {
        counterObserver.addListener(listener);
    }

    public void addSubscriptionListener(SimpleListener listener) {
        // SimpleListeners added here get onTrigger on each subscription-change callback that
        // SubscriptionObserver has registered with the platform.
        subscriptionObserver.addListener(listener);
    }

    /**
     * The QosListener2 registry is separate from the QosListener registry behind
     * addDisplayInfoListener.
     */
    public void addQosListener(QosListener2 listener) {
        qosListeners.addListener(listener);
    }

    public void addSignalListener(RadioListener listener) {
        signalListeners.addListener(listener);
    }

    public void addImsListener(ImsListener listener) {
        imsListeners.addListener(listener);
    }

    public void addNetworkTypeListener(NetworkTypeListener listener) {
        networkTypeListeners.addListener(listener);
    }

    /**
     * Package-private, so signal-strength listeners can only be registered from inside
     * com.tm.observer.
     */
    void addSignalStrengthListener(SignalStrengthListener listener) {
        signalStrengthListeners.addListener(listener);
    }

    void addCellListener(CellListener listener) {
        // Package-private, like the signal-strength pair, so only code in com.tm.observer can add
        // or remove cell listeners.
        cellListeners.addListener(listener);
    }

    void removeSignalStrengthListener(SignalStrengthListener listener) {
        signalStrengthListeners.removeListener(listener);
    }

    void removeCellListener(CellListener listener) {
        cellListeners.removeListener(listener);
    }

    public void addDataConnectionListener(DataConnectionListener listener) {
        dataConnectionListeners.addListener(listener);
    }

    public void addDataListener(SignalChangeListener listener) {
        dataListeners.addListener(listener);
    }

    // ////////////////////////////////// REMOVE ///////////////////////////////////
    public void removeSessionListener(ObserverCallback listener) {
        sessionObserver.removeListener(listener);
    }

    public void removeCounterListener(ValueListener listener) {
        counterObserver.removeListener(listener);
    }

    public void removeRoamingListener(RoamingListener listener) {
        roamingObserver.removeListener(listener);
    }

    public void removeSignalListener(RadioListener listener) {
        signalListeners.removeListener(listener);
    }

    public void removeDataConnectionListener(DataConnectionListener listener) {
        dataConnectionListeners.removeListener(listener);
    }

    public void removeWifiListener(WifiListener listener) {
        wifiObserver.removeListener(listener);
    }

    public void removeDisplayInfoListener(QosListener listener) {
        displayInfoListeners.removeListener(listener);
    }

    public void removePhysicalChannelListener(SignalListListener listener) {
        // Reading the field into a local makes the null check and the call use the same reference;
        // while it is null, the listener is ignored without error.
        ListenerRegistry<SignalListListener> physicalChannelListeners = this.physicalChannelListeners;
        if (physicalChannelListeners != null) {
            physicalChannelListeners.removeListener(listener);
        }
    }

    public void removeScreenListener(ScreenStateListener listener) {
        screenObserver.removeListener(listener);
    }

    public void removePowerListener(BatteryListener listener) {
        powerObserver.removeListener(listener);
    }

    public void removePermissionStateListener(StateListener listener) {
        permissionStateObserver.removeListener(listener);
    }

    public void removeDataListener(SignalChangeListener listener) {
        dataListeners.removeListener(listener);
    }

    public void removeBatteryChangedListener(IntentListener listener) {
        batteryChangedObserver.removeListener(listener);
    }

    public void removeNetworkTypeListener(NetworkTypeListener listener) {
        networkTypeListeners.removeListener(listener);
    }

    public void removeImsListener(ImsListener listener) {
        imsListeners.removeListener(listener);
    }

    public void removeQosListener(QosListener2 listener) {
        qosListeners.removeListener(listener);
    }


    /**
     * Hands out the shared registry itself, so listeners added through addSpeedTestListener land in
     * this same instance.
     */
    public SpeedTestRegistry getSpeedTestRegistry() {
        return speedTestRegistry;
    }

    /**
     * Empties the listed registries and observers, then the speed-test registry through clearAll.
     * Nothing is recreated, so listeners added afterwards go into the same instances.
     */
    public void releaseAll() {
        // Each registry is emptied in place; nothing here deactivates or recreates an observer, so
        // no fields are reassigned.
        signalStrengthListeners.clear();
        signalListeners.clear();
        wifiObserver.clear();
        subscriptionObserver.clear();
        counterObserver.clear();
        networkTypeListeners.clear();
        cellListeners.clear();
        powerObserver.clear();
        batteryChangedObserver.clear();
        screenObserver.clear();
        roamingObserver.clear();
        dataListeners.clear();
        intentObserver.clear();
        dataSaverObserver.clear();
        qosListeners.clear();
        imsListeners.clear();
        sessionObserver.clear();
        permissionStateObserver.clear();
        dataConnectionListeners.clear();
        displayInfoListeners.clear();
        speedTestRegistry.clearAll();
    }

    public void addDisplayInfoListener(QosListener listener) {
        // Pairs with removeDisplayInfoListener; both address the QosListener registry, not the
        // QosListener2 one behind addQosListener.
        displayInfoListeners.addListener(listener);
    }

    public void addEventListener(Refreshable listener) {
        // Refreshables added here are refreshed, in the order getListeners returns them, each time
        // the dispatcher's onTrigger runs.
        eventDispatcher.addListener(listener);
    }

    public void addPhysicalChannelListener(SignalListListener listener) {
        // Same local-copy null check as in removePhysicalChannelListener; a listener offered while
        // the registry is null is not kept, so it stays unregistered even after the field is set.
        ListenerRegistry<SignalListListener> physicalChannelListeners = this.physicalChannelListeners;
        if (physicalChannelListeners != null) {
            physicalChannelListeners.addListener(listener);
        }
    }

    public EventDispatcher getEventDispatcher() {
        // Returns the single dispatcher created in the constructor; every caller gets the same
        // instance.
        return eventDispatcher;
    }

    /**
     * Speed-test listeners are ConnectivityListeners held in the SpeedTestRegistry that
     * getSpeedTestRegistry returns.
     */
    public void addSpeedTestListener(ConnectivityListener listener) {
        speedTestRegistry.addListener(listener);
    }

    /**
     * Guarded by this hub's monitor: both addPending and removePending synchronize on the hub
     * instance.
     */
    private final java.util.List<StateListener> pendingObservers = new java.util.ArrayList<>();

    /** Holds an observer that waits for a permission before it registers. */
    public synchronized void addPending(StateListener observer) {
        // The contains check, which compares by equals, keeps each observer in the list at most
        // once, so registering the same observer twice still leaves one entry.
        if (!pendingObservers.contains(observer)) {
            pendingObservers.add(observer);
        }
    }

    public synchronized void removePending(StateListener observer) {
        // ArrayList.remove drops only the first equal entry and ignores absent ones; since
        // addPending stores no duplicates, one call removes an observer completely.
        pendingObservers.remove(observer);
    }
}
