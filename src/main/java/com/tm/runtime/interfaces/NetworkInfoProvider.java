/*
 * Declares connectivity queries: the mobile data setting as an int, the active network and whether
 * it is metered, tethered interfaces and background data restriction. It also covers per-Network
 * info, link properties, capabilities and network callbacks.
 */
package com.tm.runtime.interfaces;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lanberio.runtime.NetworkStateProvider;

/**
 * Members marked RequiresApi need that API level or newer. getMobileDataEnabled,
 * getActiveNetworkInfo and isActiveNetworkMetered carry no such bound.
 */
public interface NetworkInfoProvider {

    int getMobileDataEnabled();

    NetworkInfo getActiveNetworkInfo();

    boolean isActiveNetworkMetered();

    String[] getTetheredIfaces();

    /**
     * Returns the runtime's own RestrictBackgroundStatus type, not a platform constant.
     */
    NetworkStateProvider.RestrictBackgroundStatus getRestrictBackgroundStatus();

    /**
     * Takes a Network handle such as one returned by getAllNetworks or getActiveNetwork.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    NetworkInfo getNetworkInfo(final Network network);

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    Network[] getAllNetworks();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    LinkProperties getLinkProperties(final Network network);

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    NetworkCapabilities getNetworkCapabilities(final Network network);

    @RequiresApi(api = Build.VERSION_CODES.M)
    Network getActiveNetwork();

    /**
     * Pairs with unregisterNetworkCallback, which needs the same callback instance.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    void registerNetworkCallback(final ConnectivityManager.NetworkCallback callback);

    @RequiresApi(api = Build.VERSION_CODES.N)
    void unregisterNetworkCallback(final ConnectivityManager.NetworkCallback callback);
}
