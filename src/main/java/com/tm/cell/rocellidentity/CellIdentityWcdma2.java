/*
 * Wraps an Android WCDMA cell identity, or a MobileCell with separately supplied MCC and MNC plus
 * its primary scrambling code, in a value object that writes itself into a Message2. Both
 * construction paths store the raw cell id and then split it into a 16-bit cell id and an RNC id.
 * The UARFCN is read on N or later, and CSG info and extra PLMNs on R or later. handleMessage
 * writes the raw id and core fields every time and the optional ones only when set. toString
 * renders that message, and equals and hashCode compare every field, including the split parts.
 */
package com.tm.cell.rocellidentity;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoWcdma;
import android.telephony.ClosedSubscriberGroupInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.cell.MobileCell;
import com.tm.message.Message2;
import com.lanberio.runtime.DeviceRuntime;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class CellIdentityWcdma2 extends CellIdentity2 {

    private int mcc = -1;
    private int mnc = -1;

    /**
     * cellId and rncId are derived from cid by splitCellId; equals and hashCode include them,
     * while handleMessage writes only the raw cid.
     */
    private int cellId = -1;
    private int lac = -1;
    private int uarfcn = -1;
    private int cid = -1;
    private int rncId = -1;
    private int psc = -1;

    @Nullable
    private ClosedSubscriberGroupInfo closedSubscriberGroupInfo = null;

    @NonNull
    private Set<String> additionalPlmns;

    private CellIdentityWcdma2(String description) {
        super(CellIdentityType.WCDMA, description);
        additionalPlmns = new HashSet<>();
    }

    @TargetApi(Build.VERSION_CODES.R)
    private void setAdditionalPlmns(CellIdentityWcdma cellIdentityWcdma) {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R) {
            additionalPlmns = cellIdentityWcdma.getAdditionalPlmns();
        }
    }

    @TargetApi(Build.VERSION_CODES.R)
    private void setClosedSubscriberGroupInfo(CellIdentityWcdma cellIdentityWcdma) {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R) {
            closedSubscriberGroupInfo = cellIdentityWcdma.getClosedSubscriberGroupInfo();
        }
    }

    // Splits the raw cell id into the 16-bit cell id and the RNC id above it.
    private void splitCellId() {
        // A negative cid, including the -1 default, marks both parts as unknown.
        if (this.cid >= 0) {
            this.cellId = this.cid & 0xFFFF;
            if (this.cellId != this.cid) {
                // Example: cid 0x12345 gives cellId 0x2345 and rncId 1, while cid 1000 fits in 16
                // bits, so cellId equals cid and rncId becomes -1. Because cid is non-negative
                // here, the right shift never carries in a sign bit.
                this.rncId = (this.cid & ~0xFFFF) >> 16;
            } else {
                this.rncId = -1;
            }
        } else {
            this.cellId = -1;
            this.rncId = -1;
        }
    }

    @Override
    public void handleMessage(Message2 message) {
        super.handleMessage(message);

        // These keys, including "psc", are written even while still -1.
        message.putInt("t", getType().getValue()).putInt("lc", this.lac).putInt("ci", this.cid)
                .putInt("cc", this.mcc).putInt("nc", this.mnc)
                .putInt("psc", this.psc);
        // 0 is treated as absent, like the -1 default that a device below N keeps.
        if (this.uarfcn > 0) {
            message.putInt("f", this.uarfcn);
        }
        if (!this.additionalPlmns.isEmpty()) {
            message.putList("additionalPlmns", this.additionalPlmns);
        }
        if (this.closedSubscriberGroupInfo != null) {
            CellIdentityLte2.writeClosedSubGrp(this.closedSubscriberGroupInfo, message);
        }
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;

        // Exact class match rules out equality with other wrapper types.
        if (o == null || CellIdentityWcdma2.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CellIdentityWcdma2 that = (CellIdentityWcdma2) o;

        if (mcc != that.mcc) return false;
        if (mnc != that.mnc) return false;
        if (cellId != that.cellId) return false;
        if (lac != that.lac) return false;
        if (uarfcn != that.uarfcn) return false;
        if (cid != that.cid) return false;
        if (rncId != that.rncId) return false;
        if (psc != that.psc) return false;
        if (!additionalPlmns.equals(that.additionalPlmns)) return false;
        return Objects.equals(closedSubscriberGroupInfo, that.closedSubscriberGroupInfo);
    }

    /**
     * Mixes in the same fields equals compares, with 31 as the multiplier and 0 for a missing CSG
     * info, so equal objects hash equally.
     */
    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        result = 31 * result + cellId;
        result = 31 * result + lac;
        result = 31 * result + uarfcn;
        result = 31 * result + cid;
        result = 31 * result + rncId;
        result = 31 * result + psc;
        result = 31 * result + additionalPlmns.hashCode();
        result = 31 * result + (closedSubscriberGroupInfo != null ?
                closedSubscriberGroupInfo.hashCode() : 0);
        return result;
    }

    @Override
    public int getMcc() { return this.mcc; }

    @Override
    public int getMnc() { return this.mnc; }

    @Override
    public String toString() {
        Message2 message = new Message2();
        handleMessage(message);
        return message.toString();
    }

    CellIdentityWcdma2(@NonNull MobileCell mobileCell, int mcc, int mnc) {
        this("");
        this.mcc = mcc;
        this.mnc = mnc;
        // The long cell id is narrowed to int before splitting, so only its low 32 bits are kept.
        this.cid = (int) mobileCell.getCellId();
        this.lac = mobileCell.getAreaCode();
        this.psc = mobileCell.getPsc();
        // Must run after cid is assigned; called earlier, it would see the -1 default and mark
        // both parts unknown.
        splitCellId();
    }

    @TargetApi(Build.VERSION_CODES.N)
    CellIdentityWcdma2(@NonNull CellIdentityWcdma cellIdentity) {
        this(cellIdentity.toString());
        this.mcc = cellIdentity.getMcc();
        this.mnc = cellIdentity.getMnc();
        this.cid = cellIdentity.getCid();
        this.lac = cellIdentity.getLac();
        this.psc = cellIdentity.getPsc();
        // The split reads the cid copied just above, so it has to come after that assignment.
        splitCellId();
        setClosedSubscriberGroupInfo(cellIdentity);
        setAdditionalPlmns(cellIdentity);

        // The UARFCN getter is called only on N or later; older devices keep -1, and the message
        // omits "f".
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.N) {
            uarfcn = cellIdentity.getUarfcn();
        }
    }

    public CellIdentityWcdma2(@NonNull CellInfoWcdma cellInfo) {
        // Copies the identity, then reads the connection status through the base class.
        this(cellInfo.getCellIdentity());
        readConnectionStatus(cellInfo);
    }
}
