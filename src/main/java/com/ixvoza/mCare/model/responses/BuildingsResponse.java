/*
 * Holds a list of AddressInfo buildings and overrides how a failed status is turned into text for
 * the user.
 */
package com.ixvoza.mCare.model.responses;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.AddressInfo;
import com.ixvoza.mCare.network.ServiceStatus;

import java.util.List;

public class BuildingsResponse extends BaseResponse {
    protected List<AddressInfo> buildings;

    /**
     * Getter for the field <code>buildings</code>.
     *
     * @return the <code>buildings</code>
     */
    public List<AddressInfo> getBuildings() {
        return buildings;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUiStatusMessage(@NonNull final Session mCareApp) {
        // For a service or policy exception, the lookup key is built from the server status
        // message. For example, a message "X" gives "texts.error.getgeoaddresses.X", which is
        // looked up through getStringOrKey.
        ServiceStatus status = getStatusCodeEnum();
        switch (status) {
            case SRV_SERVICE_EXCEPTION:
            case SRV_POLICY_EXCEPTION:
                return mCareApp.getStringOrKey("texts.error.getgeoaddresses." + getStatusMessage());
            // Any other status uses the message text built by BaseResponse.
            default:
                return super.getUiStatusMessage(mCareApp);
        }
    }

    /**
     * Setter for the field <code>buildings</code>.
     *
     * @param buildings the <code>buildings</code> to set
     */
    public void setBuildings(List<AddressInfo> buildings) {
        this.buildings = buildings;
    }
}
