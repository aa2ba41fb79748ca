/*
 * Keeps a cached list of SIM subscriptions along with the multi-SIM flag and configuration, and
 * rebuilds all of them in refresh. Refresh runs during construction, again after a five-minute
 * delay scheduled there, when the screen turns off, and when the subscription listener registered
 * with the ObserverHub fires onTrigger. Each rebuild takes the subscription provider's list and
 * fills in, per entry, the default data and voice flags, the TAC, the device and subscriber ids, a
 * shortened subscriber id and the offload flag. When the rebuilt list differs from the previous
 * one, every subscription is reported as a metadata tag and the event dispatcher is triggered.
 */
package com.tm.device.subscription;

import android.annotation.TargetApi;
import android.os.Build;

import com.tm.cell.CellSnapshot;
import com.tm.monitoring.MonitorManager;
import com.tm.observer.ObserverHub;
import com.tm.observer.ScreenObserver;
import com.tm.observer.ScreenStateListener;
import com.tm.observer.SimpleListener;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.SubscriptionProvider;
import com.tm.runtime.interfaces.TelephonyInfoProvider;
import com.tm.scheduling.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Retrieves all available SIM information metadata on a device, if multiple
 * sims are available.
 */
public class DualSimInfo implements SimpleListener, ScreenStateListener {
    private boolean dualSim = false;
    private String multiSimConfiguration = "";
    /**
     * List of sim specific information, if available
     */
    private List<SimSubscription> subscriptions = new ArrayList<>();

    /**
     * Snapshot of the previous refresh's list, compared with the new one to decide whether a
     * change is reported.
     */
    private List<SimSubscription> lastSubscriptions = new ArrayList<>();

    public DualSimInfo(ObserverHub mObserverHub) {
        mObserverHub.addSubscriptionListener(this);
        mObserverHub.addScreenListener(this);
        // The first refresh runs here, so the fields are filled as soon as the constructor
        // returns.
        refresh();
        scheduleRefresh();

    }

    /**
     * Mutates and returns the provider's own entries; each default flag comes from comparing the
     * entry's subscriptionId with the provider's default data or voice id.
     */
    private List<SimSubscription> buildSubscriptions(SubscriptionProvider subscriptionProvider) {
        final List<SimSubscription> subscriptions = subscriptionProvider.getSubscriptions();
        for (SimSubscription subscription : subscriptions) {
            subscription.isDefaultData = subscription.subscriptionId == subscriptionProvider.getDefaultDataSubscriptionId();
            subscription.isDefaultVoice = subscription.subscriptionId == subscriptionProvider.getDefaultVoiceSubscriptionId();
            updateNetworkInfo(subscription, MonitorManager.hasUserOnlyPermission());
            updateOperator(subscription);
            updateRoaming(subscription);
        }
        return subscriptions;
    }

