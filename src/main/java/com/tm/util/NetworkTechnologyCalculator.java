/*
 * Ranks mobile network technologies by a fixed score and picks the best entry from a list of
 * network snapshots.
 */
package com.tm.util;

import androidx.annotation.Nullable;

import com.network.android.NetworkTypes.NetworkType;
import com.tm.monitoring.MonitorManager;
import com.tm.speedtest.utils.NetworkSnapshot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkTechnologyCalculator {
    /**
     * A higher score wins in selectBest and equal scores tie. UNKNOWN's -1 can never beat the
     * starting best score.
     */
    private static final Map<NetworkType, Integer> scores = new HashMap<>();
    static {
        scores.put(NetworkType.UNKNOWN, -1);
        scores.put(NetworkType.GSM, 0);
        scores.put(NetworkType.GPRS, 1);
        scores.put(NetworkType.IDEN, 2);
        scores.put(NetworkType.EDGE, 2);
        scores.put(NetworkType.TD_SCDMA, 3);
        scores.put(NetworkType.UMTS, 3);
        scores.put(NetworkType.CDMA, 3);
        scores.put(NetworkType.RTT, 4);
        scores.put(NetworkType.EVDO_0, 5);
        scores.put(NetworkType.EVDO_A, 6);
        scores.put(NetworkType.EVDO_B, 7);
        scores.put(NetworkType.HSPA, 8);
        scores.put(NetworkType.HSDPA, 8);
        scores.put(NetworkType.HSUPA, 8);
        scores.put(NetworkType.EHRPD, 10);
        scores.put(NetworkType.HSPAP, 9);
        scores.put(NetworkType.LTE, 11);
        scores.put(NetworkType.IWLAN, 12);
        scores.put(NetworkType.LTE_CA, 13);
        scores.put(NetworkType.NR, 14);
    }

    /**
     * A type absent from the map is reported as an exception and scores -1, which selectBest
     * treats the same as UNKNOWN.
     */
    private static int scoreOf(NetworkType type)  {
        if (scores.containsKey(type)) {
            return scores.get(type);
        }

        MonitorManager.reportException(new NullPointerException("NetworkTechnologyCalculator is missing the network type: " + type.name()));
        return -1;
    }

    /**
     * Any network whose getType() is 1 is returned at once, before any scores are compared.
     * Otherwise the strictly highest score wins and the earlier entry keeps a tie; given EDGE (2)
     * and LTE (11), the LTE snapshot is returned. Returns null for an empty list or when every
     * entry scores -1.
     */
    @Nullable
    public static NetworkSnapshot selectBest(List<NetworkSnapshot> networks) {
        NetworkSnapshot best = null;
        int bestScore = -1;

        for (NetworkSnapshot network : networks) {
            if (network.getType() == 1) return network;
        }

        for (NetworkSnapshot network : networks) {
            int score =  scoreOf(NetworkType.fromCode(network.getSubType()));
            if (score > bestScore) {
                best = network;
                bestScore = score;
            }
        }

        return best;
    }

}
