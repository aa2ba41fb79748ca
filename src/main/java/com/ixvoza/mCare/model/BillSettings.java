/*
 * Holds a customer's bill settings (delivery type, format, e-mail, split flag, description texts,
 * call order and e-bill access) with plain getters and setters that do no checks.
 */
package com.ixvoza.mCare.model;

import com.ixvoza.mCare.model.types.BillDeliveryType;
import com.ixvoza.mCare.model.types.BillFormat;
import com.ixvoza.mCare.model.types.CallOrderType;

import java.util.List;

public class BillSettings {
    private BillDeliveryType billType;
    private BillFormat billFormat;
    private String email;
    /**
     * Boxed Boolean, so an unset value (null) stays distinct from false; isSplitNational returns
     * it as is, and unboxing a null there throws a NullPointerException.
     */
    private Boolean splitNational;
    private List<GenericText> descriptionTexts;
    private CallOrderType callOrder;
    private boolean accessToEBillOptions;

    public BillFormat getBillFormat() {
        return billFormat;
    }

    public BillDeliveryType getBillType() {
        return billType;
    }

    public CallOrderType getCallOrder() {
        return callOrder;
    }

    /**
     * Returns the stored reference, which is null until setDescriptionTexts has been called.
     */
    public List<GenericText> getDescriptionTexts() {
        return descriptionTexts;
    }

    public String getEmail() {
        return email;
    }

    public boolean isAccessToEBillOptions() {
        return accessToEBillOptions;
    }

    public Boolean isSplitNational() {
        return splitNational;
    }

    /**
     * Null-safe reading of splitNational: null or FALSE gives false, and only TRUE gives true, so
     * a value that was never set reads as false.
     */
    public Boolean isSplitNationalTrue() {
        return splitNational != null && splitNational == true;
    }

    public void setAccessToEBillOptions(boolean accessToEBillOptions) {
        this.accessToEBillOptions = accessToEBillOptions;
    }

    public void setBillFormat(BillFormat billFormat) {
        this.billFormat = billFormat;
    }

    public void setBillType(BillDeliveryType billType) {
        this.billType = billType;
    }

    public void setCallOrder(CallOrderType callOrder) {
        this.callOrder = callOrder;
    }

    public void setDescriptionTexts(List<GenericText> descriptionTexts) {
        this.descriptionTexts = descriptionTexts;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSplitNational(Boolean splitNational) {
        this.splitNational = splitNational;
    }

}