    private void updateOperator(SimSubscription subscription) {
        try {
            final String subscriberId = DeviceRuntime.getSignalProvider().getSubscriberIdForSubscription(subscription.subscriptionId);
            // Only ids longer than six characters are cut. For example, a 10-character id
            // keeps its first 4 characters; otherwise the previous value stays.
            if (subscriberId != null && subscriberId.length() > 6) {
                subscription.simIdentifierRaw = subscriberId.substring(0, subscriberId.length() - 6);
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    @TargetApi(23)
    private void updateNetworkInfo(SimSubscription subscription, boolean hasUserOnlyPermission) {
        try {
            // Runs only above LOLLIPOP_MR1; below that, tac, deviceId and simIdentifier keep their
            // previous values.
            if (DeviceRuntime.getSdkVersion() > Build.VERSION_CODES.LOLLIPOP_MR1) {
                final TelephonyInfoProvider telephonyInfoProvider = DeviceRuntime.getSignalProvider();
                final String deviceId = telephonyInfoProvider.getDeviceIdForSlot(subscription.simSlotIndex);
                subscription.tac = telephonyInfoProvider.getTypeAllocationCodeForSlot(subscription.simSlotIndex);
                // The device id and subscriber id are stored only with the user-only permission;
                // the TAC is stored either way.
                if (hasUserOnlyPermission) {
                    subscription.deviceId = deviceId;
                    subscription.simIdentifier = telephonyInfoProvider.getSubscriberIdForSubscription(subscription.subscriptionId);
                }
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Order-insensitive test that uses SimSubscription.equals, which ignores timestamp and
     * networkOffloadEnabled, so lists that differ only in those fields count as the same; a null
     * list on either side gives false.
     */
    private boolean sameSubscriptions(List<SimSubscription> infoList, List<SimSubscription> newInfoList) {
        return newInfoList != null && infoList != null &&  newInfoList.size() == infoList.size()
                && newInfoList.containsAll(infoList);
    }

    private void updateRoaming(SimSubscription subscription) {
        try {
            subscription.networkOffloadEnabled = DeviceRuntime.getWifiInfoProvider()
                    .isNetworkOffloadEnabled(subscription.subscriptionId, true);
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    private void scheduleRefresh() {
        Schedulers.getEventScheduler2().scheduleDelayed(5L, TimeUnit.MINUTES, this::refresh);

    }

    /**
     * Writes dualSIMInf{v{1}ds{1 or 0}dst{configuration}, then each subscription's toJson keyed
     * e0, e1, ..., and a closing brace; nothing is written to a null builder.
     */
    public void appendDebug(final StringBuilder sb) {
        if (sb != null) {
            sb.append("dualSIMInf{");
            sb.append("v{").append(1).append("}");
            sb.append("ds{").append(dualSim ? "1" : "0").append("}");
            sb.append("dst{").append(multiSimConfiguration).append("}");
            for (int i = 0; i < subscriptions.size(); i++) {
                sb.append(subscriptions.get(i).toJson(i));
            }
            sb.append("}");
        }
    }

    /**
     * True when any subscription is the default for the requested domain; any domain other than
     * DATA or VOICE gives false.
     */
    boolean hasServiceDomain(final CellSnapshot.ServiceDomain serviceDomain) {
        boolean hasServiceDomain = false;
        for (SimSubscription simProfile : this.subscriptions) {
            if (serviceDomain == CellSnapshot.ServiceDomain.DATA && simProfile.isDefaultData()) {
                hasServiceDomain = true;
                break;
            } else if (serviceDomain == CellSnapshot.ServiceDomain.VOICE && simProfile.isDefaultVoice()) {
                hasServiceDomain = true;
                break;
            }
        }
        return hasServiceDomain;
    }

    @Override
    public void onScreenOff(ScreenObserver.DisplayState displayState) {
        refresh();
    }

    public void onScreenOn(ScreenObserver.DisplayState displayState) {

    }

    public List<SimSubscription> getSubscriptions() {
        return subscriptions;
    }

    boolean isDualSim() {
        // Unlike isEnabled, which returns the raw flag, this also requires an SDK above LOLLIPOP.
        return DeviceRuntime.getSdkVersion() > Build.VERSION_CODES.LOLLIPOP && dualSim;
    }

    public boolean isEnabled() {
        return dualSim;
    }

    /**
     * Adds one SubInf tag per subscription; every tag is built with toMessage, so each entry is
     * keyed e0.
     */
    public void reportSubscriptions() {
        if (this.subscriptions == null) {
            return;
        }
        for (SimSubscription subscription : subscriptions) {
            MonitorManager.getInstance().appendMetadataTag("SubInf",
                    subscription.toMessage());
        }
    }

    @TargetApi(21)
    public synchronized void refresh() {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                final TelephonyInfoProvider telephonyInfoProvider = DeviceRuntime.getSignalProvider();
                final SubscriptionProvider subscriptionProvider = DeviceRuntime.getSubscriptionProvider();
                dualSim = telephonyInfoProvider.isMultiSim();
                // From API 22 the configuration comes from the subscription provider; on API 21 it
                // comes from the telephony provider.
                if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    multiSimConfiguration = subscriptionProvider.getMultiSimConfiguration();
                } else {
                    multiSimConfiguration = telephonyInfoProvider.getMultiSimConfiguration();
                }
                // The subscription list is rebuilt only above API 21; on API 21 it keeps its
                // previous value.
                if (DeviceRuntime.getSdkVersion() > Build.VERSION_CODES.LOLLIPOP) {
                    subscriptions = buildSubscriptions(subscriptionProvider);
                    if (!sameSubscriptions(lastSubscriptions, subscriptions)) {
                        reportSubscriptions();
                        MonitorManager.getInstance().getObserverManager().getEventDispatcher().onTrigger();
                    }
                    // Copies only the list, so lastSubscriptions keeps its own list while sharing
                    // the SimSubscription objects.
                    lastSubscriptions = new ArrayList<>(subscriptions);
                }
            } catch (Exception e) {
                MonitorManager.reportException(e);
            }
        }
    }

    @Override
    public void onTrigger() {
        refresh();
    }
}
