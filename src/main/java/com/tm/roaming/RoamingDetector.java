/*
 * Decides whether the device is roaming and caches the answer in a RoamingInfo field.
 * resolveRoaming sets ROAMING when the provider's isSlicingConfigSupported flag is true or when
 * isRoamingByNetwork finds that the connection MCC and the cell identity MCC share no group in
 * roamingBands; otherwise it sets NON_ROAMING. getRoamingInfo takes the runtime's signal provider
 * and isRoaming takes the one it is given. Both go through resolveRoaming, so each call with a
 * non-null provider overwrites the cached state.
 */
package com.tm.roaming;

import androidx.annotation.VisibleForTesting;

import com.network.apis.NetworkHelper;
import com.tm.device.CellIdentity2;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.TelephonyInfoProvider;

import java.util.Hashtable;

/**
 * The RoamingDetector detects if the current network is the phones HOME network or a ROAMING network.
 */
public class RoamingDetector {
    
    /**
     * Maps an MCC to its band group numbers, and two MCCs overlap when their arrays share a
     * number. An MCC missing from the table overlaps with nothing.
     */
    @VisibleForTesting
    static final Hashtable<Integer, Integer[]> roamingBands;
    
    /**
     * Last computed state, returned unchanged when no provider is available.
     */
    private RoamingInfo currentRoaming;
    
    static {
        final Integer group1 = 1;
        final Integer group2 = 2;
        final Integer group3 = 3;
        final Integer group4 = 4;
        final Integer group5 = 5;
        final Integer group6 = 6;
        final Integer group7 = 7;
        final Integer group8 = 8;
        final Integer group9 = 9;
        final Integer group10 = 10;
        final Integer group11 = 11;
    
        roamingBands = new Hashtable<>();
        roamingBands.put(0x152, new Integer[] { group1, group2, group5, group7, group10 });
        roamingBands.put(0x158, new Integer[] { group1 });
        roamingBands.put(0x15e, new Integer[] { group2 });
        roamingBands.put(0x11a, new Integer[] { group3 });
        roamingBands.put(0x121, new Integer[] { group3 });
        roamingBands.put(0x136, new Integer[] { group4, group11 });
        roamingBands.put(0x137, new Integer[] { group4, group11 });
        roamingBands.put(0x174, new Integer[] { group5 });
        roamingBands.put(0x194, new Integer[] { group6 });
        roamingBands.put(0x195, new Integer[] { group6 });
        roamingBands.put(0x15a, new Integer[] { group7 });
        roamingBands.put(0xdc, new Integer[] { group8 });
        roamingBands.put(0x129, new Integer[] { group8 });
        roamingBands.put(0xd4, new Integer[] { group9 });
        roamingBands.put(0x125, new Integer[] { group9 });
        roamingBands.put(0x178, new Integer[] { group10 });
        roamingBands.put(0xc8, new Integer[] { group11 });
        roamingBands.put(0x13c, new Integer[] { group11 });
        roamingBands.put(0x37a, new Integer[] { group11 });
    }

    public RoamingDetector() {
        // Stays UNKNOWN until a non-null provider has been evaluated.
        this.currentRoaming = RoamingInfo.UNKNOWN;
    }
    
    /**
     * Checks if the device is connected on a ROAMING network
     *
     * @param signalProvider
     *             Telephony source to evaluate; if null, the last known state is returned.
     * @return Returns the current ROAMING state of the device.
     */
    private RoamingInfo resolveRoaming(TelephonyInfoProvider signalProvider) {
        if (signalProvider == null) {
            return this.currentRoaming;
        }
        
        final Boolean isNetworkRoaming = signalProvider.isSlicingConfigSupported();
        if (isNetworkRoaming != null) {
            // The flag alone gives ROAMING, and because || short-circuits, the MCC comparison runs
            // only when the flag is false.
            if (isNetworkRoaming == true || isRoamingByNetwork(signalProvider) == true) {
                this.currentRoaming = RoamingInfo.ROAMING;
            } else {
                this.currentRoaming = RoamingInfo.NON_ROAMING;
            }
        }
        
        return this.currentRoaming;
    }
    
    /**
     * Checks if both parameters represent a non-overlapping band.
     * 
     * @param mcc1
     *             Mobile Country Code 1.
     * @param mcc2
     *             Mobile Country Code 2.
     * @return Returns true if both MCC represent a non-overlapping band.
     */
    @VisibleForTesting
    static boolean isNonOverlappingBand(final int mcc1, final int mcc2) {
        // Codes that are zero, negative or equal never count as non-overlapping, so (0x152, 0x152)
        // gives false.
        if (mcc1 <= 0 || mcc2 <= 0 || mcc1 == mcc2) {
            return false;
        }
        
        // For (0x158, 0x152) both arrays hold group 1, so the result is false. For (0x15e, 0x11a)
        // the arrays are {2} and {3}, so the result is true. If either code is missing from the
        // table, the result is also true.
        if (roamingBands.containsKey(mcc2)) {
            final Integer[] alloweds = roamingBands.get(mcc2);
            final Integer[] available = roamingBands.get(mcc1);
            if (available != null) {
                for (Integer allowed : alloweds) {
                    for (Integer isAvailable : available) {
                        // Compares Integer references, which match because every array reuses the
                        // same group1 to group11 objects.
                        if (allowed == isAvailable) {
                            return false;
                        }
                    }
                }
            }
        }
        
        return true;
    }
    
    private boolean isRoamingByNetwork(final TelephonyInfoProvider signalProvider) {
        final CellIdentity2 cellIdentity = NetworkHelper.createNetworkInfo(signalProvider);
        // Passes the connection-info MCC as mcc1 and the cell-identity MCC as mcc2.
        return isNonOverlappingBand(NetworkHelper.getConnectionInfo(signalProvider).getMcc(), cellIdentity.getMcc()) == true;
    }
    
    public RoamingInfo getRoamingInfo() {
        return resolveRoaming(DeviceRuntime.getSignalProvider());
    }
    
    public boolean isRoaming(final TelephonyInfoProvider signalProvider) {
        // UNKNOWN and NON_ROAMING both give false.
        return resolveRoaming(signalProvider) == RoamingInfo.ROAMING;
    }

    public enum RoamingInfo {
        /**
         * Codes differ from ordinals, since ROAMING has code 0 but ordinal 1, so use getCode
         * wherever the number matters.
         */
        UNKNOWN(-1), ROAMING(0), NON_ROAMING(1);
        
        private final int code;
        
        private RoamingInfo(final int code) {
            this.code = code;
        }
        
        public int getCode() {
            return this.code;
        }
    }
}
