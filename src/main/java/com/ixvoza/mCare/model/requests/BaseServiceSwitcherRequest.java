/*
 * Common abstract parent that fixes the result type to UserAccountResponse. Its protected
 * constructor only passes the screen to SessionAwareRequest.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.UserAccountResponse;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Base service switcher request returning {@link UserAccountResponse}.
 */
public abstract class BaseServiceSwitcherRequest extends SessionAwareRequest<UserAccountResponse> {

    protected BaseServiceSwitcherRequest(BaseScreen screen) {
        super(screen);
    }
}
