/*
 * Looks up a promotion code by keyword through "getyornpromotioncode", answered with a
 * PromotionCodeResponse2.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.PromotionCodeResponse2;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(target = "getyornpromotioncode", resultType = PromotionCodeResponse2.class)
public class YornPromotionCodeRequest extends SessionAwareRequest<PromotionCodeResponse2> {

    /**
     * The keyword is stored as given, with no trimming, casing or null check.
     */
    private String keyword;

    public YornPromotionCodeRequest(BaseScreen screen) {
        super(screen);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
