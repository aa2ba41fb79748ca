/*
 * Exposes a list of DeepLinkPreCondition entries through a getter only, next to the inherited
 * BaseResponse status.
 */
package com.ixvoza.mCare.model.responses;

import java.util.ArrayList;

public final class DeepLinkPreConditionsResponse extends BaseResponse {

    private ArrayList<DeepLinkPreCondition> deepLinkPreConditionsList;

    public final ArrayList<DeepLinkPreCondition> getDeepLinkPreConditionsList() {
        return this.deepLinkPreConditionsList;
    }
}
