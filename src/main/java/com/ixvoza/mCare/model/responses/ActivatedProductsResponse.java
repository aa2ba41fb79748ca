/*
 * Holds two separate Product lists, activated products and plan extra containers, each read and
 * replaced whole through its getter and setter.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.Product;

import java.util.List;

public class ActivatedProductsResponse extends BaseResponse {
    
    protected List<Product> activatedProducts;
    
    protected List<Product> planExtraContainers;
    
    public List<Product> getActivatedProducts() {
        return this.activatedProducts;
    }
    
    public List<Product> getPlanExtraContainers() {
        return this.planExtraContainers;
    }
    
    /**
     * The setter stores the caller's list reference itself, so later changes to that list show
     * through getActivatedProducts.
     */
    public void setActivatedProducts(List<Product> newActivatedProducts) {
        activatedProducts = newActivatedProducts;
    }
    
    public void setPlanExtraContainers(List<Product> newPlanExtraContainers) {
        planExtraContainers = newPlanExtraContainers;
    }
}
