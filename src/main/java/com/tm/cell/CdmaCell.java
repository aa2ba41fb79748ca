/*
 * Captures one CDMA cell's system, network and base station ids plus base station coordinates,
 * read either from a legacy CdmaCellLocation or from a CellInfoCdma. Both non-private constructors
 * first run the private one, which overrides the base snapshot's technology and device, then copy
 * the five values when they are available. Equality compares all five values while hashCode uses
 * only the three ids, so equal cells always share a hash.
 */
package com.tm.cell;

import android.telephony.CellIdentityCdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.cdma.CdmaCellLocation;

import androidx.annotation.NonNull;

import com.network.android.NetworkTypes;
import com.tm.device.CellIdentity2;
import com.tm.util.time.TimeUtils;

public class CdmaCell extends CellSnapshot2 {

    private int baseStationId;

    private int systemId;

    private int networkId;

    private int latitude;

    private int longitude;

    /**
     * Runs after the CellSnapshot2 constructor, so cellTypes ends up holding UNKNOWN, VOICE and
     * DATA, and the device taken from the current connection is replaced.
     */
    private CdmaCell() {
        networkType = NetworkTypes.NetworkType.CDMA;
        cellTypes.add(CellSnapshot.ServiceDomain.VOICE);
        cellTypes.add(CellSnapshot.ServiceDomain.DATA);
        device = new CellIdentity2(CellIdentity2.SubscriptionType.NETWORK);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CdmaCell))
            return false;
        if (obj == this)
            return true;
        final CdmaCell rhs = (CdmaCell) obj;
        return systemId == rhs.systemId && networkId == rhs.networkId && baseStationId == rhs.baseStationId && latitude == rhs.latitude && longitude == rhs.longitude;
    }

    public int getBaseStationId() {
        return baseStationId;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + baseStationId;
        result = 31 * result + systemId;
        result = 31 * result + networkId;
        return result;
    }

    public int getLatitude() {
        return latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getSystemId() {
        return systemId;
    }

    public boolean hasLocation() {
        // Coordinates are ignored; a cell whose three ids are all zero or negative counts as
        // having no location.
        return baseStationId > 0 || networkId > 0 || systemId > 0;
    }

    @Override
    public String toString() {
        // Longitude precedes latitude: system 1, network 2, base station 3, longitude 40, latitude
        // 50 gives 1#2#3#40#50.
        return systemId + "#" + networkId + "#" + baseStationId + "#"
                + longitude + "#" + latitude;
    }


    CdmaCell(@NonNull CdmaCellLocation loc) {
        this();
        baseStationId = loc.getBaseStationId();
        systemId = loc.getSystemId();
        networkId = loc.getNetworkId();
        latitude = loc.getBaseStationLatitude();
        longitude = loc.getBaseStationLongitude();
        hasLocation();
    }

    CdmaCell(@NonNull CellInfo cellInfo) {
        this();
        CellIdentityCdma identityCdma = ((CellInfoCdma) cellInfo).getCellIdentity();
        // With no identity every value stays 0 and the timestamp stays the construction time set
        // by the base class.
        if (identityCdma == null)
            return;
        baseStationId = identityCdma.getBasestationId();
        systemId = identityCdma.getSystemId();
        networkId = identityCdma.getNetworkId();
        latitude = identityCdma.getLatitude();
        longitude = identityCdma.getLongitude();
        hasLocation();
        timestamp = TimeUtils.computeDeltaFromNow(cellInfo.getTimeStamp());
    }
}
