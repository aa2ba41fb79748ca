/*
 * Request for the "generateyornpromotioncode" target answered with PromotionCodeResponse. Its
 * single keyword parameter is supplied through setKeyword after construction.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.PromotionCodeResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(resultType = PromotionCodeResponse.class, target = "generateyornpromotioncode")
public class GenerateYornPromotionCodeRequest extends SessionAwareRequest<PromotionCodeResponse> {
    /**
     * The keyword stays null unless setKeyword is called.
     */
    private String keyword;

    public GenerateYornPromotionCodeRequest(BaseScreen screen) {
        super(screen);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(final String pKeyword) {
        keyword = pKeyword;
    }
}
