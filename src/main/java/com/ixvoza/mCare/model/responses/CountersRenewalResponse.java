/*
 * Pairs a list of UsageCounter2 items with one GenericText describing their renewal, both set and
 * read independently.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.GenericText;
import com.ixvoza.mCare.model.UsageCounter2;

import java.util.List;

public final class CountersRenewalResponse extends BaseResponse {
    private List<? extends UsageCounter2> counters;
    private GenericText countersRenewalText;

    /**
     * Returns the stored list itself through an unchecked cast from the wildcard type; no copy is
     * made.
     */
    public final List<UsageCounter2> getCounters() {
        return (List<UsageCounter2>) this.counters;
    }

    public final GenericText getCountersRenewalText() {
        return this.countersRenewalText;
    }

    public final void setCounters(List<? extends UsageCounter2> list) {
        this.counters = list;
    }

    public final void setCountersRenewalText(GenericText genericText) {
        this.countersRenewalText = genericText;
    }
}
