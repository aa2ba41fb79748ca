/*
 * Holds payment data from a response: an amount, an entity, a reference and an operation code,
 * each read and set through final accessors.
 */
package com.ixvoza.mCare.model.responses;

public final class SibsPaymentResponse extends BaseResponse {

    /**
     * Boxed Integer, so callers must handle null before unboxing.
     */
    private Integer amount;
    private String entity;
    private String reference;
    private String sibsOperationCode;

    public final Integer getAmount() {
        return amount;
    }

    public final String getEntity() {
        return entity;
    }

    public final String getReference() {
        return reference;
    }

    public final String getSibsOperationCode() {
        return sibsOperationCode;
    }

    public final void setAmount(Integer amount) {
        this.amount = amount;
    }

    public final void setEntity(String entity) {
        this.entity = entity;
    }

    public final void setReference(String reference) {
        this.reference = reference;
    }

    public final void setSibsOperationCode(String sibsOperationCode) {
        this.sibsOperationCode = sibsOperationCode;
    }
}
