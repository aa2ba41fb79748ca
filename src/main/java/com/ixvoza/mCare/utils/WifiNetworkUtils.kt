/*
 * Masks strings and replaces Wi-Fi network entries in the Session's stored list.
 */
@file:JvmName("WifiNetworkUtils")

package com.ixvoza.mCare.utils

import com.ixvoza.mCare.Session
import com.ixvoza.mCare.model.WifiNetwork

/**
 * Keeps the first three and last three characters and stars the rest, so "abcdefgh" gives
 * "abc**fgh".
 */
fun maskString(string: String): String {
    return string.take(3) + stars(string.length - 6) + string.takeLast(3)
}

private fun stars(count: Int): String {
    var stars = ""
    for (i in 0 until count) {
        stars += "*"
    }
    return stars
}

/**
 * Builds a new list in which each network matching both the guest flag and the frequency (compared
 * as text) becomes a fresh copy with the new SSID or password. A null or empty new value keeps the
 * old one. Other entries are reused unchanged, and the whole list is then written back to the
 * Session.
 */
fun updateWifiNetworks(guest: Boolean, frequency: String, newSsid: String?, newPassword: String?) {
    val session = Session.getInstance()
    val newList = ArrayList<WifiNetwork>()
    for (network in session.wifiNetworks) {
        if (network.frequency.toString() == frequency && network.guest == guest) {
            val newWifiNetwork = WifiNetwork()
            newWifiNetwork.frequency = network.frequency
            newWifiNetwork.guest = network.guest
            if (!newSsid.isNullOrEmpty()) {
                newWifiNetwork.ssid = newSsid
            } else {
                newWifiNetwork.ssid = network.ssid
            }
            val isNullOrEmpty = newPassword == null || newPassword.isEmpty()
            if (!isNullOrEmpty) {
                newWifiNetwork.password = newPassword
            } else {
                newWifiNetwork.password = network.password
            }
            newList.add(newWifiNetwork)
        } else {
            newList.add(network)
        }
    }
    session.wifiNetworks = newList
}
