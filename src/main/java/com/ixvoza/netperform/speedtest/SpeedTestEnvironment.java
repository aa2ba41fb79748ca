/*
 * Holds one snapshot of the network environment for a speed test: a Wi-Fi flag, five cell-identity
 * strings and a signal strength. The flag and strings have no setters and are filled directly by
 * code in the same package. Signal strength goes through a package-private setter and uses a
 * sentinel for "no reading".
 */
package com.ixvoza.netperform.speedtest;

public class SpeedTestEnvironment {

    boolean wifi;
    String mcc;
    String mnc;
    String lac;
    String cid;
    String rat;
    /**
     * Integer.MIN_VALUE is the "not set" marker; a reading of exactly that value would be
     * indistinguishable from no reading.
     */
    private int signalStrength = Integer.MIN_VALUE;

    public boolean isWifi() {
        return wifi;
    }

    public String getMCC() {
        return mcc;
    }

    public String getMNC() {
        return mnc;
    }

    public String getLAC() {
        return lac;
    }

    public String getCID() {
        return cid;
    }

    public String getRAT() {
        return rat;
    }

    void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public Integer getSignalStrength() {

        // Any value above the marker counts as a reading, including 0 or a negative dBm such as
        // -85; only the marker yields null.
        if (signalStrength > Integer.MIN_VALUE) {
            return signalStrength;

        } else {

            return null;
        }
    }

    @Override
    public String toString() {

        StringBuilder result = new StringBuilder();
        result.append("wifi: ").append(wifi).append("\n");
        result.append("CID: ").append(cid != null ? cid : "N/A").append("\n");
        result.append("LAC: ").append(lac != null ? lac : "N/A").append("\n");
        result.append("MCC: ").append(mcc != null ? mcc : "N/A").append("\n");
        result.append("MNC: ").append(mnc != null ? mnc : "N/A").append("\n");
        result.append("RAT: ").append(rat != null ? rat : "N/A").append("\n");
        result.append("Signal strength [dBm]: ");

        if (signalStrength > Integer.MIN_VALUE)
            result.append(signalStrength);
        else
            result.append("N/A");

        return result.toString();
    }
}
