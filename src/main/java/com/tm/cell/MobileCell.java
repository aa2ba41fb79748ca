/*
 * Captures a GSM, WCDMA, LTE or NR cell as area code, cell id and country and network codes, read
 * from a legacy GsmCellLocation with a caller's device or from a CellInfo whose class picks the
 * getters. After reading, both non-private constructors derive cellTypes from the device through
 * ConnectionTypes unless the identity is missing. Equality and hashCode use only area code and
 * cell id, so snapshots differing only in codes compare equal.
 */
package com.tm.cell;

import android.annotation.TargetApi;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.gsm.GsmCellLocation;

import androidx.annotation.NonNull;

import com.network.android.NetworkTypes;
import com.network.apis.NetworkHelper;
import com.tm.device.CellIdentity2;
import com.tm.device.subscription.ConnectionTypes;
import com.tm.util.SafeParser;
import com.tm.util.time.TimeUtils;

public class MobileCell extends CellSnapshot2 {

    /**
     * cell id
     */
    private long cellId;
    /**
     * AreaCode: either LAC or TAC depending on tech
     */
    private int areaCode;

    private int mcc;

    private int mnc;

    /**
     * Filled only from a GsmCellLocation or WCDMA info; otherwise it stays 0.
     */
    private int psc;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MobileCell))
            return false;
        if (obj == this)
            return true;
        final MobileCell rhs = (MobileCell) obj;
        return areaCode == rhs.areaCode && cellId == rhs.cellId;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + areaCode;
        // Folds the 64-bit id into 32 bits: 0x100000002 becomes 0x100000003, whose int cast is 3.
        result = 31 * result + (int) (cellId ^ (cellId >>> 32));
        return result;
    }

    public long getCellId() {
        return cellId;
    }

    /**
     * LAC or TAC depending on network
     */
    public int getAreaCode() {
        return areaCode;
    }

    public int getPsc() {
        return psc;
    }

    public boolean hasIdentity() {
        // A cell left at 0 for both values, as after a missing identity, has no identity.
        return cellId > 0 || areaCode > 0;
    }

    @Override
    public String toString() {
        return areaCode + "#" + cellId;
    }

    /**
     * Needs API 29; NR reports its codes as strings, which become -1 when SafeParser cannot parse
     * them, and its long NCI fits cellId without narrowing.
     */
    @TargetApi(29)
    private void readNrInfo(@NonNull CellInfo cellInfo) {
        CellIdentityNr identityNr = (CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity();
        networkType = NetworkTypes.NetworkType.NR;
        mcc = SafeParser.parseIntOrDefault(identityNr.getMccString(), -1);
        mnc = SafeParser.parseIntOrDefault(identityNr.getMncString(), -1);
        areaCode = identityNr.getTac();
        cellId = identityNr.getNci();
    }

    private void applyDeviceInfo(CellIdentity2 deviceIdentity) {
        // A null device leaves mcc and mnc at their default 0.
        if (deviceIdentity == null){
            return;
        }

        mcc = deviceIdentity.getMcc();
        mnc = deviceIdentity.getMnc();
    }

    private MobileCell() {
        cellTypes.add(CellSnapshot.ServiceDomain.VOICE);
        cellTypes.add(CellSnapshot.ServiceDomain.DATA);
    }


    /**
     * The supplied device replaces the one the base constructor took from the current connection,
     * and the network technology is read again because GsmCellLocation does not report it.
     */
    MobileCell(@NonNull GsmCellLocation loc, CellIdentity2 device) {
        this();
        this.device = device;
        this.networkType = NetworkHelper.getNetworkType().getTechnology();
        areaCode = loc.getLac();
        cellId = loc.getCid();
        psc = loc.getPsc();
        applyDeviceInfo(device);

        cellTypes = ConnectionTypes.connectionTypes(device);
        hasIdentity();
    }


    MobileCell(@NonNull CellInfo cellInfo) {
        this();
        if (cellInfo instanceof CellInfoGsm) {
            CellIdentityGsm identityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
            // Returning here skips the device update, the cellTypes derivation and the timestamp,
            // so the snapshot keeps its construction time and the UNKNOWN, VOICE, DATA set.
            if (identityGsm == null)
                return;

            networkType = NetworkTypes.NetworkType.GSM;
            mcc = identityGsm.getMcc();
            mnc = identityGsm.getMnc();
            areaCode = identityGsm.getLac();
            cellId = identityGsm.getCid();

        } else if (cellInfo instanceof CellInfoLte) {
            CellIdentityLte identityLte = ((CellInfoLte) cellInfo).getCellIdentity();
            if (identityLte == null)
                return;

            networkType = NetworkTypes.NetworkType.LTE;
            mcc = identityLte.getMcc();
            mnc = identityLte.getMnc();
            areaCode = identityLte.getTac();
            cellId = identityLte.getCi();
        } else if (cellInfo instanceof CellInfoWcdma) {
            CellIdentityWcdma identityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
            if (identityWcdma == null)
                return;
            networkType = NetworkTypes.NetworkType.UMTS;
            mcc = identityWcdma.getMcc();
            mnc = identityWcdma.getMnc();
            areaCode = identityWcdma.getLac();
            cellId = identityWcdma.getCid();
            psc = identityWcdma.getPsc();
        } else if (CellSnapshot.isNrCell(cellInfo)) {
            readNrInfo(cellInfo);
        } else {
            // Unmatched types keep the base technology and take their codes from the current
            // connection's device.
            applyDeviceInfo(device);
        }
        // Writes the cell's codes into the device taken from the current connection; for a
        // CellInfo matching no branch mcc and mnc are the device's own codes here.
        device.setMcc(mcc).setMnc(mnc);

        // Runs after the codes are written, so ConnectionTypes receives the device already
        // carrying this cell's mcc and mnc.
        cellTypes = ConnectionTypes.connectionTypes(device);
        // Replaces the construction time with computeDeltaFromNow applied to the platform's
        // CellInfo timestamp.
        timestamp = TimeUtils.computeDeltaFromNow(cellInfo.getTimeStamp());

        hasIdentity();
    }
}
