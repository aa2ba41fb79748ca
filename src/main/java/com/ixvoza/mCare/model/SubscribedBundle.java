package com.ixvoza.mCare.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixvoza.mCare.model.types.BundleType;

import java.io.Serializable;

/**
 * A bundle (net, TV, voice, ...) that a fixed service subscribes to.
 */
public class SubscribedBundle implements Serializable {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @JsonIgnore
    public BundleType getTypeEnum() {
        return BundleType.fromString(type);
    }

    /**
     * The bundle's text shown on the fixed plan's usage card.
     */
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
