/*
 * Carries a list of integers together with a minimum and a maximum, next to the inherited
 * BaseResponse status.
 */
package com.ixvoza.mCare.model.responses;

import java.util.List;

public final class NbaOffersRangeResponse extends BaseResponse {

    private List<Integer> items;
    /**
     * Both bounds are primitive ints, so an unset bound reads as 0. Nothing here checks that
     * minimum is at most maximum, or that the items fall within them.
     */
    private int maximum;
    private int minimum;

    public final List<Integer> getItems() {
        return this.items;
    }

    public final int getMaximum() {
        return this.maximum;
    }

    public final int getMinimum() {
        return this.minimum;
    }

    public final void setItems(List<Integer> list) {
        this.items = list;
    }

    public final void setMaximum(int i) {
        this.maximum = i;
    }

    public final void setMinimum(int i) {
        this.minimum = i;
    }
}
