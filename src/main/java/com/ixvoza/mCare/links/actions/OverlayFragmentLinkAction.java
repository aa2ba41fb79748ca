/*
 * Shows its fragment as an overlay inside the given ViewFlipper, attaching a freshly created
 * instance with fade animations. Without a flipper it starts MenuActivity instead, so the screen
 * still opens.
 */
package com.ixvoza.mCare.links.actions;

import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.fragments.AbstractOverlayFragment;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class OverlayFragmentLinkAction<T extends AbstractOverlayFragment> extends FragmentLinkAction<T> {
    public OverlayFragmentLinkAction(@NonNull Class<T> fragmentClass) {
        super(fragmentClass);
    }

    @Override
    public void performActivityAction(@NonNull Link link, @NonNull ActivityBase activity, ViewFlipper flipper, @Nullable Bundle extras) {
        // The parent's fragment path supplies the flipper; activity callers that pass null get the
        // fallback below.
        if(activity != null && flipper != null) {
            // createFragment makes a new instance on each call.
            activity.attachFragment(flipper, createFragment(), extras, R.anim.fade_in, R.anim.fade_out, true);
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "OverlayFragmentLinkAction without activity or viewflipper! Forcing launch in separate activity.");
            // The fallback takes the same route as the plain fragment action.
            MenuActivity.start(activity, link.getAction(), getFragmentClass(), extras);
        }
    }
}
