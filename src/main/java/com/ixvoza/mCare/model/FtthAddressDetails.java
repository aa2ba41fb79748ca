/*
 * Describes one address returned with FTTH details: its identifiers, the street and postal parts,
 * building, floor and door, coordinates, a status and a unit description. Every field is text held
 * in a protected field and moved only through its getter and setter pair, with no checks or
 * conversion, so any field may be null or empty until it is set. Two integer constants give
 * numeric status codes, while the status field itself stays a string as received.
 */
package com.ixvoza.mCare.model;

/**
 * Address with FTTH details
 */
public class FtthAddressDetails
{
    /**
     * Identifiers are kept as strings, so leading zeros or non-digit characters pass through
     * unchanged.
     */
    protected String addressId;

    protected String buildingId;

    /**
     * buildingidOPT is a separate field from buildingId; neither setter changes the other.
     */
    protected String buildingidOPT;

    protected String city;

    protected String district;

    protected String door;

    protected String floor;

    /**
     * installationAddress is its own field and is not assembled from the street, door, floor or
     * postal parts.
     */
    protected String installationAddress;

    /**
     * Coordinates stay as text; a numeric parse such as Double.parseDouble throws on a null or
     * malformed value, so callers need to check them first.
     */
    protected String latitude;

    protected String longitude;

    protected String municipality;

    protected String postalCity;

    /**
     * The postal code and its extension are kept apart; nothing in this class joins them.
     */
    protected String postalCode;

    protected String postalCodeExtension;

    /**
     * Status is stored as received text; matching it against the integer codes needs a conversion,
     * e.g. the text "1" parsed to 1 equals STATUS_FTTH_AVAILABLE.
     */
    protected String status;

    protected String street;

    protected String streetId;

    protected String streetType;

    protected String uaDescription;

    protected String udaid;

    /**
     * Status code for an address where FTTH is available.
     */
    public static final int STATUS_FTTH_AVAILABLE = 1;
    /**
     * Status code for an address where FTTH is expected soon.
     */
    public static final int STATUS_FTTH_SOON = 2;

    public String getAddressId()
    {
        return addressId;
    }

    public String getBuildingId()
    {
        return buildingId;
    }

    public String getBuildingidOPT()
    {
        return buildingidOPT;
    }

    public String getCity()
    {
        return city;
    }

    public String getDistrict()
    {
        return district;
    }

    public String getDoor()
    {
        return door;
    }

    public String getFloor()
    {
        return floor;
    }

    public String getInstallationAddress()
    {
        return installationAddress;
    }

    public String getLatitude()
    {
        return latitude;
    }

    public String getLongitude()
    {
        return longitude;
    }

    public String getMunicipality()
    {
        return municipality;
    }

    public String getPostalCity()
    {
        return postalCity;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public String getPostalCodeExtension()
    {
        return postalCodeExtension;
    }

    public String getStatus()
    {
        return status;
    }

    public String getStreet()
    {
        return street;
    }

    public String getStreetId()
    {
        return streetId;
    }

    public String getStreetType()
    {
        return streetType;
    }

    public String getUaDescription()
    {
        return uaDescription;
    }

    public String getUdaid()
    {
        return udaid;
    }

    public void setAddressId(String addressId)
    {
        this.addressId = addressId;
    }

    public void setBuildingId(String buildingId)
    {
        this.buildingId = buildingId;
    }

    public void setBuildingidOPT(String buildingidOPT)
    {
        this.buildingidOPT = buildingidOPT;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setDistrict(String district)
    {
        this.district = district;
    }

    public void setDoor(String door)
    {
        this.door = door;
    }

    public void setFloor(String floor)
    {
        this.floor = floor;
    }

    public void setInstallationAddress(String installationAddress)
    {
        this.installationAddress = installationAddress;
    }

    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }

    public void setMunicipality(String municipality)
    {
        this.municipality = municipality;
    }

    public void setPostalCity(String postalCity)
    {
        this.postalCity = postalCity;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    public void setPostalCodeExtension(String postalCodeExtension)
    {
        this.postalCodeExtension = postalCodeExtension;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setStreet(String street)
    {
        this.street = street;
    }

    public void setStreetId(String streetId)
    {
        this.streetId = streetId;
    }

    public void setStreetType(String streetType)
    {
        this.streetType = streetType;
    }

    public void setUaDescription(String uaDescription)
    {
        this.uaDescription = uaDescription;
    }

    public void setUdaid(String udaid)
    {
        this.udaid = udaid;
    }
}
