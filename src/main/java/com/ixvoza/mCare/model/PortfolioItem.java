/*
 * Abstract base for entries shown in a portfolio. It holds an id, a default flag and a selection
 * flag, along with helpers that pick placeholder images. getPortfolioImagePlaceholderResId handles
 * an Account differently from a ServiceDetails, and getProfileImagePlaceholder loads one shared
 * drawable for any item.
 */
package com.ixvoza.mCare.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.model.types.ServiceType;

public abstract class PortfolioItem {

    protected String id;
    protected boolean isDefault;
    protected boolean selected;

    public PortfolioItem() {
    }

    /**
     * "default" is a Java keyword, so the field is named isDefault and this annotation maps it to
     * the JSON key "default". The setter carries the same mapping, so reading and writing use one
     * key.
     */
    @JsonProperty("default")
    public boolean getDefault() {
        return isDefault;
    }

    /**
     * Gets id.
     *
     * @return Value of id.
     */
    public String getId() {
        return id;
    }

    @JsonIgnore
    public int getPortfolioImagePlaceholderResId(boolean darkMode) {

        // Stays 0 when the service type is none of mobile, mobile broadband or fixed.
        int iconId = 0;

        if (this instanceof Account) {
            iconId = darkMode?R.drawable.ic_cross_small_grey:R.drawable.ic_cross_small_white;
        } else {
            // Any subclass other than Account must be a ServiceDetails, or this cast throws
            // ClassCastException. In each branch, darkMode selects the grey icon and otherwise the
            // white one.
            ServiceDetails serviceInfo = (ServiceDetails) this;

            // MOBILE and MOBILE_BROADBAND are tested before isFixedService, so this order decides
            // which icon wins if more than one test holds.
            if (serviceInfo.getServiceTypeEnum() == ServiceType.MOBILE){
                iconId = darkMode?R.drawable.ic_old_phone_handle_grey:R.drawable.ic_old_phone_handle_white;
            } else if (serviceInfo.getServiceTypeEnum() == ServiceType.MOBILE_BROADBAND) {
                iconId = darkMode?R.drawable.ic_broadband_router_grey:R.drawable.ic_broadband_router_white;
            } else if (serviceInfo.getServiceTypeEnum().isFixedService()) {
                iconId = darkMode?R.drawable.ic_television_grey:R.drawable.ic_television_white;
            }
        }
        return iconId;
    }

    @JsonIgnore
    public Drawable getProfileImagePlaceholder(Context ctx) {

        // Ignores the item's type and resolves the drawable with the theme of ctx.
        return ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.ic_profile_image_placeholder2, ctx.getTheme());
    }

    /**
     * Gets selected.
     *
     * @return Value of selected.
     */
    public boolean isSelected() {
        return selected;
    }

    @JsonProperty("default")
    public void setDefault(boolean value) {
        this.isDefault = value;
    }

    /**
     * Sets new id.
     *
     * @param id New value of id.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets new selected.
     *
     * @param selected New value of selected.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
