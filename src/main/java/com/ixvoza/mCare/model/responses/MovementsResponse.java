/*
 * Holds an ArrayList of BillingMovement2 entries next to the inherited BaseResponse status, and
 * stores the list as it is given.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.BillingMovement2;

import java.util.ArrayList;

public final class MovementsResponse extends BaseResponse {

    private ArrayList<BillingMovement2> movements;

    public final ArrayList<BillingMovement2> getMovements() {
        return this.movements;
    }

    public final void setMovements(ArrayList<BillingMovement2> arrayList) {
        this.movements = arrayList;
    }
}
