/*
 * After decoding, runs the base checks, then clears the current Session's user data and installs a
 * fresh Session in its place.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.network.ValidationException;

public class SessionRefreshResponse extends BaseResponse {

    @Override
    public void onSerializationFinished() throws ValidationException {
        super.onSerializationFinished();
        Session current = Session.getInstance();
        current.clearUserData();

        Session.setCurrent(Session.createNew());
    }
}
