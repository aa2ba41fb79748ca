/*
 * Holds the network details of a measurement (Wi-Fi flag, cell and operator codes, radio
 * technology and signal strength) and renders them one field per line, printing N/A for any
 * missing value.
 */
package com.ixvoza.netperform.speedtest;

public class SpeedTestConnectionInfo {
    boolean wifi;
    String cid;
    String lac;
    String mcc;
    String mnc;
    String rat;
    /**
     * Integer.MIN_VALUE marks an unknown strength, which toString prints as N/A; any other value,
     * e.g. -85, prints as is.
     */
    private int signalStrength = Integer.MIN_VALUE;

    void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    @Override
    public String toString() {
        return "wifi: " + wifi + "\n" +
                "CID: " + (cid != null ? cid : "N/A") + "\n" +
                "LAC: " + (lac != null ? lac : "N/A") + "\n" +
                "MCC: " + (mcc != null ? mcc : "N/A") + "\n" +
                "MNC: " + (mnc != null ? mnc : "N/A") + "\n" +
                "RAT: " + (rat != null ? rat : "N/A") + "\n" +
                "Signal strength [dBm]: " + (signalStrength > Integer.MIN_VALUE ? signalStrength : "N/A");
    }
}
