/*
 * Request for "supplementaryserviceslist/{0}", with getId, marked index 0, filling the
 * placeholder. The id and category are set only in the constructor.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.ShortProductsResponse;
import com.ixvoza.mCare.network.annotations.IndexedMethod;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@Deprecated
@ServiceCall(resultType = ShortProductsResponse.class, target = "supplementaryserviceslist/{0}")
public class SupplementaryServiceDetailRequest extends SessionAwareRequest<ShortProductsResponse> {
    String id;
    String category;

    public SupplementaryServiceDetailRequest(BaseScreen screen, String id, Boolean category) {
        super(screen);
        this.id = id;
        // category is a boxed Boolean that is unboxed here, so a null argument throws
        // NullPointerException; true and false are stored as "true" and "false".
        if (category) {
            this.category = "true";
        } else {
            this.category = "false";
        }
    }

    public String getCategory() {
        return category;
    }

    @IndexedMethod(index = 0)
    public String getId() {
        return id;
    }

}
