/*
 * Session call to "retrievemainuserdata", answered with a UserAccountResponse and built on
 * BaseServiceSwitcherRequest.
 */
package com.ixvoza.mCare.model.requests;

import androidx.annotation.Nullable;

import com.ixvoza.mCare.model.responses.UserAccountResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(target = "retrievemainuserdata", resultType = UserAccountResponse.class)
public class RetrieveMainUserDataRequest extends BaseServiceSwitcherRequest {

	/**
	 * The screen may be null, for example when no UI is attached.
	 */
	public RetrieveMainUserDataRequest(@Nullable BaseScreen screen) {
		super(screen);
	}
	
}
