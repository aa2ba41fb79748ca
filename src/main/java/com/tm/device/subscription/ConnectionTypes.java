/*
 * Decides which service domains (voice, data) a cell serves on this device by matching the cell's
 * operator against the SIM subscriptions. Devices that are not dual-SIM get voice and data
 * together. On dual-SIM devices running Android N or later, the cell's PLMN is compared as a
 * prefix of the data and voice providers' subscriber ids. On older versions, its MCC and MNC are
 * compared against the subscription list kept by DualSimInfo. Both dual-SIM paths fall back to
 * voice and data when nothing matches.
 */
package com.tm.device.subscription;

import android.os.Build;

import androidx.annotation.NonNull;

import com.tm.cell.CellSnapshot;
import com.tm.device.CellIdentity2;
import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.TelephonyInfoProvider;

import java.util.HashSet;

public class ConnectionTypes {

    /**
     * @return The default connection service domains for the given cell
     */
    @NonNull
    public static HashSet<CellSnapshot.ServiceDomain> connectionTypes(final CellIdentity2 cellIdentity2) {
        final HashSet<CellSnapshot.ServiceDomain> summary = new HashSet<>();
        final DualSimInfo dualSimInfo = MonitorManager.getInstance().getSubscriptionInfo();
        // isDualSim also requires an SDK above LOLLIPOP, so older devices and a missing
        // DualSimInfo take the else branch.
        if (dualSimInfo != null && dualSimInfo.isDualSim()) {
            if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.N) {
                return connectionTypesByIccId(cellIdentity2.getPlmn());
            } else {
                return connectionTypesFor(cellIdentity2.getMcc(), cellIdentity2.getMnc());
            }
        } else {
            summary.add(CellSnapshot.ServiceDomain.VOICE);
            summary.add(CellSnapshot.ServiceDomain.DATA);
        }
        return summary;
    }

    @NonNull
    private static HashSet<CellSnapshot.ServiceDomain> connectionTypesByIccId(final String hni) {
        final HashSet<CellSnapshot.ServiceDomain> summary = new HashSet<>();
        final TelephonyInfoProvider alt = DeviceRuntime.getSignalProviderForData();
        // A subscriber id that starts with the cell's PLMN means the data SIM belongs to this
        // cell's operator; a null provider or id adds nothing.
        if (alt != null && alt.getSubscriberId() != null && alt.getSubscriberId().startsWith(hni)) {
            summary.add(CellSnapshot.ServiceDomain.DATA);
        }
        final TelephonyInfoProvider def = DeviceRuntime.getSignalProviderForVoice();
        if (def != null && def.getSubscriberId() != null && def.getSubscriberId().startsWith(hni)) {
            summary.add(CellSnapshot.ServiceDomain.VOICE);
        }
        if (summary.isEmpty()) {
            // If there is no information about the sim subscription assume both voice and data
            summary.add(CellSnapshot.ServiceDomain.VOICE);
            summary.add(CellSnapshot.ServiceDomain.DATA);
        }
        return summary;
    }

    @NonNull
    private static HashSet<CellSnapshot.ServiceDomain> connectionTypesFor(final int mcc, final int mnc) {
        final DualSimInfo dualSimInfo = MonitorManager.getInstance().getSubscriptionInfo();
        final HashSet<CellSnapshot.ServiceDomain> summary = new HashSet<>();
        if (dualSimInfo != null) {
            // Every matching subscription adds to the same set, so once one match has added DATA,
            // a later match can no longer add NOT_IN_SERVICE.
            for (final SimSubscription simProfile : dualSimInfo.getSubscriptions()) {
                if (simProfile.getMcc() == mcc && simProfile.getMnc() == mnc) {
                    if (simProfile.isDefaultData()) {
                        summary.add(CellSnapshot.ServiceDomain.DATA);
                    }
                    // VOICE is also given when no subscription is the default voice SIM, so the
                    // matching SIM is assumed to carry calls.
                    if (simProfile.isDefaultVoice() || !dualSimInfo.hasServiceDomain(CellSnapshot.ServiceDomain.VOICE)) {
                        summary.add(CellSnapshot.ServiceDomain.VOICE);
                    }
                    if (summary.isEmpty()) {
                        // Reached when the matching SIM is neither default data nor default voice,
                        // while another SIM holds default voice.
                        summary.add(CellSnapshot.ServiceDomain.NOT_IN_SERVICE);
                    }
                }
            }
        }
        if (summary.isEmpty()) {
            // If there is no information about the sim subscription assume both voice and data
            summary.add(CellSnapshot.ServiceDomain.VOICE);
            summary.add(CellSnapshot.ServiceDomain.DATA);
        }
        return summary;
    }
}
