package com.ixvoza.mCare.links.actions;

import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.links.BaseLinkHandler;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;

/**
 * Accepts a link in either context and does nothing, so a link can resolve without any navigation
 * or side effect.
 */
public class NoOpLinkAction extends BaseLinkHandler {

    /**
     * This variant of the Link Action does not interact with UI elements.
     * It can safely be used from any of the methods of any class.
     */
    @Override
    public void performActivityAction(@NonNull Link link, @NonNull ActivityBase activity, @Nullable ViewFlipper flipper, @Nullable Bundle extras) {

    }

    /**
     * This variant of the Link Action does not interact with UI elements.
     * It can safely be used from any of the methods of any class.
     */
    @Override
    public void performFragmentAction(@NonNull Link link, @NonNull BaseFragment fragment, @Nullable Bundle extras) {

    }
}
