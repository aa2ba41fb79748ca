/*
 * Parameters for the "gethighlights" call, answered with a HighlightsResponse: a feature type and
 * a force-refresh flag that defaults to false.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.HighlightsResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(target = "gethighlights", resultType = HighlightsResponse.class)
public class HighlightsRequest extends SessionAwareRequest<HighlightsResponse> {

    public String featureType;
    public boolean forceRefresh = false;

    public HighlightsRequest(BaseScreen screen) {
        super(screen);
    }

    public String getFeatureType() {
        return featureType;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    /**
     * Lowercases using the default locale, so "Roaming" is stored as "roaming"; a null argument
     * throws NullPointerException. Writing the public field directly skips this step.
     */
    public void setFeatureType(String featureType) {
        this.featureType = featureType.toLowerCase();
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
