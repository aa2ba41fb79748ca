/*
 * Request for "promotionslist/{0}", where getId, marked index 0, supplies the placeholder. The id
 * can be replaced through setId, while the category is fixed at construction.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.ShortProductsResponse;
import com.ixvoza.mCare.network.annotations.IndexedMethod;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(resultType = ShortProductsResponse.class, target = "promotionslist/{0}")
public class PromotionDetailRequest extends SessionAwareRequest<ShortProductsResponse> {

    String id;
    String category;

    public PromotionDetailRequest(BaseScreen screen, String id, boolean category) {
        super(screen);
        this.id = id;
        // The boolean becomes the text "true" or "false".
        this.category = String.valueOf(category);
    }

    public String getCategory() {
        return category;
    }

    @IndexedMethod(index = 0)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
