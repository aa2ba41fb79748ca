/*
 * Replaces the parent's final launch step to add the ARG_FIXED_CLIENT_COMMERCIAL_INFO flag to the
 * extras before starting the same menu entry and landing fragment.
 */
package com.ixvoza.mCare.links.actions;

import android.os.Bundle;

import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.fragments.FixedServicesLandingFragment;

public class FixedClientCommercialLinkAction extends FixedLinkAction {
    @Override
    protected void launchMenu(Bundle extras, ActivityBase activity) {
        // extras is non-null here because the parent only calls launchMenu with its safeBundle.
        extras.putBoolean("ARG_FIXED_CLIENT_COMMERCIAL_INFO", true);
        MenuActivity.start(activity, target, FixedServicesLandingFragment.class, extras);
    }
}
