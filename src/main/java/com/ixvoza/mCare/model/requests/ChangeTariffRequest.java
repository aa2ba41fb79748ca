/*
 * Holds the parameters of a tariff change call, sent as JSON to the MVA service at "changetariff"
 * and answered with a ProductChangeResponse. The constructor fixes the target tariff and the
 * operation. The optional plan flags and fisId are set afterwards through setters. The annotation,
 * not the class body, names the endpoint and the result type.
 */
package com.ixvoza.mCare.model.requests;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.ixvoza.mCare.model.responses.ProductChangeResponse;
import com.ixvoza.mCare.network.ContentType;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@OverrideUrlServiceCall(
        requestContentType = ContentType.JSON,
        serviceContentType = ServiceType.MVA,
        target = "changetariff",
        resultType = ProductChangeResponse.class
)
public class ChangeTariffRequest extends BaseProductRequest {

    /**
     * JsonIgnore keeps these constants out of the serialized body; they are values for the
     * operation argument.
     */
    @JsonIgnore
    public static final String OPERATION_CONFIRMATION = "confirmation";
    /**
     * The check operation is null, so choosing it leaves the operation field null, which is how it
     * differs from the confirmation value.
     */
    @JsonIgnore
    public static final String OPERATION_CHECK = null;

    /**
     * Boxed Booleans, so each flag can be null (not set) as well as true or false.
     */
    private Boolean isPersonalizedPlan;
    private Boolean isYou;
    private Boolean isYouFlashOffer;
    private String fisId;
    private String operation;
    private String tariffID;

    /**
     * Both arguments are stored through the setters without validation; passing a null operation
     * is the same as passing OPERATION_CHECK.
     */
    public ChangeTariffRequest(BaseScreen screen, String operation, String tariffID) {
        super(screen);

        /* params */
        setTariffID(tariffID);
        setOperation(operation);
    }

    public String getFisId() {
        return fisId;
    }

    public Boolean getIsYouFlashOffer() {
        return isYouFlashOffer;
    }


    public String getOperation() {
        return operation;
    }


    public String getTariffID() {
        return tariffID;
    }

    public Boolean isIsPersonalizedPlan() {
        return isPersonalizedPlan;
    }


    public Boolean isIsYou() {
        return isYou;
    }


    public void setFisId(String fisId) {
        this.fisId = fisId;
    }


    public void setIsPersonalizedPlan(Boolean isPersonalizedPlan) {
        this.isPersonalizedPlan = isPersonalizedPlan;
    }

    public void setIsYou(Boolean isYou) {
        this.isYou = isYou;
    }


    public void setIsYouFlashOffer(Boolean isYouFlashOffer) {
        this.isYouFlashOffer = isYouFlashOffer;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }


    public void setTariffID(String tariffID) {
        this.tariffID = tariffID;
    }
}
