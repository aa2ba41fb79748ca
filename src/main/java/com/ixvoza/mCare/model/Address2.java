/*
 * Plain value holder for one address, split into sixteen String parts covering identifiers,
 * building, door, street, district, municipality, city and postal data. Each part is read and
 * written through a matching getter and setter. No method checks, trims or combines values, so a
 * caller gets back exactly what was last set, and any part never set reads as null.
 */
package com.ixvoza.mCare.model;

/**
 * Codes such as the postal code, its extension and the district and municipality codes are held as
 * String rather than numbers, so leading zeros and non-digit characters survive unchanged;
 * switching any of them to a numeric type would drop those.
 */
public class Address2 {

    /**Address ID**/
    private String addressID;

    /**Building ID**/
    private String buildingID;

    /**Building Description**/
    private String buildingDescription;

    /**Celula**/
    private String celula;

    /**City**/
    private String city;

    /**District Code**/
    private String districtCode;

    /**District Description**/
    private String districtDescription;

    /**Door Description**/
    private String doorDescription;

    /**Door ID**/
    private String doorID;

    /**Municipality Code**/
    private String municipalityCode;

    /**Municipality Description**/
    private String municipalityDescription;

    /**Postal City**/
    private String postalCity;

    /**Postal Code**/
    private String postalCode;

    /**Postal Code Extension**/
    private String postalCodeExtension;

    /**Street Description**/
    private String streetDescription;

    /**Street Type**/
    private String streetType;

    /**
     * Getters follow alphabetical order rather than field declaration order, and the setters below
     * repeat that order; place new accessors to match.
     */
    public String getAddressID() {
        return addressID;
    }

    public String getBuildingDescription() {
        return buildingDescription;
    }

    public String getBuildingID() {
        return buildingID;
    }

    public String getCelula() {
        return celula;
    }

    public String getCity() {
        return city;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public String getDistrictDescription() {
        return districtDescription;
    }

    public String getDoorDescription() {
        return doorDescription;
    }

    public String getDoorID() {
        return doorID;
    }

    public String getMunicipalityCode() {
        return municipalityCode;
    }

    public String getMunicipalityDescription() {
        return municipalityDescription;
    }

    /**
     * postalCity is a separate field from city; neither setter touches the other, so the two can
     * hold different values.
     */
    public String getPostalCity() {
        return postalCity;
    }

    /**
     * Returns the postal code without its extension; the extension is kept in postalCodeExtension,
     * and nothing here joins the two.
     */
    public String getPostalCode() {
        return postalCode;
    }

    public String getPostalCodeExtension() {
        return postalCodeExtension;
    }

    public String getStreetDescription() {
        return streetDescription;
    }

    public String getStreetType() {
        return streetType;
    }

    /**
     * Setters accept null and empty strings alike and store them as given, so passing null clears
     * the stored part.
     */
    public void setAddressID(String addressID) {
        this.addressID = addressID;
    }

    public void setBuildingDescription(String buildingDescription) {
        this.buildingDescription = buildingDescription;
    }

    public void setBuildingID(String buildingID) {
        this.buildingID = buildingID;
    }

    public void setCelula(String celula) {
        this.celula = celula;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public void setDistrictDescription(String districtDescription) {
        this.districtDescription = districtDescription;
    }

    public void setDoorDescription(String doorDescription) {
        this.doorDescription = doorDescription;
    }

    public void setDoorID(String doorID) {
        this.doorID = doorID;
    }

    public void setMunicipalityCode(String municipalityCode) {
        this.municipalityCode = municipalityCode;
    }

    public void setMunicipalityDescription(String municipalityDescription) {
        this.municipalityDescription = municipalityDescription;
    }

    public void setPostalCity(String postalCity) {
        this.postalCity = postalCity;
    }

    /**
     * Setting the postal code leaves postalCodeExtension untouched; update both when replacing a
     * full postal code.
     */
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setPostalCodeExtension(String postalCodeExtension) {
        this.postalCodeExtension = postalCodeExtension;
    }

    public void setStreetDescription(String streetDescription) {
        this.streetDescription = streetDescription;
    }

    public void setStreetType(String streetType) {
        this.streetType = streetType;
    }
}
