/*
 * CDMA variant of CellIdentity2 holding base station, network and system ids plus coordinates,
 * built from a platform CellIdentityCdma, from a CellInfoCdma that also reads the connection
 * status, or from a CdmaCell snapshot with empty text. handleMessage appends the type code and
 * these five values after the base fields, and toString renders that message. Equality and
 * hashCode need the base match plus the three ids; coordinates are ignored.
 */
package com.tm.cell.rocellidentity;

import android.telephony.CellIdentityCdma;
import android.telephony.CellInfoCdma;

import androidx.annotation.NonNull;

import com.tm.cell.CdmaCell;
import com.tm.message.Message2;

public class CdmaCellIdentity extends CellIdentity2 {

    private int baseStationId = -1;
    private int networkId = -1;
    private int systemId = -1;
    private int latitude = 0;
    private int longitude = 0;

    private CdmaCellIdentity(String defaultString) {
        super(CellIdentityType.CDMA, defaultString);
    }

    @Override
    public void handleMessage(Message2 message) {
        super.handleMessage(message);
        // The type code written under t is 1 for CDMA.
        message.putInt("t", getType().getValue())
                .putInt("bi", baseStationId)
                .putInt("ni", networkId)
                .putInt("si", systemId)
                .putInt("la", latitude)
                .putInt("lo", longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class test keeps any subclass from comparing equal.
        if (o == null || CdmaCellIdentity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CdmaCellIdentity that = (CdmaCellIdentity) o;

        if (baseStationId != that.baseStationId) return false;
        if (networkId != that.networkId) return false;
        return systemId == that.systemId;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + baseStationId;
        result = 31 * result + networkId;
        result = 31 * result + systemId;
        return result;
    }

    @Override
    public String toString() {
        Message2 message2 = new Message2();
        handleMessage(message2);
        return message2.toString();
    }

    CdmaCellIdentity(@NonNull CellIdentityCdma identityCdma) {
        // The platform identity's own text becomes the stored text.
        this(identityCdma.toString());
        baseStationId = identityCdma.getBasestationId();
        networkId = identityCdma.getNetworkId();
        systemId = identityCdma.getSystemId();
        latitude = identityCdma.getLatitude();
        longitude = identityCdma.getLongitude();
    }

    CdmaCellIdentity(@NonNull CdmaCell cdmaCell) {
        // A snapshot has no platform text, so the stored text is empty.
        this("");
        baseStationId = cdmaCell.getBaseStationId();
        networkId = cdmaCell.getNetworkId();
        systemId = cdmaCell.getSystemId();
        latitude = cdmaCell.getLatitude();
        longitude = cdmaCell.getLongitude();
    }

    public CdmaCellIdentity(@NonNull CellInfoCdma cellInfo) {
        this(cellInfo.getCellIdentity());
        // Runs after the identity fields are copied and sets the status only on Android P or
        // later.
        readConnectionStatus(cellInfo);
    }
}
