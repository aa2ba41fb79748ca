/*
 * Describes one piece of equipment returned by a request. It extends CachedResponse, so it carries
 * the creation timestamp, ok flag and diagnosis code. Type, key, model, description and image URL
 * are stored as raw strings, specificManuals maps string keys to string values, and hasErrors
 * flags an error in the response.
 */
package com.ixvoza.mCare.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixvoza.mCare.model.types.EquipmentType;

import java.util.HashMap;

public class Equipment extends CachedResponse {

    protected boolean hasErrors;
    protected String model;
    protected String description;
    protected String equipmentType;
    protected String equipmentKey;
    protected String equipmentImageURL;
    /**
     * The setter stores the caller's HashMap reference as-is, so later changes to that map appear
     * through getSpecificManuals.
     */
    protected HashMap<String, String> specificManuals;


    public String getDescription() {
        return description;
    }

    public String getEquipmentImageURL() {
        return equipmentImageURL;
    }

    public String getEquipmentKey() {
        return equipmentKey;
    }

    @JsonIgnore
    public EquipmentType getEquipmentKeyEnum() {
        return EquipmentType.fromString(equipmentType);
    }

    public String getEquipmentType() {
        return equipmentType;
    }

    public String getModel() {
        return model;
    }

    public HashMap<String, String> getSpecificManuals() {
        return specificManuals;
    }

    /**
     * Gets whether the response has errors.
     */
    public boolean hasErrors() {
        return hasErrors;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEquipmentImageURL(String equipmentImageURL) {
        this.equipmentImageURL = equipmentImageURL;
    }

    public void setEquipmentKey(String equipmentKey) {
        this.equipmentKey = equipmentKey;
    }

    public void setEquipmentType(String equipmentType) {
        this.equipmentType = equipmentType;
    }

    public void setHasErrors(boolean hasErrors) {
        this.hasErrors = hasErrors;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSpecificManuals(HashMap<String, String> specificManuals) {
        this.specificManuals = specificManuals;
    }
}
