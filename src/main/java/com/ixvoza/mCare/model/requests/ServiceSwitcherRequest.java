/*
 * Asks the "serviceswitcher" target to select an account or a service, with
 * BaseServiceSwitcherRequest fixing the UserAccountResponse result. Callers set selectAccount,
 * selectService or both before serialization. Serialization rejects a request that has neither.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.UserAccountResponse;
import com.ixvoza.mCare.network.RequestException;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.network.annotations.ServiceMethodMarker;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.utils.StringUtils;

@OverrideUrlServiceCall(target = "serviceswitcher", resultType = UserAccountResponse.class)
public class ServiceSwitcherRequest extends BaseServiceSwitcherRequest {
    protected String selectAccount;
    protected String selectService;

    public ServiceSwitcherRequest(BaseScreen screen) {
        super(screen);
    }

    public String getSelectAccount() {
        return selectAccount;
    }

    public String getSelectService() {
        return selectService;
    }

    @Override
    @ServiceMethodMarker
    public void onSerializationBegin() throws RequestException {
        // The check passes when either field has text. For example, a null selectAccount with
        // selectService "x" is accepted, while both null or empty raise RequestException before
        // anything is sent.
        if (StringUtils.isNullOrEmpty(selectAccount) && StringUtils.isNullOrEmpty(selectService)) {
            throw new RequestException("At least one parameter of this request must be different than null.");
        }
    }

    public void setSelectAccount(String selectAccount) {
        this.selectAccount = selectAccount;
    }

    public void setSelectService(String selectService) {
        this.selectService = selectService;
    }
}
