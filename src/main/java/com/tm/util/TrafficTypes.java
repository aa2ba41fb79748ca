/*
 * Maps numeric traffic types to display names, checking a local table first and then system uid
 * names.
 */
package com.tm.util;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class TrafficTypes {
	
	/**
	 * Local traffic codes; anything absent here falls back to SystemUidNames.
	 */
	public static Map<Integer, String> NAMES = new HashMap<>();
    static {
    	NAMES.put(-5, "Tethering Traffic");
    	NAMES.put(-4, "uninstalled");
    	NAMES.put(1, "Total Traffic");
    	NAMES.put(2, "Debug Mobile Traffic");
    	NAMES.put(3, "Debug AppSum Traffic");
    	NAMES.put(4, "Debug Diff Traffic");
    	NAMES.put(5, "Tethering WiFi");
    	NAMES.put(6, "System Traffic");
    	NAMES.put(7, "Tethering USB");
    	NAMES.put(10, "Tethering Bluetooth");
    	NAMES.put(11, "Tethering");
        NAMES.put(1013, "system.android.media");
        NAMES.put(1019, "system.android.drm");
    }
    
    /**
     * Local names win, then SystemUidNames supplies one, and an unmatched type returns "Unknown";
     * for example, nameOf(6) is "System Traffic".
     */
    @NonNull
    public static String nameOf(int trafficType) {
        if (NAMES.containsKey(trafficType)) return NAMES.get(trafficType);

        String name = SystemUidNames.lookupName(trafficType);


        return (name == null) ? "Unknown" : name;
    }

    /**
     * Values above 10000 are reported unknown without any lookup. Other values count as known if
     * either table names them; this reads getNameMap directly, while nameOf uses lookupName.
     */
    public static boolean isKnown(int traffitType) {
        boolean isKnown = false;

        if (traffitType > 10000 ) return isKnown;

        if (NAMES.containsKey(traffitType)) isKnown = true;
        else {
            isKnown = (SystemUidNames.getNameMap().get(traffitType) != null);
        }
        return isKnown;
    }
}
