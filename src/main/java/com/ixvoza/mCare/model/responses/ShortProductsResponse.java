package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.Product;

import java.util.List;

/**
 * Holds the shortProducts list of Product. The field is protected, so subclasses can assign it
 * without going through the setter.
 */
public class ShortProductsResponse extends BaseResponse {
    protected List<Product> shortProducts;

    /**
     * Getter for the field <code>shortProducts</code>.
     *
     * @return the <code>shortProducts</code>
     */
    public List<Product> getShortProducts() {
        return shortProducts;
    }

    /**
     * Setter for the field <code>shortProducts</code>.
     *
     * @param shortProducts the <code>shortProducts</code> to set
     */
    public void setShortProducts(List<Product> shortProducts) {
        this.shortProducts = shortProducts;
    }
}
