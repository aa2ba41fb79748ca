package com.ixvoza.mCare.model;

import java.io.Serializable;

/**
 * A youth-brand advantage: its name, message and the keyword that asks for its promotion code.
 */
public class Discount implements Serializable {

    private String name;
    private String discountMessage;
    private String keyword;

    public String getName() {
        return name;
    }

    public String getDiscountMessage() {
        return discountMessage;
    }

    public String getKeyword() {
        return keyword;
    }
}
