/*
 * Product action request for the "manageproduct" target. Callers set the product type, product id,
 * action and flags through setters, while BaseProductRequest supplies the ProductChangeResponse
 * result type and passes no Pega details.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.ProductChangeResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Manage product.
 */
@ServiceCall(resultType = ProductChangeResponse.class, target = "manageproduct")
public class ManageProductRequest extends BaseProductRequest {

    /**
     * The three string fields stay null until their setters run.
     */
    protected String productType;
    protected String productId;
    protected String action;
    /**
     * This field is boxed, so it has three states: null until set, then true or false. Calling
     * setIsConfirmation(null) returns it to unset.
     */
    protected Boolean isConfirmation = null;
    /**
     * Primitive, so it defaults to false.
     */
    protected boolean forceSubscribe;

    public ManageProductRequest(BaseScreen screen) {
        super(screen);
    }

    public String getAction() {
        return action;
    }

    public Boolean getIsConfirmation() {
        return isConfirmation;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public boolean isForceSubscribe() {
        return forceSubscribe;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setForceSubscribe(boolean forceSubscribe) {
        this.forceSubscribe = forceSubscribe;
    }

    public void setIsConfirmation(Boolean value) {
        isConfirmation = value;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

}
