/*
 * GSM variant of CellIdentity2 with country and network codes, cell id, area code, ARFCN and any
 * additional PLMNs, built from a platform CellIdentityGsm, from a CellInfoGsm that also reads the
 * connection status, or from a MobileCell with codes passed in by the caller. The ARFCN is read
 * only on Android N or later and the additional PLMNs only on R or later. handleMessage appends
 * type, area, cell and codes after the base fields, adding frequency and PLMNs only when present,
 * and equality covers every field.
 */
package com.tm.cell.rocellidentity;

import android.telephony.CellIdentityGsm;
import android.telephony.CellInfoGsm;

import androidx.annotation.NonNull;

import com.tm.cell.MobileCell;
import com.tm.message.Message2;
import com.lanberio.runtime.DeviceRuntime;

import java.util.HashSet;
import java.util.Set;

public class GsmCellIdentity extends CellIdentity2 {
    private int mcc = -1;
    private int mnc = -1;
    private int cid = -1;
    private int lac = -1;
    /**
     * Stays -1 when read before Android N; only a positive value reaches the message.
     */
    private int arfcn = -1;
    /**
     * Starts empty and non-null; on Android R or later it is replaced by the set the platform
     * returns.
     */
    private @NonNull Set<String> additionalPlmns = new HashSet<>();

    private GsmCellIdentity(String defaultText) {
        super(CellIdentityType.GSM, defaultText);
    }

    GsmCellIdentity(@NonNull CellIdentityGsm identityGsm) {
        this(identityGsm.toString());
        mcc = identityGsm.getMcc();
        mnc = identityGsm.getMnc();
        cid = identityGsm.getCid();
        lac = identityGsm.getLac();

        if (DeviceRuntime.isAtLeastSdk(android.os.Build.VERSION_CODES.N)) {
            arfcn = identityGsm.getArfcn();
        }

        readAdditionalPlmns(identityGsm);
    }

    GsmCellIdentity(@NonNull CellInfoGsm cellInfo) {
        this(cellInfo.getCellIdentity());
        readConnectionStatus(cellInfo);
    }

    private void readAdditionalPlmns(@NonNull CellIdentityGsm cellIdentity) {
        if (DeviceRuntime.isAtLeastSdk(android.os.Build.VERSION_CODES.R)) {
            additionalPlmns = cellIdentity.getAdditionalPlmns();
        }
    }

    /**
     * Text is empty, arfcn stays -1 and the PLMN set stays empty; the long cell id is narrowed to
     * int, so 0x100000005 becomes 5.
     */
    GsmCellIdentity(@NonNull MobileCell mobileCell, int mcc, int mnc) {
        this("");
        this.mcc = mcc;
        this.mnc = mnc;
        this.cid = (int) mobileCell.getCellId();
        this.lac = mobileCell.getAreaCode();
    }

    @Override
    public void handleMessage(Message2 message) {
        super.handleMessage(message);
        // The type code written under t is 2 for GSM.
        message.putInt("t", getType().getValue())
                .putInt("lc", lac)
                .putInt("ci", cid)
                .putInt("cc", mcc)
                .putInt("nc", mnc);

        if (arfcn > 0) {
            message.putInt("f", arfcn);
        }

        if (!additionalPlmns.isEmpty()){
            message.putList("additionalPlmns", additionalPlmns);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact-class test, matching the base class, before comparing every GSM field.
        if (o == null || GsmCellIdentity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GsmCellIdentity that = (GsmCellIdentity) o;

        if (mcc != that.mcc) return false;
        if (mnc != that.mnc) return false;
        if (cid != that.cid) return false;
        if (lac != that.lac) return false;
        if (arfcn != that.arfcn) return false;
        return additionalPlmns.equals(that.additionalPlmns);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        result = 31 * result + cid;
        result = 31 * result + lac;
        result = 31 * result + arfcn;
        result = 31 * result + additionalPlmns.hashCode();
        return result;
    }

    @Override
    public int getMcc() {
        return mcc;
    }

    @Override
    public int getMnc() {
        return mnc;
    }

    @Override
    public String toString() {
        Message2 message2 = new Message2();
        handleMessage(message2);
        return message2.toString();
    }
}
