/*
 * Converts four WifiManager broadcasts into WifiListener calls: scan results are fetched from the
 * WifiInfoProvider, while network info, RSSI and Wi-Fi state are taken from the intent extras.
 * onActivate registers the filter for these actions and onDeactivate unregisters it. onReceive2
 * switches on the action, and every failure inside it is reported through MonitorManager instead
 * of being rethrown.
 */
package com.tm.observer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.WifiInfoProvider;
import com.tm.monitoring.MonitorManager;

import java.util.List;

public class WifiObserver extends BroadcastObserver<WifiListener> {

    /**
     * May be null; scan-result broadcasts then notify nobody.
     */
    private WifiInfoProvider wifiInfoProvider;

    WifiObserver(Context context) {
        super(context);
        wifiInfoProvider = DeviceRuntime.getWifiInfoProvider();
    }

    @Override
    public void onActivate() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        iFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        iFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerFilter(iFilter);
    }

    @Override
    public void onDeactivate() {
        unregisterFilter();
    }

    @Override
    public void onReceive2(Context context, Intent intent) {
        try {
            // Calling getExtras on a null intent throws, and like every other failure here it ends
            // in the catch below.
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            // A switch on a null String throws, so a null or empty action is mapped to the empty
            // string, which matches no case and is ignored.
            switch (TextUtils.isEmpty(action) ? "" : action) {
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    if (wifiInfoProvider != null) {
                        // The results come from the provider at handling time, not from the
                        // intent.
                        notifyScanResultsChanged(wifiInfoProvider.getScanResults());
                    }
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    if (bundle != null) {
                        // If the extra is missing, bundle.get returns null and listeners receive a
                        // null NetworkInfo.
                        notifyNetworkInfoChanged((android.net.NetworkInfo) bundle.get(WifiManager.EXTRA_NETWORK_INFO));
                    }
                    break;
                case WifiManager.RSSI_CHANGED_ACTION:
                    if (bundle != null) {
                        // The cast unboxes the Object from bundle.get; a missing extra yields
                        // null, the unboxing throws, and the catch reports it without calling any
                        // listener.
                        notifyRssiChanged((int) bundle.get(WifiManager.EXTRA_NEW_RSSI));
                    }
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    if (bundle != null) {
                        // The Wi-Fi state int from WifiManager is passed to listeners unchanged.
                        notifyWifiStateChanged((int) bundle.get(WifiManager.EXTRA_WIFI_STATE));
                    }
                    break;
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    @VisibleForTesting
    protected void notifyRssiChanged(int rssi) {
        // Each notify method calls every listener from getListeners in turn with the same value.
        for (WifiListener listener : getListeners()) {
            listener.onRssiChanged(rssi);
        }
    }

    @VisibleForTesting
    protected void notifyNetworkInfoChanged(NetworkInfo networkInfo) {
        for (WifiListener listener : getListeners()) {
            listener.onNetworkInfoChanged(networkInfo);
        }
    }

    @VisibleForTesting
    protected void notifyScanResultsChanged(List<ScanResult> scanResults) {
        for (WifiListener listener : getListeners()) {
            listener.onScanResultsChanged(scanResults);
        }
    }

    @VisibleForTesting
    protected void notifyWifiStateChanged(int wifiState) {
        for (WifiListener listener : getListeners()) {
            listener.onWifiStateChanged2(wifiState);
        }
    }

}
