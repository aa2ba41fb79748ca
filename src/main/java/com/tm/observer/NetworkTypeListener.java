/*
 * Callback carrying a network type and its override type.
 */
package com.tm.observer;

public interface NetworkTypeListener {
    public void onNetworkTypeChanged(int networkType, int overrideNetworkType);
}
