/*
 * Maps integer network codes to enum constants, and those constants to shared NetworkTypeInfo
 * records that carry a display name, a generation and a CDMA flag. A lookup goes from the code
 * through NetworkType.fromCode into a static map, which is built on first use, and returns the
 * stored record. Unmapped codes resolve to UNKNOWN at the fromCode step, so a lookup never fails
 * for an odd input. The map is created under the class lock and then only read, so the records it
 * holds are the same objects for every caller.
 */
package com.network.android;

import java.util.HashMap;

public class NetworkTypes {
    public static enum NetworkFilter {
        MOBILE, WIFI, ALL
    }

    /**
     * Null until the first lookup calls populateMap, and not changed after that.
     */
    private static HashMap<NetworkType, NetworkTypeInfo> cellInfoMap;


    /**
     * Both this method and populateMap synchronize on the class, so two threads arriving first at
     * the same time cannot both build the map. The nested call re-enters the lock this thread
     * already holds.
     */
    private static synchronized HashMap<NetworkType, NetworkTypeInfo> getCellInfoMap(){
        if (cellInfoMap == null){
            populateMap();
        }

        return cellInfoMap;
    }

    /**
     * Both the check and the lookup go through fromCode, so an unmapped code such as 99 becomes
     * UNKNOWN and yields the name stored for that entry.
     */
    public static String getNetworkName(int type){
        HashMap<NetworkType, NetworkTypeInfo> m = getCellInfoMap();

        if (m.containsKey(NetworkType.fromCode(type))){
            return m.get(NetworkType.fromCode(type)).getName();
        }
        return "UNKNOWN";
    }

    /**
     * Adds one entry per NetworkType constant. The CDMA flag is set only for CDMA, the three EvDo
     * revisions and 1xRTT; EHRPD is stored as not CDMA.
     */
    private static synchronized void populateMap(){
        cellInfoMap = new HashMap<NetworkType, NetworkTypeInfo>(20);

        cellInfoMap.put(NetworkType.UNKNOWN, new NetworkTypeInfo(NetworkType.UNKNOWN.getCode(), "UNKNOWN", NetworkGeneration.UNKNOWN, false));
        cellInfoMap.put(NetworkType.GPRS, new NetworkTypeInfo(NetworkType.GPRS.getCode(), "GPRS", NetworkGeneration.CLASS_2G, false));
        cellInfoMap.put(NetworkType.EDGE, new NetworkTypeInfo(NetworkType.EDGE.getCode(), "EDGE", NetworkGeneration.CLASS_2G, false));
        cellInfoMap.put(NetworkType.UMTS, new NetworkTypeInfo(NetworkType.UMTS.getCode(), "UMTS", NetworkGeneration.CLASS_3G, false));
        cellInfoMap.put(NetworkType.HSDPA, new NetworkTypeInfo(NetworkType.HSDPA.getCode(), "HSDPA", NetworkGeneration.CLASS_3G, false));
        cellInfoMap.put(NetworkType.HSUPA, new NetworkTypeInfo(NetworkType.HSUPA.getCode(), "HSUPA", NetworkGeneration.CLASS_3G, false));
        cellInfoMap.put(NetworkType.HSPA, new NetworkTypeInfo(NetworkType.HSPA.getCode(), "HSPA", NetworkGeneration.CLASS_3G, false));
        // The display name here (HSPA+) differs from the constant name, so callers cannot assume
        // that names match enum constants.
        cellInfoMap.put(NetworkType.HSPAP, new NetworkTypeInfo(NetworkType.HSPAP.getCode(), "HSPA+", NetworkGeneration.CLASS_3G, false));
        cellInfoMap.put(NetworkType.IDEN, new NetworkTypeInfo(NetworkType.IDEN.getCode(), "IDEN", NetworkGeneration.CLASS_2G, false));
        cellInfoMap.put(NetworkType.CDMA, new NetworkTypeInfo(NetworkType.CDMA.getCode(), "CDMA", NetworkGeneration.CLASS_2G, true));
        cellInfoMap.put(NetworkType.EVDO_0, new NetworkTypeInfo(NetworkType.EVDO_0.getCode(), "CDMA - EvDo rev. 0", NetworkGeneration.CLASS_3G, true));
        cellInfoMap.put(NetworkType.EVDO_A, new NetworkTypeInfo(NetworkType.EVDO_A.getCode(), "CDMA - EvDo rev. A", NetworkGeneration.CLASS_3G, true));
        cellInfoMap.put(NetworkType.EVDO_B, new NetworkTypeInfo(NetworkType.EVDO_B.getCode(), "CDMA - EvDo rev. B", NetworkGeneration.CLASS_3G, true));
        cellInfoMap.put(NetworkType.RTT, new NetworkTypeInfo(NetworkType.RTT.getCode(), "CDMA - 1xRTT", NetworkGeneration.CLASS_2G, true));
        cellInfoMap.put(NetworkType.EHRPD, new NetworkTypeInfo(NetworkType.EHRPD.getCode(), "EHRPD", NetworkGeneration.CLASS_3G, false));
        cellInfoMap.put(NetworkType.LTE, new NetworkTypeInfo(NetworkType.LTE.getCode(), "LTE", NetworkGeneration.CLASS_4G, false));
        cellInfoMap.put(NetworkType.GSM, new NetworkTypeInfo(NetworkType.GSM.getCode(), "GSM", NetworkGeneration.CLASS_2G, false));

        cellInfoMap.put(NetworkType.TD_SCDMA, new NetworkTypeInfo(NetworkType.TD_SCDMA.getCode(), "TD_SCDMA", NetworkGeneration.CLASS_3G, false));
        cellInfoMap.put(NetworkType.IWLAN, new NetworkTypeInfo(NetworkType.IWLAN.getCode(), "IWLAN", NetworkGeneration.CLASS_4G, false));
        cellInfoMap.put(NetworkType.LTE_CA, new NetworkTypeInfo(NetworkType.LTE_CA.getCode(), "LTE_CA", NetworkGeneration.CLASS_4G, false));
        cellInfoMap.put(NetworkType.NR, new NetworkTypeInfo(NetworkType.NR.getCode(), "NR", NetworkGeneration.CLASS_5G, false));
        // WIFI uses code -1, outside the telephony codes, and the separate CLASS_WIFI generation.
        cellInfoMap.put(NetworkType.WIFI, new NetworkTypeInfo(NetworkType.WIFI.getCode(), "WIFI", NetworkGeneration.CLASS_WIFI, false));
    }

