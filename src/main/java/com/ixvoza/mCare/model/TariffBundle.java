package com.ixvoza.mCare.model;

import java.io.Serializable;

/**
 * One characteristic of a tariff (value and name, with its icon), shown in the tariff's display order.
 */
public class TariffBundle implements Serializable {

    private String name;
    private String value;
    private String icon;
    private long order;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getIcon() {
        return icon;
    }

    public long getOrder() {
        return order;
    }
}
