/*
 * Request for the "referencedata" target carrying a user group id, a country and the current
 * version number. All three are set through setters after construction and read back by the
 * matching getters, and the reply is read as CountryInfoResponse.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.CountryInfoResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Reference Data Version request.
 */
@ServiceCall(resultType = CountryInfoResponse.class, target = "referencedata")
public class ReferenceDataVersionRequest extends SessionAwareRequest<CountryInfoResponse> {

    /**
     * A request built without calling the setters holds 0, null and 0.
     */
    protected long mUserGroupId;
    protected String mCountry;
    protected long mCurrentVersion;

    public ReferenceDataVersionRequest(BaseScreen screen) {
        super(screen);
    }

    public String getCountry() {
        return mCountry;
    }

    public long getCurrentVersion() {
        return mCurrentVersion;
    }

    /**
     * Gets user group id
     *
     * @return user group id (long)
     */
    public long getUserGroupId() {
        return mUserGroupId;
    }

    public void setCountry(String pCountry) {
        mCountry = pCountry;
    }

    public void setCurrentVersion(long pCurrentVersionNumber) {
        mCurrentVersion = pCurrentVersionNumber;
    }

    public void setUserGroupId(long pUserGroupId) {
        mUserGroupId = pUserGroupId;
    }

}
