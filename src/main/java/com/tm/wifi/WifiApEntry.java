/*
 * Collects what is known about one Wi-Fi access point at one timestamp and turns it into a "wai"
 * message. Capabilities and a WifiConfiguration are filled in through setters after construction.
 */
package com.tm.wifi;

import android.net.wifi.WifiConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.message.Message2;

class WifiApEntry {

    private final long timestamp;
    @Nullable
    private final String bssid;
    @Nullable
    private final String ssid;
    @Nullable
    private String capabilities;
    @Nullable
    private WifiConfiguration wifiConfig;

    WifiApEntry(long timestamp, @Nullable String bssid, @Nullable String ssid) {
        // Starts empty, so "cap" is left out until setCapabilities supplies a value.
        this.capabilities = "";
        this.wifiConfig = null;
        this.timestamp = timestamp;
        this.bssid = bssid;
        this.ssid = ssid;
    }

    /**
     * With neither BSSID nor SSID the result is an empty message with no timestamp; otherwise null
     * or empty fields are left out of the body.
     */
    @NonNull
    Message2 toMessage() {
        if ((bssid == null) && (ssid == null)) {
            return new Message2();
        }

        Message2 body = new Message2();
        body.putTime("t", timestamp);

        if ((bssid != null) && (bssid.length() > 0)) {
            body.putString("bssid", bssid);
        }

        if ((ssid != null) && (ssid.length() > 0)) {
            body.putString("ssid", ssid);
        }

        if ((capabilities != null) && (capabilities.length() > 0)) {
            body.putString("cap", capabilities);
        }

        if ((wifiConfig != null) && (wifiConfig.allowedKeyManagement.size() > 0)) {
            // BitSet.toString gives a form such as "{1, 3}", which becomes "1, 3" once the braces
            // are removed.
            String keyManagement = wifiConfig.allowedKeyManagement.toString().replace("{", "").replace("}", "");
            body.putString("km", keyManagement);
        }

        return new Message2().putMessage("wai", body);
    }

    void setConfiguration(@Nullable WifiConfiguration wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    void setCapabilities(@Nullable String capabilities) {
        this.capabilities = capabilities;
    }
}
