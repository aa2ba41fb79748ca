/*
 * Request body for the "editregistry" call, which the OverrideUrlServiceCall annotation binds to a
 * PortfolioEditResponse result. A caller fills the five fields through the setters, and the
 * optional screen goes to the SessionAwareRequest base.
 */
package com.ixvoza.mCare.model.requests;

import androidx.annotation.Nullable;

import com.ixvoza.mCare.model.responses.PortfolioEditResponse;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@OverrideUrlServiceCall(target = "editregistry", resultType = PortfolioEditResponse.class)
public class EditRegistryRequest extends SessionAwareRequest<PortfolioEditResponse> {

    private String serviceId;
    private String name;
    private String validationCode;
    private String photo;
    /**
     * Boxed Boolean, so it stays null until setFavorite is called. Note that the setter drops the
     * "Is" that the getter keeps.
     */
    private Boolean isFavorite;

    public EditRegistryRequest(@Nullable BaseScreen screen) {
        super(screen);
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getValidationCode() {
        return validationCode;
    }

    public void setFavorite(Boolean favorite) {
        isFavorite = favorite;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }
}
