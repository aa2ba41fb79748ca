package com.ixvoza.mCare.model;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.model.types.NotificationStatus;
import com.ixvoza.mCare.react.ReactChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Notification model whose raw string fields are kept as received, with typed views derived from
 * them on demand or when set.
 */
public class NbaNotification2 extends NotificationProduct {

    /**
     * _UNKNOWN is the fallback for any provisioning type string that is missing or not listed
     * here.
     */
    public enum ProvisioningType {
        _UNKNOWN, M, COM, AP, AP2, SO, SO2
    }

    public enum ActionType {
        WTAI, MENU, URL
    }

    private static final String NBA_NOTIFICATION_TYPE = "nba";

    private String id;
    private String name;
    private List<LegacyCampaignOption> options;
    private float priority;
    private String type;
    private String redirect;
    private String redirectPath;
    private String strategy;
    private String shortDescription;
    private String longDescription;
    private String image;
    private float marketingValue;
    private float order;
    private String provisioningType;
    private ArrayList<String> provisioningProduct;
    private ArrayList<String> provisioningProductList;
    private String notificationStatus;
    private String cdtNotificationStatus;
    private String customerTypeCAR;
    private String customerAccountCAR;
    private String customerNifCAR;
    private String customerClassCAR;


    public String getCdtNotificationStatus() {
        return cdtNotificationStatus;
    }

    public String getCustomerAccountCAR() {
        return customerAccountCAR;
    }

    public String getCustomerClassCAR() {
        return customerClassCAR;
    }

    public String getCustomerNifCAR() {
        return customerNifCAR;
    }

    public String getCustomerTypeCAR() {
        return customerTypeCAR;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getLongDescription() {
        return longDescription;
    }

    public float getMarketingValue() {
        return marketingValue;
    }

    /**
     * Always CDT, whatever the field values are.
     */
    @Override
    public ReactChannel getMessageType() {
        return ReactChannel.CDT;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public List<LegacyCampaignOption> getOptions() {
        return options;
    }

    public float getOrder() {
        return order;
    }

    public float getPriority() {
        return priority;
    }

    public ArrayList<String> getProvisioningProduct() {
        return provisioningProduct;
    }

    public ArrayList<String> getProvisioningProductList() {
        return provisioningProductList;
    }

    public String getProvisioningType() {
        return provisioningType;
    }

    /**
     * Matching ignores case, so "so2" gives SO2. Null or any unlisted value such as "X" gives
     * _UNKNOWN rather than null.
     */
    public ProvisioningType getProvisioningTypeEnum() {
        if (provisioningType != null) {
            switch (provisioningType.toUpperCase()) {
                case "M":
                    return ProvisioningType.M;
                case "COM":
                    return ProvisioningType.COM;
                case "AP":
                    return ProvisioningType.AP;
                case "AP2":
                    return ProvisioningType.AP2;
                case "SO":
                    return ProvisioningType.SO;
                case "SO2":
                    return ProvisioningType.SO2;
            }
        }
        return ProvisioningType._UNKNOWN;
    }

    public String getRedirect() {
        return redirect;
    }

    public String getRedirectPath() {
        return redirectPath;
    }

    @Override
    public String getShortDescription() {
        return shortDescription;
    }

    public String getStrategy() {
        return strategy;
    }

    public String getType() {
        return type;
    }

    public void setCdtNotificationStatus(String cdtNotificationStatus) {
        this.cdtNotificationStatus = cdtNotificationStatus;
    }

    public void setCustomerAccountCAR(String customerAccountCAR) {
        this.customerAccountCAR = customerAccountCAR;
    }

    public void setCustomerClassCAR(String customerClassCAR) {
        this.customerClassCAR = customerClassCAR;
    }

    public void setCustomerNifCAR(String customerNifCAR) {
        this.customerNifCAR = customerNifCAR;
    }

    public void setCustomerTypeCAR(String customerTypeCAR) {
        this.customerTypeCAR = customerTypeCAR;
    }

    public void setMarketingValue(float marketingValue) {
        this.marketingValue = marketingValue;
    }

    /**
     * Stores the raw string and also updates the inherited typed status. NEW and NOTIFIED map to
     * themselves and LATER maps to READ. Null or any other value maps to NA.
     */
    public void setNotificationStatus(String notificationStatus) {
        this.notificationStatus = notificationStatus;
        NotificationStatus newStatus = NotificationStatus.NA;
        if (notificationStatus != null) {
            // Upper-casing makes "later" and "Later" behave the same as "LATER".
            switch (notificationStatus.toUpperCase()) {
                case "NEW":
                    newStatus = NotificationStatus.NEW;
                    break;
                case "LATER":
                    newStatus = NotificationStatus.READ;
                    break;
                case "NOTIFIED":
                    newStatus = NotificationStatus.NOTIFIED;
                    break;
            }

        }
        // This runs on every call, so the typed status always follows the latest raw value set
        // here.
        setNotificationStatusType(newStatus);
    }

    public void setOptions(List<LegacyCampaignOption> options) {
        this.options = options;
    }

    public void setOrder(float order) {
        this.order = order;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    public void setProvisioningProduct(ArrayList<String> provisioningProduct) {
        this.provisioningProduct = provisioningProduct;
    }

    public void setProvisioningProductList(ArrayList<String> provisioningProductList) {
        this.provisioningProductList = provisioningProductList;
    }

    public void setProvisioningType(String provisioningType) {
        this.provisioningType = provisioningType;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public void setRedirectPath(String redirectPath) {
        this.redirectPath = redirectPath;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A constant type tag, identical for every instance of this class.
     */
    @NonNull
    @Override
    public String getNotificationType() {
        return NBA_NOTIFICATION_TYPE;
    }

    /**
     * Always null, so any caller that orders or shows notifications by date must cope with no
     * date.
     */
    @Override
    public Date getDate() {

        return null;
    }
}
