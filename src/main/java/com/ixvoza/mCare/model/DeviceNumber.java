/*
 * Adds a phone number and its number type to Equipment; the type is kept as the raw string and
 * turned into a NumberType only when asked.
 */
package com.ixvoza.mCare.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * {@link com.ixvoza.mCare.model.Equipment} extension domain/data class. This represents a device with a phone number
 */
public class DeviceNumber extends Equipment
{
    /**
     * Text value of numberType that marks a VoIP device.
     */
    public static final String DEVICE_NUMBER_TYPE_VOIP = "voip";

    protected String   number;
    protected String   numberType;

    public String getNumber()
    {
        return number;
    }

    public String getNumberType()
    {
        return numberType;
    }

    /**
     * Left out of JSON so only the raw string is serialized; every call parses numberType again
     * through NumberType.fromString.
     */
    @JsonIgnore
    public com.ixvoza.mCare.model.types.NumberType getNumberTypeEnum()
    {
        return com.ixvoza.mCare.model.types.NumberType.fromString(this.numberType);
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public void setNumberType(String numberType)
    {
        this.numberType = numberType;
    }
}