    /**
     * Returns the shared record for the code; the record built in the else branch has the same
     * contents as the UNKNOWN entry. Example: 13 resolves to LTE and yields name LTE with
     * generation CLASS_4G.
     */
    public static NetworkTypeInfo getCellInfo(int type){
        HashMap<NetworkType, NetworkTypeInfo> m = getCellInfoMap();
        NetworkType nt = NetworkType.fromCode(type);
        if (m.containsKey(nt)){
            return m.get(nt);
        } else {
            return new NetworkTypeInfo();
        }
    }


    /**
     * Network types
     */
    public static enum NetworkType {
        UNKNOWN(0),
        GPRS(1),
        EDGE(2),
        UMTS(3),
        CDMA(4),
        EVDO_0(5),
        EVDO_A(6),
        RTT(7),
        HSDPA(8),
        HSUPA(9),
        HSPA(10),
        IDEN(11),
        EVDO_B(12),
        LTE(13),
        EHRPD(14),
        HSPAP(15),
        GSM(16),
        TD_SCDMA(17),
        IWLAN(18),
        LTE_CA(19),
        NR(20),

        WIFI(-1)
        ;

        private final int code;

        NetworkType(int code) {
            this.code = code;
        }

        /**
         * Maps each code to its constant with a switch. Any value outside -1..20, such as 21,
         * falls to default and returns UNKNOWN instead of throwing, so getCode on the result can
         * differ from the input.
         */
        public static NetworkType fromCode(int code){
            switch (code){
                case 0:
                    return UNKNOWN;
                case 1:
                    return GPRS;
                case 2:
                    return EDGE;
                case 3:
                    return UMTS;
                case 4:
                    return CDMA;
                case 5:
                    return EVDO_0;
                case 6:
                    return EVDO_A;
                case 7:
                    return RTT;
                case 8:
                    return HSDPA;
                case 9:
                    return HSUPA;
                case 10:
                    return HSPA;
                case 11:
                    return IDEN;
                case 12:
                    return EVDO_B;
                case 13:
                    return LTE;
                case 14:
                    return EHRPD;
                case 15:
                    return HSPAP;
                case 16:
                    return GSM;
                case 17:
                    return TD_SCDMA;
                case 18:
                    return IWLAN;
                case 19:
                    return LTE_CA;
                case 20:
                    return NR;
                case -1:
                    return WIFI;
                default:
                    return UNKNOWN;
            }
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Generations + Wifi and Unknown
     */
    public static enum NetworkGeneration {
        /**
         * The values rise with the generation, from 1 for 2G to 4 for 5G, with -1 for WIFI and 0
         * for UNKNOWN below them.
         */
        CLASS_WIFI(-1), UNKNOWN(0), CLASS_2G(1), CLASS_3G(2), CLASS_4G(3), CLASS_5G(4);
        private int value;

        NetworkGeneration(int value) {
            this.value = value;
        }

        /**
         * The default label shares the case 0 branch, so any unlisted value, such as 7 or -2, maps
         * to UNKNOWN.
         */
        public static NetworkGeneration fromValue(int value){
            switch (value){
                case -1:
                    return CLASS_WIFI;

                default:
                case 0:
                    return UNKNOWN;

                case 1:
                    return CLASS_2G;

                case 2:
                    return CLASS_3G;

                case 3:
                    return CLASS_4G;

                case 4:
                    return CLASS_5G;
            }
        }

        public int getValue() {
            return value;
        }
    }
}
