/*
 * Holds a list of EligibilityDoor entries next to the inherited BaseResponse status. The setter
 * stores the given list as it is.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.EligibilityDoor;

import java.util.List;

public final class DoorsResponse extends BaseResponse {

    private List<EligibilityDoor> doors;

    public final List<EligibilityDoor> getDoors() {
        return this.doors;
    }

    public final void setDoors(List<EligibilityDoor> list) {
        this.doors = list;
    }
}
