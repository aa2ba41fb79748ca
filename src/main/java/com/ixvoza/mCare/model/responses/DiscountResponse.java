/*
 * Carries a list of Discount entries. The list is null until setDiscount is called.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.Discount;

import java.util.List;

public class DiscountResponse extends BaseResponse {

    private List<Discount> discount;

    public List<Discount> getDiscount() {
        return discount;
    }

    public void setDiscount(List<Discount> discount) {
        this.discount = discount;
    }
}
