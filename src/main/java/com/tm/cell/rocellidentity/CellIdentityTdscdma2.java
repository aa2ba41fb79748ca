/*
 * Wraps an Android TD-SCDMA cell identity, or a MobileCell with separately supplied MCC and MNC,
 * in a value object that writes itself into a Message2. MCC and MNC come from the platform's
 * string getters, parsed to int. CSG info and the extra PLMN set are read only on R or later.
 * handleMessage always writes the core identifiers and adds the UARFCN, PLMN set and CSG block
 * only when present, reusing the LTE wrapper's CSG writer. equals and hashCode cover every field.
 */
package com.tm.cell.rocellidentity;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellInfoTdscdma;
import android.telephony.ClosedSubscriberGroupInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.cell.MobileCell;
import com.tm.message.Message2;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.util.SafeParser;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.Q)
public class CellIdentityTdscdma2 extends CellIdentity2 {

    private int mcc = -1;
    private int mnc = -1;
    private int cid = -1;
    /**
     * uarfcn, lac and cpid get their -1 defaults in the private constructor, which every other
     * constructor chains through, so they start out like the fields initialized at declaration.
     */
    private int uarfcn;
    private int lac;
    private int cpid;

    @Nullable
    private ClosedSubscriberGroupInfo closedSubscriberGroupInfo = null;

    /**
     * Starts as an empty set in the private constructor and is replaced only on R or later.
     */
    @NonNull
    private Set<String> additionalPlmns;

    private CellIdentityTdscdma2(String description) {
        super(CellIdentityType.TDSCDMA, description);
        uarfcn = -1;
        lac = -1;
        cpid = -1;
        additionalPlmns = new HashSet<>();
    }

    public CellIdentityTdscdma2(@NonNull CellInfoTdscdma cellInfo) {
        // Chains through the identity constructor, then reads the connection status through the
        // base class.
        this(cellInfo.getCellIdentity());
        readConnectionStatus(cellInfo);
    }

    @TargetApi(Build.VERSION_CODES.R)
    private void setAdditionalPlmns(CellIdentityTdscdma cellIdentity) {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R) {
            additionalPlmns = cellIdentity.getAdditionalPlmns();
        }
    }

    @TargetApi(Build.VERSION_CODES.R)
    private void setClosedSubscriberGroupInfo(CellIdentityTdscdma cellIdentity) {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R) {
            closedSubscriberGroupInfo = cellIdentity.getClosedSubscriberGroupInfo();
        }
    }

    /**
     * Sets only the identifiers a MobileCell provides; cpid and uarfcn stay -1, so the message
     * carries "cpid" as -1 and omits "f".
     */
    CellIdentityTdscdma2(@NonNull MobileCell mobileCell, int mcc, int mnc) {
        this("");
        this.mcc = mcc;
        this.mnc = mnc;
        this.cid = (int) mobileCell.getCellId();
        this.lac = mobileCell.getAreaCode();
    }

    CellIdentityTdscdma2(CellIdentityTdscdma cellIdentity) {
        // A null identity yields an empty description and leaves every field at its default.
        this(cellIdentity == null ? "" : cellIdentity.toString());

        if (cellIdentity != null) {
            this.cid = cellIdentity.getCid();
            this.cpid = cellIdentity.getCpid();
            this.uarfcn = cellIdentity.getUarfcn();
            this.lac = cellIdentity.getLac();
            // -1 is the default passed here, matching the field's unset value.
            this.mcc = SafeParser
                    .parseIntOrDefault(cellIdentity.getMccString(), -1);
            this.mnc = SafeParser
                    .parseIntOrDefault(cellIdentity.getMncString(), -1);
            setClosedSubscriberGroupInfo(cellIdentity);
            setAdditionalPlmns(cellIdentity);
        }
    }

    @Override
    public void handleMessage(Message2 message) {
        super.handleMessage(message);
        // Unlike LTE and NR, the area code goes under "lc" and the cell parameter id under "cpid".
        message.putInt("t", getType().getValue()).putInt("cc", this.mcc).putInt("nc", this.mnc)
                .putInt("ci", this.cid).putInt("cpid", this.cpid).putInt("lc", this.lac);
        // 0 is treated as absent, like the -1 default.
        if (this.uarfcn > 0) {
            message.putInt("f", this.uarfcn);
        }
        if (!this.additionalPlmns.isEmpty()) {
            message.putList("additionalPlmns", this.additionalPlmns);
        }

        if (this.closedSubscriberGroupInfo != null) {
            // Reuses the LTE wrapper's static writer so both technologies produce the same nested
            // "closedSubGrp" layout.
            CellIdentityLte2.writeClosedSubGrp(this.closedSubscriberGroupInfo, message);
        }
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;

        // Exact class match rules out equality with other wrapper types.
        if (o == null || CellIdentityTdscdma2.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CellIdentityTdscdma2 that = (CellIdentityTdscdma2) o;

        if (cid != that.cid) return false;
        if (mcc != that.mcc) return false;
        if (mnc != that.mnc) return false;
        if (uarfcn != that.uarfcn) return false;
        if (lac != that.lac) return false;
        if (cpid != that.cpid) return false;
        if (!additionalPlmns.equals(that.additionalPlmns)) return false;
        return Objects.equals(closedSubscriberGroupInfo, that.closedSubscriberGroupInfo);
    }

    /**
     * Mixes in the same fields equals compares, with 31 as the multiplier and 0 for a missing CSG
     * info, so equal objects hash equally.
     */
    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + cid;
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        result = 31 * result + uarfcn;
        result = 31 * result + lac;
        result = 31 * result + cpid;
        result = 31 * result + additionalPlmns.hashCode();
        result = 31 * result + (closedSubscriberGroupInfo != null ?
                closedSubscriberGroupInfo.hashCode() : 0);
        return result;
    }

    @Override
    public int getMcc() { return this.mcc; }

    @Override
    public int getMnc() { return this.mnc; }
}
