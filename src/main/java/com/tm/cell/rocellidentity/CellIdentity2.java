/*
 * Version-independent record of one cell's identity that can also write itself into a Message2.
 * Static factories pick a subclass from the CellInfo class, the CellIdentity class, or, for
 * snapshots, the snapshot type combined with the current network generation; anything unmatched
 * becomes a NOT_SPECIFIED record holding only text. The constructor reads time and network state
 * from NetworkHelper at creation, so every instance describes the network at the moment it was
 * made, not necessarily that of the cell. Subclasses call handleMessage on this class first and
 * then append their own keys.
 */
package com.tm.cell.rocellidentity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.network.android.NetworkTypeInfo;
import com.network.android.NetworkTypes;
import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.cell.CdmaCell;
import com.tm.cell.CellSnapshot;
import com.tm.cell.CellSnapshot2;
import com.tm.cell.MobileCell;
import com.tm.message.Message2;
import com.tm.message.MessageListener;
import com.lanberio.runtime.DeviceRuntime;

/**
 * Abstracts the cell identity information without depending on the API version.
 */

public class CellIdentity2 implements MessageListener {
    /**
     * Mirrors CellInfo's connection constants; the stored value is what handleMessage writes under
     * conn.
     */
    enum ConnectionStatus {
        CONNECTION_NONE(CellInfo.CONNECTION_NONE),
        CONNECTION_PRIMARY_SERVING(CellInfo.CONNECTION_PRIMARY_SERVING),
        CONNECTION_SECONDARY_SERVING(CellInfo.CONNECTION_SECONDARY_SERVING),
        CONNECTION_UNKNOWN(CellInfo.CONNECTION_UNKNOWN);

        private final int value;

        ConnectionStatus(int value) {
            this.value = value;
        }

        static ConnectionStatus fromStatus(int status) {
            if (status == CellInfo.CONNECTION_NONE) {
                return CONNECTION_NONE;
            }

            if (status == CellInfo.CONNECTION_PRIMARY_SERVING) {
                return CONNECTION_PRIMARY_SERVING;
            }

            if (status == CellInfo.CONNECTION_SECONDARY_SERVING) {
                return CONNECTION_SECONDARY_SERVING;
            }

            // Any status other than the three named constants, including
            // CellInfo.CONNECTION_UNKNOWN itself, maps here.
            return CONNECTION_UNKNOWN;
        }

        int getValue() {
            return value;
        }
    }

    /**
     * The numeric value is the code subclasses write under the t key, for example 1 for CDMA and 2
     * for GSM.
     */
    public enum CellIdentityType {
        NOT_SPECIFIED(0),
        CDMA(1),
        GSM(2),
        WCDMA(3),
        LTE(4),
        NR(5),
        TDSCDMA(6);

        private final int value;

        CellIdentityType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final CellIdentityType type;
    private final String text;
    private final long timestamp;
    private final NetworkTypeInfo networkType;
    private final int networkTypeCode;
    private final int mobileSubtype;
    private final boolean networkAvailable;

    /**
     * Stays CONNECTION_UNKNOWN unless readConnectionStatus runs on Android P or later; in that
     * state handleMessage leaves out conn.
     */
    protected ConnectionStatus connectionStatus = ConnectionStatus.CONNECTION_UNKNOWN;

    /**
     * All network fields are captured once here and never change, since they are final.
     */
    public CellIdentity2(CellIdentityType type, String text) {
        this.type = type;
        this.text = text;
        timestamp = SystemInfo.getNowMillis();
        networkTypeCode = NetworkHelper.getNetworkTypeCode();
        mobileSubtype = NetworkHelper.getMobileSubtype();
        networkType = NetworkHelper.getNetworkType();
        networkAvailable = NetworkHelper.isActiveNetworkMobile(true);
    }

    @NonNull
    public static CellIdentity2 empty() {
        return create(null, null);
    }

    @NonNull
    private static CellIdentity2 create(@Nullable CellInfo cellInfo, @Nullable CellSnapshot2 snapshot) {
        // CellInfo text wins over snapshot text, and an empty string is used when both are null; a
        // bare CellSnapshot2 contributes the word null.
        String text = cellInfo != null ? cellInfo.toString() : (snapshot != null ? snapshot.toString() : "");
        return new CellIdentity2(CellIdentityType.NOT_SPECIFIED, text);
    }

    @NonNull
    private static CellIdentity2 fromInfo(CellInfo info) {
        return create(info, null);
    }

    @NonNull
    public static CellIdentity2 fromCellInfo(@NonNull CellInfo cellInfo) {
        // GSM, WCDMA, LTE and CDMA are matched by instanceof; NR and TDSCDMA go through
        // CellSnapshot helpers before their classes are cast.
        if (cellInfo instanceof CellInfoGsm) {
            return new GsmCellIdentity((CellInfoGsm) cellInfo);
        }

        if (cellInfo instanceof CellInfoWcdma) {
            return new CellIdentityWcdma2((CellInfoWcdma) cellInfo);
        }

        if (cellInfo instanceof CellInfoLte) {
            return new CellIdentityLte2((CellInfoLte) cellInfo);
        }

        if (cellInfo instanceof CellInfoCdma) {
            return new CdmaCellIdentity((CellInfoCdma) cellInfo);
        }

        if (CellSnapshot.isNrCell(cellInfo)) {
            return new CellIdentityNr2((CellInfoNr) cellInfo);
        }

        if (CellSnapshot.isTdscdmaCell(cellInfo)) {
            return new CellIdentityTdscdma2((CellInfoTdscdma) cellInfo);
        }

        // An unrecognised CellInfo keeps only its toString text under the NOT_SPECIFIED type.
        return CellIdentity2.fromInfo(cellInfo);
    }

