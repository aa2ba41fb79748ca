/*
 * Parameterless request for the "menu" target answered with MenuResponse.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.MenuResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Menu request.
 */
@ServiceCall(resultType = MenuResponse.class, target = "menu")
public class MenuRequest extends SessionAwareRequest<MenuResponse> {

    public MenuRequest(BaseScreen screen) {
        super(screen);
    }
}
