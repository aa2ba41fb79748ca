/*
 * Compares consecutive Wi-Fi scans to measure how much the radio environment has changed. Each
 * update moves the current BSSID-to-level map into the previous slot and rebuilds the current map
 * from the new scan. computeDistance pads both maps to the union of BSSIDs, counting a missing AP
 * as the weakest level 150, and sums a divergence term per AP. getFingerprint and getMatchScore
 * both recompute that distance from the two stored maps.
 */
package com.tm.wifi;

import android.net.wifi.ScanResult;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiFingerprint {

    private final double log2 = Math.log(2);
    private HashMap<String, ApSignal> previousSamples = null;
    private HashMap<String, ApSignal> currentSamples = null;
    /**
     * Number of distinct BSSIDs in the latest scan, which is written first in the fingerprint
     * string.
     */
    private long sampleCount = 0;

    public WifiFingerprint(@Nullable List<ScanResult> wr) {
        this.currentSamples = new HashMap<>();
        updateSamples(wr);
    }

    private HashMap<String, ApSignal> copySamples(HashMap<String, ApSignal> source) {
        if (source == null) {
            return null;
        }
        HashMap<String, ApSignal> result = new HashMap<>();
        for (final String k : source.keySet()) {
            result.put(k, new ApSignal(k, source.get(k).getLevel()));
        }
        return result;
    }

    private Set<String> unionKeys(Set<String> keysetA, Set<String> keysetB) {
        Set<String> keySet = new HashSet<>();
        for (final String s : keysetA) {
            keySet.add(s);
        }
        for (final String s : keysetB) {
            if (!keySet.contains(s)) {
                keySet.add(s);
            }
        }
        return keySet;
    }

    /**
     * A null scan leaves both maps as they were; when a scan holds duplicate BSSIDs, the last
     * entry is kept.
     */
    private void updateSamples(@Nullable List<ScanResult> scanResults) {
        if (scanResults == null) {
            return;
        }
        this.previousSamples = null;
        this.previousSamples = copySamples(this.currentSamples);
        this.currentSamples = null;
        this.currentSamples = new HashMap<>();
        for (final ScanResult r : scanResults) {
            // Levels are made positive and then clamped to 40..150 by ApSignal.
            this.currentSamples.put(r.BSSID, new ApSignal(r.BSSID, Math.abs(r.level)));
        }
        this.sampleCount = this.currentSamples.size();
    }

    /**
     * Returns 0 while either map is missing.
     */
    private long computeDistance() {
        if (currentSamples == null) {
            return 0;
        }
        if (previousSamples == null) {
            return 0;
        }
        Set<String> keyset = unionKeys(this.previousSamples.keySet(), this.currentSamples.keySet());
        HashMap<String, ApSignal> current = new HashMap<>(keyset.size());
        HashMap<String, ApSignal> previous = new HashMap<>(keyset.size());
        for (final String key : keyset) {
            if (currentSamples.keySet().contains(key)) {
                current.put(key, new ApSignal(key, currentSamples.get(key).getLevel()));
            } else {
                current.put(key, new ApSignal(key));
            }
            if (previousSamples.keySet().contains(key)) {
                previous.put(key, new ApSignal(key, previousSamples.get(key).getLevel()));
            } else {
                previous.put(key, new ApSignal(key));
            }
        }
        int apCountA = current.size();
        int apCountB = previous.size();
        if (apCountA != apCountB) {
            return 0;
        }
        double distance = 0;
        for (final String apName : current.keySet()) {
            // Each level maps to 40/level, which lies in 0.27..1. For example, an AP at 60 now and
            // absent before gives 0.667 and 0.267 with a mean of 0.467, and a term of 0.343 -
            // 0.215 = 0.128; with one AP the result is round(0.128 * 2000) = 256.
            final double uB = 40 / ((double) current.get(apName).getLevel());
            final double uC = 40 / ((double) previous.get(apName).getLevel());
            final double uMean = (uB + uC) / 2.0;
            final double apDistance = uB * (Math.log(uB / uMean) / log2) + uC * (Math.log(uC / uMean) / log2);
            distance += apDistance;
        }
        // Sum up AP by JSD and divide by AP count and normalize
        // Scale JSD from [0...1] to [0 ...2000] (multiply by 2000)
        return Math.round((distance / apCountA) * 2000);
    }

    public String getFingerprint() {
        final long distance = computeDistance();
        // The distance is capped at 255, so 12 APs and a distance of 30 give "|c|1e", and any
        // distance above 255 is written as "ff".
        return "|" + Long.toHexString(sampleCount) + "|" + Long.toHexString((distance > 255) ? 255 : distance);
    }

    public void update(List<ScanResult> scanResults) {
        updateSamples(scanResults);
    }

    public long getMatchScore() {
        long distance = computeDistance();
        // Distances of 20 or less score 0 and 80 or more score 100; a distance of 50 gives (0.025
        // - 0.01) / 0.03 = 0.5, which is 50.
        double scaled = ((double) distance / 2000.0 - 0.01) / 0.03;
        if (scaled < 0.0) {
            return 0;
        } else if (scaled > 1.0) {
            return 100;
        } else {
            return Math.round(scaled * 100.0);
        }
    }

    /**
     * Holds a positive signal level clamped to 40..150, where 150 is also the value used for an AP
     * missing from a scan.
     */
    private class ApSignal {

        private String bssid;
        private int level;

        public ApSignal(String bssid, int level) {
            super();
            this.bssid = bssid;
            if (level < 40) {
                this.level = 40;
            } else if (level > 150) {
                this.level = 150;
            } else {
                this.level = level;
            }
        }

        public ApSignal(String bssid) {
            super();
            this.bssid = bssid;
            this.level = 150;
        }

        public int getLevel() {
            return this.level;
        }

        @Override
        public String toString() {
            // An AP at the missing-AP level 150, or one without a BSSID, prints as an empty
            // string.
            if ((bssid != null) && (level != 150)) {
                return bssid + "#" + level + "#";
            }
            return "";
        }
    }
}
