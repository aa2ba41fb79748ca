package com.ixvoza.mCare.model;

import java.util.Map;

/**
 * The analytics data layer values that the backend sends with the user data and the portfolio
 * (name to value, under "fields").
 */
public class TealiumFields {

    private Map<String, String> fields;

    public Map<String, String> getFields() {
        return fields;
    }

    public void setFields(Map<String, String> fields) {
        this.fields = fields;
    }
}
