/*
 * Carries a list of UsageCounter3 items together with a flag telling whether more counters exist
 * beyond this list.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.UsageCounter3;

import java.util.List;

public class CountersResponse extends BaseResponse {

    private List<UsageCounter3> counters;
    private boolean hasMoreCountersToShow;

    public List<UsageCounter3> getCounters() {
        return counters;
    }

    /**
     * The field is primitive, so this returns false unless the setter stored true.
     */
    public boolean hasMoreCountersToShow() {
        return hasMoreCountersToShow;
    }

    public void setCounters(List<UsageCounter3> counters) {
        this.counters = counters;
    }

    public void setHasMoreCountersToShow(boolean hasMoreCountersToShow) {
        this.hasMoreCountersToShow = hasMoreCountersToShow;
    }
}
