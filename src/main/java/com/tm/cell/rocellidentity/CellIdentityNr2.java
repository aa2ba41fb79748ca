/*
 * Wraps an Android NR cell identity, or a MobileCell with separately supplied MCC and MNC, in a
 * value object that writes itself into a Message2. Identifiers are copied at construction, and
 * bands and extra PLMNs are copied only on R or later. MCC and MNC come from the platform's string
 * getters, parsed to int. handleMessage always writes the core identifiers and adds the ARFCN,
 * bands and PLMN set only when they hold a value; equals and hashCode cover every field.
 */
package com.tm.cell.rocellidentity;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfoNr;

import androidx.annotation.NonNull;

import com.tm.cell.MobileCell;
import com.tm.message.Message2;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.util.SafeParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@TargetApi(Build.VERSION_CODES.Q)
public class CellIdentityNr2 extends CellIdentity2 {

    /**
     * The NR cell identity is kept as a long, unlike the int cell ids of the other wrappers, and
     * is written with putLong.
     */
    private long nci = -1L;
    private int nrarfcn = -1;
    private int pci = -1;
    private int tac = -1;
    private int mcc = -1;
    private int mnc = -1;
    @NonNull
    private List<Integer> bands = new ArrayList<>();
    @NonNull
    private Set<String> additionalPlmns = new HashSet<>();

    private CellIdentityNr2(String description) {
        super(CellIdentityType.NR, description);
    }

    @TargetApi(Build.VERSION_CODES.R)
    private void setAdditionalPlmns(CellIdentityNr cellIdentityNr) {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R) {
            additionalPlmns = cellIdentityNr.getAdditionalPlmns();
        }
    }

    @TargetApi(Build.VERSION_CODES.R)
    private void setBands(CellIdentityNr cellIdentity) {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R) {
            // Boxing into a List<Integer> lets equals compare bands by value; below R the list
            // stays empty and "bands" is omitted.
            bands = Arrays.stream(cellIdentity.getBands()).boxed().collect(Collectors.toList());
        }
    }

    @Override
    public void handleMessage(Message2 message) {
        super.handleMessage(message);
        message.putInt("t", getType().getValue()).putInt("cc", this.mcc).putInt("nc", this.mnc)
                .putLong("nci", this.nci).putInt("pi", this.pci).putInt("tc", this.tac);
        // An NRARFCN of 0, or the -1 default, is left out of the message.
        if (this.nrarfcn > 0) {
            message.putInt("f", this.nrarfcn);
        }
        if (!this.bands.isEmpty()) {
            message.putList("bands", this.bands);
        }
        if (!this.additionalPlmns.isEmpty()) {
            message.putList("additionalPlmns", this.additionalPlmns);
        }
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;

        // Exact class match, so no other wrapper type can compare equal.
        if (o == null || CellIdentityNr2.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CellIdentityNr2 that = (CellIdentityNr2) o;

        if (nci != that.nci) return false;
        if (nrarfcn != that.nrarfcn) return false;
        if (pci != that.pci) return false;
        if (tac != that.tac) return false;
        if (mcc != that.mcc) return false;
        if (mnc != that.mnc) return false;
        if (!bands.equals(that.bands)) return false;
        return additionalPlmns.equals(that.additionalPlmns);
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit nci into 32 bits by XOR of its high and low halves; for example, nci
        // 0x100000002 contributes 1 ^ 2 = 3.
        result = 31 * result + (int) (nci ^ (nci >>> 32));
        result = 31 * result + nrarfcn;
        result = 31 * result + pci;
        result = 31 * result + tac;
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        result = 31 * result + bands.hashCode();
        result = 31 * result + additionalPlmns.hashCode();
        return result;
    }

    @Override
    public int getMcc() { return this.mcc; }

    @Override
    public int getMnc() { return this.mnc; }

    /**
     * Unlike the LTE and WCDMA variants, this stores the MobileCell cell id without narrowing it
     * to int.
     */
    CellIdentityNr2(@NonNull MobileCell mobileCell, int mcc, int mnc) {
        this("");
        this.mcc = mcc;
        this.mnc = mnc;
        this.nci = mobileCell.getCellId();
        this.tac = mobileCell.getAreaCode();
    }

    CellIdentityNr2(CellIdentityNr cellIdentity) {
        // Accepts a null identity, which gives an empty description and leaves every field at its
        // -1 or empty default.
        this(cellIdentity == null ? "" : cellIdentity.toString());
        if (cellIdentity != null) {
            this.nci = cellIdentity.getNci();
            this.nrarfcn = cellIdentity.getNrarfcn();
            this.pci = cellIdentity.getPci();
            this.tac = cellIdentity.getTac();
            // -1 is passed as the default here, matching the field's unset value.
            this.mcc = SafeParser.parseIntOrDefault(cellIdentity.getMccString(), -1);
            this.mnc = SafeParser.parseIntOrDefault(cellIdentity.getMncString(), -1);
            setBands(cellIdentity);
            setAdditionalPlmns(cellIdentity);
        }
    }

    public CellIdentityNr2(@NonNull CellInfoNr cellInfo) {
        // The cast is needed because getCellIdentity is declared with the general CellIdentity
        // type; the connection status is read after the identity is copied.
        this((CellIdentityNr) cellInfo.getCellIdentity());
        readConnectionStatus(cellInfo);
    }
}
