/*
 * Caches the device's background-data restriction status and answers data saver queries from it
 * and from whether the active network is metered. The constructor registers the instance as a data
 * saver listener with the observer manager and then calls reset once; reset re-reads the status
 * through the network info provider. Below API level 24 the status stays UNKNOWN and both queries
 * return false.
 */
package com.tm.device;

import android.annotation.TargetApi;

import com.lanberio.runtime.DeviceRuntime;
import com.lanberio.runtime.NetworkStateProvider;
import com.tm.runtime.interfaces.NetworkInfoProvider;
import com.tm.monitoring.MonitorManager;
import com.tm.observer.Resettable;

public class DataSaverMonitor implements Resettable
{
    /**
     * UNKNOWN until a reset on API 24 or later gets a status from the provider; a null provider or
     * an exception keeps the last value.
     */
    private NetworkStateProvider.RestrictBackgroundStatus state;


    public DataSaverMonitor() {
        this.state = NetworkStateProvider.RestrictBackgroundStatus.UNKNOWN;
        registerObserver();
        reset();
    }

    private void registerObserver()
    {
        MonitorManager.getInstance().getObserverManager().addDataSaverListener(this);
    }

    @Override
    @TargetApi(24)
    public void reset()
    {
        try
        {
            if (DeviceRuntime.getSdkVersion() < 24)
            {
                return;
            }
            NetworkInfoProvider appOpsChecker = DeviceRuntime.getNetworkInfoProvider();
            if (appOpsChecker != null)
            {
                state = appOpsChecker.getRestrictBackgroundStatus();
            }
        }
        catch (Exception e)
        {
            MonitorManager.reportException(e);
        }
    }

    public int getStateValue()
    {
        return state.getValue();
    }


    /**
     * Reports only whether the active network is metered; the cached status is not consulted.
     */
    @TargetApi(24)
    public boolean isDataSaverActive()
    {
        try {
            if (DeviceRuntime.getSdkVersion() < 24) {
                return false;
            }
            NetworkInfoProvider appOpsChecker = DeviceRuntime.getNetworkInfoProvider();
            if (appOpsChecker != null) {
                return appOpsChecker.isActiveNetworkMetered();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return false;
    }


    /**
     * True only when the active network is metered and the status cached by the last reset is
     * ENABLED; any exception is reported and gives false.
     */
    @TargetApi(24)
    public boolean isDataSaverEnabled()
    {
        try
        {
            if (DeviceRuntime.getSdkVersion() < 24)
            {
                return false;
            }
            NetworkInfoProvider appOpsChecker = DeviceRuntime.getNetworkInfoProvider();
            return appOpsChecker.isActiveNetworkMetered() && state == NetworkStateProvider.RestrictBackgroundStatus.ENABLED;
        } catch (Exception e)
            {
                MonitorManager.reportException(e);
            }

        return false;
    }

}
