/*
 * Carries the automatic top-ups as an ArrayList next to the inherited BaseResponse status.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.AutomaticTopup;

import java.util.ArrayList;

public final class AutomaticTopupsResponse extends BaseResponse {

    /**
     * Stays null until set; the setter stores the caller's list itself, not a copy.
     */
    private ArrayList<AutomaticTopup> automaticTopups;

    public final ArrayList<AutomaticTopup> getAutomaticTopups() {
        return this.automaticTopups;
    }

    public final void setAutomaticTopups(ArrayList<AutomaticTopup> arrayList) {
        this.automaticTopups = arrayList;
    }
}
