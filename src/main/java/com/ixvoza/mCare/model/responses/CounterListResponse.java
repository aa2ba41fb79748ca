/*
 * Holds a list of UsageCounter2 or a subtype; getCounters returns that same list cast to
 * List<UsageCounter2>, without copying.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.UsageCounter2;

import java.util.List;

public final class CounterListResponse extends BaseResponse {
    private List<? extends UsageCounter2> counters;

    public final List<UsageCounter2> getCounters() {
        return (List<UsageCounter2>) this.counters;
    }

    public final void setCounters(List<? extends UsageCounter2> list) {
        this.counters = list;
    }
}
