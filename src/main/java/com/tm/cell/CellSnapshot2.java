/*
 * Base cell snapshot and its two factories: fromCellInfo routes CDMA info to CdmaCell and every
 * other non-null info to MobileCell, while fromCellLocation picks by location class. The
 * constructor stamps the current time, stores the current connection identity as device and takes
 * the current network technology; subclasses overwrite these afterwards. A bare instance is the
 * placeholder returned for null or unrecognised input.
 */
package com.tm.cell;

import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import androidx.annotation.Nullable;

import com.network.android.NetworkTypes;
import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.device.CellIdentity2;

import java.util.HashSet;

@SuppressWarnings("deprecation")
public class CellSnapshot2 {

    public static CellSnapshot2 fromCellInfo(@Nullable CellInfo cellInfo) {
        if (cellInfo == null)
            return new CellSnapshot2();
        if (cellInfo instanceof CellInfoCdma) {
            return new CdmaCell(cellInfo);
        }
        // GSM, LTE, WCDMA, NR and any other non-CDMA type all land here; MobileCell decides per
        // type what it can read.
        return new MobileCell(cellInfo);
    }

    public static CellSnapshot2 fromCellLocation(@Nullable CellLocation location, CellIdentity2 device) {
        if (location instanceof GsmCellLocation) {
            return new MobileCell((GsmCellLocation) location, device);
        } else if (location instanceof CdmaCellLocation) {
            return new CdmaCell((CdmaCellLocation) location);
        }
        // A null location fails both instanceof checks and also ends here.
        return new CellSnapshot2();
    }

    public CellIdentity2 getDevice() {
        return device;
    }

    CellIdentity2 device;

    long timestamp;

    NetworkTypes.NetworkType networkType = NetworkTypes.NetworkType.UNKNOWN;

    public boolean hasCellType(CellSnapshot.ServiceDomain c1) {
        return !cellTypes.isEmpty() && cellTypes.contains(c1);
    }

    public int getNetworkTypeId() {
        return networkType.getCode();
    }

    HashSet<CellSnapshot.ServiceDomain> cellTypes = new HashSet<>();

    public CellSnapshot2() {
        cellTypes.add(CellSnapshot.ServiceDomain.UNKNOWN);
        timestamp = SystemInfo.getNowMillis();
        final CellIdentity2 connectionInfo = NetworkHelper.getCurrentConnectionInfo();
        device = connectionInfo;
        // by default fill the network type with the current network type
        networkType = NetworkHelper.getNetworkType().getTechnology();
    }

    /**
     * Returns the live set, so changes made by the caller alter this snapshot.
     */
    public HashSet<CellSnapshot.ServiceDomain> getCellTypes() {
        return cellTypes;
    }

    @Override
    public String toString() {
        // CellIdentity2 uses this text when it is built from a bare snapshot.
        return "null";
    }

    public long getTimestamp() {
        return timestamp;
    }
}
