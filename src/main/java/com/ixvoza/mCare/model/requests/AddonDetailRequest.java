/*
 * Describes a request whose target path "addonslist/{0}" takes its placeholder from getId, the
 * getter marked index 0. The reply is read as ShortProductsResponse, and id can still be replaced
 * through setId after construction.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.ShortProductsResponse;
import com.ixvoza.mCare.network.annotations.IndexedMethod;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@Deprecated
@ServiceCall(resultType = ShortProductsResponse.class, target = "addonslist/{0}")
public class AddonDetailRequest extends SessionAwareRequest<ShortProductsResponse> {

    private String id;
    private String category;

    public AddonDetailRequest(BaseScreen screen, String id, boolean isWebService) {
        super(screen);
        this.id = id;
        // The boolean is stored as text, so category is always "true" or "false".
        this.category = String.valueOf(isWebService);
    }

    @IndexedMethod(index = 0)
    public String getId() {
        return id;
    }

    public String getcategory() {
        return category;
    }

    public void setId(String id) {
        this.id = id;
    }
}