    @SuppressLint("NewApi")
    public static CellIdentity2 fromCellIdentity(@Nullable CellIdentity cellIdentity) {
        if (cellIdentity instanceof CellIdentityGsm) {
            return new GsmCellIdentity((CellIdentityGsm) cellIdentity);
        }

        if (cellIdentity instanceof CellIdentityCdma) {
            return new CdmaCellIdentity((CellIdentityCdma) cellIdentity);
        }

        if (cellIdentity instanceof CellIdentityWcdma) {
            return new CellIdentityWcdma2((CellIdentityWcdma) cellIdentity);
        }

        if (cellIdentity instanceof CellIdentityTdscdma) {
            return new CellIdentityTdscdma2((CellIdentityTdscdma) cellIdentity);
        }

        if (cellIdentity instanceof CellIdentityLte) {
            return new CellIdentityLte2((CellIdentityLte) cellIdentity);
        }

        if (isNrIdentity(cellIdentity)) {
            return new CellIdentityNr2((CellIdentityNr) cellIdentity);
        }

        return CellIdentity2.empty();
    }

    @TargetApi(29)
    private static boolean isNrIdentity(CellIdentity cellIdentity) {
        // The && short-circuits, so the CellIdentityNr check is only evaluated on SDK 29 or later.
        return DeviceRuntime.getSdkVersion() >= 29 && cellIdentity instanceof CellIdentityNr;
    }

    @NonNull
    private static CellIdentity2 fromSnapshotOnly(@NonNull CellSnapshot2 cellSnapshot) {
        return create(null, cellSnapshot);
    }

    /**
     * For a MobileCell, mcc and mnc come from the current connection, not the snapshot, and the
     * subclass follows the current network generation rather than the technology stored in the
     * snapshot: an LTE snapshot read while the device is on a 3G non-TD-SCDMA network becomes a
     * CellIdentityWcdma2.
     */
    public static CellIdentity2 fromCellSnapshot(@Nullable CellSnapshot2 cellSnapshot) {
        if (cellSnapshot == null) {
            return CellIdentity2.empty();
        } else if (cellSnapshot instanceof CdmaCell) {
            return new CdmaCellIdentity((CdmaCell) cellSnapshot);
        } else if (cellSnapshot instanceof MobileCell) {
            MobileCell mobileCell = (MobileCell) cellSnapshot;
            com.tm.device.CellIdentity2 info = NetworkHelper.getCurrentConnectionInfo();
            int mcc = info.getMcc();
            int mnc = info.getMnc();
            NetworkTypeInfo networkType = NetworkHelper.getNetworkType();

            switch (networkType.getGeneration()) {
                case CLASS_2G:
                    return new GsmCellIdentity(mobileCell, mcc, mnc);
                case CLASS_3G:
                    int networkTypeCode = networkType.getType();
                    // Within 3G only a raw network type equal to TD_SCDMA's code selects the
                    // TD-SCDMA variant.
                    if (networkTypeCode == NetworkTypes.NetworkType.TD_SCDMA.getCode()) {
                        return new CellIdentityTdscdma2(mobileCell, mcc, mnc);
                    } else {
                        return new CellIdentityWcdma2(mobileCell, mcc, mnc);
                    }
                case CLASS_4G:
                    return new CellIdentityLte2(mobileCell, mcc, mnc);
                case CLASS_5G:
                    return new CellIdentityNr2(mobileCell, mcc, mnc);
                default:
                    break;
            }
            // Generations outside 2G to 5G fall back to a text-only record.
            return CellIdentity2.fromSnapshotOnly(cellSnapshot);
        }

        // A bare CellSnapshot2 also ends here, so its stored text is the word null.
        return CellIdentity2.fromSnapshotOnly(cellSnapshot);
    }

    @Override
    public void handleMessage(Message2 message) {
        message.putTime("ts", timestamp)
                .putInt("ntt", networkType.getType())
                .putInt("ntraw", networkTypeCode)
                .putInt("ntc", mobileSubtype)
                .putBoolean("mc", networkAvailable)
                .putString("tostring", text);

        // conn is absent when the status was never read or was read as unknown.
        if (connectionStatus != ConnectionStatus.CONNECTION_UNKNOWN) {
            message.putInt("conn", connectionStatus.getValue());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass equality keeps instances of different subclasses from comparing equal even when
        // type and networkTypeCode match.
        if (o == null || getClass() != o.getClass()) return false;

        CellIdentity2 that = (CellIdentity2) o;

        // Only type and raw network type code are compared here; text, timestamp and status are
        // ignored, and hashCode uses networkTypeCode alone to stay consistent.
        if (type != that.type) return false;
        return networkTypeCode == that.networkTypeCode;
    }

    public CellIdentityType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return networkTypeCode;
    }

    protected void readConnectionStatus(@NonNull CellInfo info) {
        // Below Android P the status is left as CONNECTION_UNKNOWN.
        if (DeviceRuntime.isAtLeastSdk(android.os.Build.VERSION_CODES.P)) {
            final int status = info.getCellConnectionStatus();
            connectionStatus = ConnectionStatus.fromStatus(status);
        }
    }

    public NetworkTypeInfo getNetworkType() {
        return networkType;
    }

    /**
     * Base records carry no codes and report -1; subclasses such as GsmCellIdentity override both
     * getters.
     */
    public int getMcc() {
        return -1;
    }

    public int getMnc() {
        return -1;
    }
}
