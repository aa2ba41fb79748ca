/*
 * Holds one street-lookup result: the street's id, type and description together with its
 * locality, postal locality, municipality and a postal code in two parts. Every field is private
 * text reached only through its accessor pair, and each stays null until its setter runs.
 */
package com.ixvoza.mCare.model;

/**
 * Street address result
 */
public class StreetAddress
{

    private String local;

    private String localPostal;

    private String municipality;

    /**
     * postalCode and postalCodeExtension are stored separately; any joined form has to be built by
     * the caller.
     */
    private String postalCode;

    private String postalCodeExtension;

    private String streetDesc;

    /**
     * streetId is a string, so ids compare as text rather than as numbers.
     */
    private String streetId;

    private String streetType;

    public String getLocal()
    {
        return local;
    }

    public String getLocalPostal()
    {
        return localPostal;
    }

    public String getMunicipality()
    {
        return municipality;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public String getPostalCodeExtension()
    {
        return postalCodeExtension;
    }

    public String getStreetDesc()
    {
        return streetDesc;
    }

    public String getStreetId()
    {
        return streetId;
    }

    public String getStreetType()
    {
        return streetType;
    }

    public void setLocal(String local)
    {
        this.local = local;
    }

    public void setLocalPostal(String localPostal)
    {
        this.localPostal = localPostal;
    }

    public void setMunicipality(String municipality)
    {
        this.municipality = municipality;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    public void setPostalCodeExtension(String postalCodeExtension)
    {
        this.postalCodeExtension = postalCodeExtension;
    }

    public void setStreetDesc(String streetDesc)
    {
        this.streetDesc = streetDesc;
    }

    public void setStreetId(String streetId)
    {
        this.streetId = streetId;
    }

    public void setStreetType(String streetType)
    {
        this.streetType = streetType;
    }

}
