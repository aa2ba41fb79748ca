/*
 * Event payload pairing a Wi-Fi network with its connection state flag.
 */
package com.ixvoza.mCare.events

import com.ixvoza.mCare.model.WifiNetwork

class NetworkChangeEvent(val newNetwork: WifiNetwork, val connected: Boolean)
