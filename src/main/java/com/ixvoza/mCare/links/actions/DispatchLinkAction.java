/*
 * Routes a link to the handler registered for its destination name. LinkDestination.fromName looks
 * up the link's destination string, and the matching entry's action receives the same link,
 * container and extras. When the name resolves to nothing, the user sees the minimum-version error
 * instead, and the activity path also schedules a home reset, which its log message ties to hiding
 * pending loading screens.
 */
package com.ixvoza.mCare.links.actions;

import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.links.BaseLinkHandler;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.utils.DeeplinkValidator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class DispatchLinkAction extends BaseLinkHandler {
    @Override
    public void performActivityAction(@NonNull Link link, @NonNull ActivityBase activity, @Nullable ViewFlipper flipper, @Nullable Bundle extras) {
        LinkDestination pageName = LinkDestination.fromName(link.getDestination());
        // A null lookup result means no destination is registered under this name.
        if (pageName != null) {
            pageName.getAction().performActivityAction(link, activity, flipper, extras);
        } else {
            DeeplinkValidator deeplinkValidator = new DeeplinkValidator();
            deeplinkValidator.showMinVersionError(activity);
            // Only the activity path resets home; the fragment path below shows the error and
            // logs, nothing more.
            delayHomeReset(activity);
            AppLogger.logWarning(AppLogger.LogCategory.LINKS, "Destination page name not found. Will not open but will hide any possible pending loading screens! [Page name: " + link.getDestination() + "]");
        }
    }

    @Override
    public void performFragmentAction(@NonNull Link link, @NonNull BaseFragment fragment, @Nullable Bundle extras) {
        LinkDestination pageName = LinkDestination.fromName(link.getDestination());
        if (pageName != null) {
            pageName.getAction().performFragmentAction(link, fragment, extras);
        } else {
            DeeplinkValidator deeplinkValidator = new DeeplinkValidator();
            // requireActivity throws IllegalStateException when the fragment is not attached,
            // where getActivity would return null.
            deeplinkValidator.showMinVersionError(fragment.requireActivity());
            AppLogger.logWarning(AppLogger.LogCategory.LINKS, "Destination page name not found [Page name: " + link.getDestination() + "]");
        }
    }
}
