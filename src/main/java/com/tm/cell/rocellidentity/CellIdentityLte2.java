/*
 * Wraps an Android LTE cell identity, or a MobileCell with separately supplied MCC and MNC, in a
 * value object that writes itself into a Message2. Construction copies the core identifiers
 * directly. Newer attributes (EARFCN, bandwidth, bands, CSG info, extra PLMNs) come through
 * setters that read them only when DeviceRuntime reports a high enough SDK level, and otherwise
 * keep their -1 or empty defaults. handleMessage always writes the core identifiers but writes
 * each optional attribute only when it holds a value. toString renders that same message, and
 * equals and hashCode compare every field.
 */
package com.tm.cell.rocellidentity;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfoLte;
import android.telephony.ClosedSubscriberGroupInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.cell.MobileCell;
import com.tm.message.Message2;
import com.lanberio.runtime.DeviceRuntime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class CellIdentityLte2 extends CellIdentity2 {

    /**
     * Every numeric identifier starts at -1 to mark a value the source never supplied;
     * handleMessage leaves out the optional ones while they stay at or below zero.
     */
    private int mcc = -1;
    private int mnc = -1;
    private int ci = -1;
    private int pci = -1;
    private int tac = -1;
    private int earfcn = -1;
    private int bandwidth = -1;
    /**
     * Stays an empty list below Android R, so handleMessage omits the "bands" key.
     */
    @NonNull
    private List<Integer> bands = new ArrayList<>();
    @NonNull
    private Set<String> additionalPlmns = new HashSet<>();

    /**
     * Null unless CSG info was read on R or later; the nested "closedSubGrp" message is written
     * only when set.
     */
    @Nullable
    private ClosedSubscriberGroupInfo closedSubscriberGroupInfo = null;

    private CellIdentityLte2(String description) {
        super(CellIdentityType.LTE, description);
    }

    @TargetApi(Build.VERSION_CODES.R)
    private void setAdditionalPlmns(CellIdentityLte cellIdentityLte) {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R) {
            additionalPlmns = cellIdentityLte.getAdditionalPlmns();
        }
    }

    /**
     * Package-visible and static so the TD-SCDMA and WCDMA wrappers write the same nested
     * "closedSubGrp" layout of home NodeB name, CSG identity and CSG indicator. Callers pass only
     * a non-null value, which can only have been read on R or later.
     */
    @TargetApi(Build.VERSION_CODES.R)
    static void writeClosedSubGrp(ClosedSubscriberGroupInfo closedSubscriberGroupInfo,
            Message2 message) {
        message.putMessage("closedSubGrp", new Message2()
                .putString("homeNodeB", closedSubscriberGroupInfo.getHomeNodebName())
                .putInt("csgIdentity", closedSubscriberGroupInfo.getCsgIdentity())
                .putBoolean("csgIndicator", closedSubscriberGroupInfo.getCsgIndicator()));
    }

    @TargetApi(Build.VERSION_CODES.R)
    private void setBands(CellIdentityLte cellIdentity) {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R) {
            // Boxing the platform's int[] into a List<Integer> lets equals compare bands by value
            // and lets putList write them.
            bands = Arrays.stream(cellIdentity.getBands()).boxed().collect(Collectors.toList());
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private void setBandwidth(CellIdentityLte cellIdentityLte) {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.P) {
            bandwidth = cellIdentityLte.getBandwidth();
        }
    }

    @TargetApi(Build.VERSION_CODES.R)
    private void setClosedSubscriberGroupInfo(CellIdentityLte cellIdentityLte) {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R) {
            closedSubscriberGroupInfo =
                    cellIdentityLte.getClosedSubscriberGroupInfo();
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void setEarfcn(CellIdentityLte cellIdentityLte) {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.N) {
            earfcn = cellIdentityLte.getEarfcn();
        }
    }

    @Override
    public void handleMessage(Message2 message) {
        super.handleMessage(message);

        // These keys are written unconditionally, so a cell built from a MobileCell still emits
        // "pi" as -1 because that constructor never sets pci.
        message.putInt("t", getType().getValue()).putInt("cc", this.mcc).putInt("nc", this.mnc)
                .putInt("ci", this.ci).putInt("pi", this.pci).putInt("tc", this.tac);
        // An EARFCN of 0 is treated like the -1 default and omitted; bandwidth below follows the
        // same rule.
        if (this.earfcn > 0) {
            message.putInt("f", this.earfcn);
        }
        if (this.bandwidth > 0) {
            message.putInt("bw", this.bandwidth);
        }
        if (!this.bands.isEmpty()) {
            message.putList("bands", this.bands);
        }
        if (!this.additionalPlmns.isEmpty()) {
            message.putList("additionalPlmns", this.additionalPlmns);
        }
        if (this.closedSubscriberGroupInfo != null) {
            writeClosedSubGrp(this.closedSubscriberGroupInfo, message);
        }
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;

        // Exact class comparison rather than instanceof, so instances of different wrapper types
        // never compare equal.
        if (o == null || CellIdentityLte2.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CellIdentityLte2 that = (CellIdentityLte2) o;

        if (mcc != that.mcc) return false;
        if (mnc != that.mnc) return false;
        if (ci != that.ci) return false;
        if (pci != that.pci) return false;
        if (tac != that.tac) return false;
        if (earfcn != that.earfcn) return false;
        if (bandwidth != that.bandwidth) return false;
        if (!bands.equals(that.bands)) return false;
        if (!additionalPlmns.equals(that.additionalPlmns)) return false;
        return Objects.equals(closedSubscriberGroupInfo, that.closedSubscriberGroupInfo);
    }

    /**
     * Folds in the same fields that equals compares, with 31 as the multiplier and 0 for a missing
     * CSG info, so equal objects hash equally.
     */
    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        result = 31 * result + ci;
        result = 31 * result + pci;
        result = 31 * result + tac;
        result = 31 * result + earfcn;
        result = 31 * result + bandwidth;
        result = 31 * result + bands.hashCode();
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

    /**
     * Uses an empty description and narrows the MobileCell's long cell id to int; pci, earfcn,
     * bandwidth, bands, CSG info and extra PLMNs keep their defaults.
     */
    CellIdentityLte2(@NonNull MobileCell mobileCell, int mcc, int mnc) {
        this("");
        this.mcc = mcc;
        this.mnc = mnc;
        this.ci = (int) mobileCell.getCellId();
        this.tac = mobileCell.getAreaCode();
    }

    CellIdentityLte2(@NonNull CellIdentityLte cellIdentity) {
        // The platform object's own toString becomes the description handed to the base class.
        this(cellIdentity.toString());
        this.mcc = cellIdentity.getMcc();
        this.mnc = cellIdentity.getMnc();
        this.ci = cellIdentity.getCi();
        this.pci = cellIdentity.getPci();
        this.tac = cellIdentity.getTac();
        // These version-gated setters keep their defaults on older platforms instead of calling
        // getters that do not exist there.
        setEarfcn(cellIdentity);
        setBandwidth(cellIdentity);
        setBands(cellIdentity);
        setClosedSubscriberGroupInfo(cellIdentity);
        setAdditionalPlmns(cellIdentity);
    }

    public CellIdentityLte2(@NonNull CellInfoLte cellInfo) {
        // Copies the identity first, then reads the connection status from the CellInfo through
        // the base class.
        this(cellInfo.getCellIdentity());
        readConnectionStatus(cellInfo);
    }
}
