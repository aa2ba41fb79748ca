/*
 * Holds an NBA reply: a conversation id, an availability flag and the offered NbaNotification2
 * products, with expiry and validity kept as raw strings.
 */
package com.ixvoza.mCare.model;

import java.util.List;

/**
 * Nba Response model class
 */
public class NbaResponse
{
    private String conversationId;
    private String expiry;
    /**
     * Defaults to false when never set and is stored apart from products, so it is not derived
     * from whether that list is empty.
     */
    private boolean nbaAvailable;
    /**
     * Null until setProducts runs.
     */
    private List<NbaNotification2> products;
    private String valid;

    public String getConversationId()
    {
        return conversationId;
    }

    public String getExpiry()
    {
        return expiry;
    }

    public List<NbaNotification2> getProducts()
    {
        return products;
    }

    public String getValid()
    {
        return valid;
    }

    public boolean isNbaAvailable()
    {
        return nbaAvailable;
    }

    public void setConversationId(String conversationId)
    {
        this.conversationId = conversationId;
    }

    public void setExpiry(String expiry)
    {
        this.expiry = expiry;
    }

    public void setNbaAvailable(boolean nbaAvailable)
    {
        this.nbaAvailable = nbaAvailable;
    }

    public void setProducts(List<NbaNotification2> products)
    {
        this.products = products;
    }

    public void setValid(String valid)
    {
        this.valid = valid;
    }
}
