/*
 * Extends Equipment with a box identifier, a label and a raw box type string. getBoxTypeEnum
 * converts boxType through BoxType.fromString on every call, and @JsonIgnore keeps this derived
 * value out of JSON, so only the raw string is read or written.
 */
package com.ixvoza.mCare.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixvoza.mCare.model.types.BoxType;

public class Box extends Equipment {

    protected String boxGuid;
    protected String boxType;
    protected String label;

    public String getBoxGuid() {
        return boxGuid;
    }

    public String getBoxType() {
        return boxType;
    }


    @JsonIgnore
    public BoxType getBoxTypeEnum() {
        return BoxType.fromString(boxType);
    }

    public String getLabel() {
        return label;
    }

    public void setBoxGuid(String boxGuid) {
        this.boxGuid = boxGuid;
    }

    public void setBoxType(String boxType) {
        this.boxType = boxType;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
