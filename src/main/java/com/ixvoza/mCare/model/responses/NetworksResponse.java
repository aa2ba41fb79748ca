/*
 * Wraps a list of WifiNetwork entries; getNetworks hands back the stored list reference, null
 * until setNetworks runs.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.WifiNetwork;

import java.util.List;

public final class NetworksResponse extends BaseResponse {
    private List<WifiNetwork> networks;

    public final List<WifiNetwork> getNetworks() {
        return this.networks;
    }

    public final void setNetworks(List<WifiNetwork> list) {
        this.networks = list;
    }
}
