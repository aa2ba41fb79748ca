/*
 * Parameterless session-aware call to "groupedtariffplans", whose result is read as a
 * ResultsResponse.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.ResultsResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(target = "groupedtariffplans", resultType = ResultsResponse.class)
public class GroupedTariffPlansRequest extends SessionAwareRequest<ResultsResponse> {

    public GroupedTariffPlansRequest(BaseScreen screen) {
        super(screen);
    }


}
