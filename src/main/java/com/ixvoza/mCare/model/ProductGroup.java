package com.ixvoza.mCare.model;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of products (a banner or an offers section) with its plans.
 */
public class ProductGroup implements Serializable {

    private String name;
    private String description;
    private List<Product> plansList;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<Product> getPlansList() {
        return plansList;
    }
}
