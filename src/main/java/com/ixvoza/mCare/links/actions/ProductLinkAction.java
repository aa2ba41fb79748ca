/*
 * Routes a product link to the offers-and-extras home action, passing the link destination along
 * when it carries the "$$" marker. A destination that is null, empty or lacks "$$" shows the
 * minimum-version error instead. The activity path also schedules a home reset, while the fragment
 * path does not.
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
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class ProductLinkAction extends BaseLinkHandler
{

    @Override
    public void performActivityAction(@NonNull Link link, @NonNull ActivityBase activity, @Nullable ViewFlipper flipper, @Nullable Bundle args)
    {
        String destination = link.getDestination();
        // For example, "a$$b" passes on, while "ab" or an empty destination stops here.
        if (StringUtils.isNullOrEmpty(destination) || !destination.contains("$$"))
        {
            DeeplinkValidator validator = new DeeplinkValidator();
            validator.showMinVersionError(activity);
            // Only this path requests the delayed home reset before returning.
            delayHomeReset(activity);
            AppLogger.logWarning(AppLogger.LogCategory.LINKS, "Destination page name not found. Will not open but will hide any possible pending loading screens! [Page name: " + link.getDestination() + "]");
            return;
        }


        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Tangled product destination url found: " + destination);

        // With null args the destination is not forwarded, yet the offers action still runs.
        if (args != null)
            args.putString("EXTRA_PRODUCT_TANGLED", destination);

        // The same link is forwarded as well, so the offers action also sees the original
        // destination through it.
        LinkDestination.OFFERS_AND_EXTRAS_HOME.getAction().performActivityAction(link, activity, flipper, args);
    }

    @Override
    public void performFragmentAction(@NonNull Link link, @NonNull BaseFragment fragment, @Nullable Bundle args)
    {
        String destination = link.getDestination();
        if (StringUtils.isNullOrEmpty(destination) || !destination.contains("$$"))
        {
            AppLogger.logWarning(AppLogger.LogCategory.LINKS, "Destination page name not found [Page name: " + link.getDestination() + "]");
            DeeplinkValidator validator = new DeeplinkValidator();
            // requireActivity is used here, so the fragment must be attached for the error to be
            // shown.
            validator.showMinVersionError(fragment.requireActivity());
            return;
        }

        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Tangled product destination url found: " + destination);

        if (args != null)
            args.putString("EXTRA_PRODUCT_TANGLED", destination);

        // Mirrors the activity path, handing the fragment and args to the offers action's fragment
        // entry point.
        LinkDestination.OFFERS_AND_EXTRAS_HOME.getAction().performFragmentAction(link, fragment, args);
    }
}
