/*
 * Opens the FAQ support popup as a SupportPopupFragment attached to a ViewFlipper. The fragment
 * path collects support settings from the page model into the arguments, records a click, finds a
 * flipper and then delegates to the activity path. The activity path finds a flipper if none was
 * given, records analytics, adds a title and attaches the popup. Both paths share findFlipper,
 * whose lookup depends on the activity type.
 */
package com.ixvoza.mCare.links.actions;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.koin.java.KoinJavaComponent;

import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.links.BaseLinkHandler;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkContext;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.types.SupportTab;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.fragments.AbstractMenuFragment;
import com.ixvoza.mCare.ui.fragments.SupportPopupFragment;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class FaqLinkAction extends BaseLinkHandler
{
    private AnalyticsTracker2 analytics = KoinJavaComponent.get(AnalyticsTracker2.class);
    private AnalyticsTracker tracker = KoinJavaComponent.get(AnalyticsTracker.class);

    // Finds the ViewFlipper hosting the given fragment, or the activity's current one
    private ViewFlipper findFlipper(Activity activity, BaseFragment baseFragment)
    {
        Fragment fragment = baseFragment;
        // In HomeActivity the primary flipper is returned and the given fragment is ignored.
        if (activity instanceof HomeActivity)
        {
            return ((HomeActivity) activity).getPrimaryFlipper();
        }
        else if (activity instanceof MenuActivity)
        {
            // Only in MenuActivity is a missing fragment replaced by the current one; in other
            // activities a null fragment ends in the null return.
            if (baseFragment == null)
            {
                fragment = ((MenuActivity) activity).getCurrentFragment();
            }
        }
        // Menu fragments open the popup in their overlay flipper rather than in the flipper that
        // holds them.
        if (fragment instanceof AbstractMenuFragment)
        {
            return ((AbstractMenuFragment) fragment).getOverlayFlipper();
        }
        if (null != fragment)
        {
            View fragmentView = fragment.getView();
            // Otherwise the fragment's own view must sit directly inside a ViewFlipper; a fragment
            // with no view yet falls through to null.
            if (null != fragmentView && fragmentView.getParent() instanceof ViewFlipper)
            {
                return (ViewFlipper) fragmentView.getParent();
            }
        }

        AppLogger.logDebug(AppLogger.LogCategory.DEEPLINK, "It should not reach a point where it cant extract a viewflipper!!");
        return null;
    }

    @Override
    public void performActivityAction(@NonNull final Link link, @NonNull ActivityBase activity, @Nullable ViewFlipper flipper, @Nullable Bundle args) {

        // A null flipper is resolved without a fragment; if that also fails, the method returns
        // before any tracking or attaching.
        if (null == flipper){
            flipper = findFlipper(activity, null);
            if (null == flipper){
                AppLogger.logDebug(AppLogger.LogCategory.DEEPLINK, "Failed to launch deeplink, viewFlipper is null!!");
                return;
            }
        }

        tracker.trackScreenEvent(getPageName(), "assistance");
        analytics.trackClickOnly(analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_OPEN_HELP_BALLON));

        // A fresh Bundle is created when none is given, so TITLE can always be set; a caller's
        // bundle is modified in place.
        if (null == args) {
            args = new Bundle();
        }
        args.putString("TITLE", "FAQs");
        SupportPopupFragment supportPopupFragment = new SupportPopupFragment();
        // The same bundle is given both as the fragment's arguments and to attachFragment.
        supportPopupFragment.setArguments(args);
        activity.attachFragment(flipper, supportPopupFragment, args, 0, 0, true);

    }

    @Override
    public void performFragmentAction(@NonNull Link link, @NonNull BaseFragment fragment, @Nullable Bundle args)
    {
        FragmentActivity activity = fragment.getActivity();
        if (null == args)
        {
            args = new Bundle();
        }
        // Each support field is copied only when present: the default tab as its enum ordinal when
        // set and not _UNKNOWN, and the FAQ URL, IVR number and IVR campaign when non-empty. A
        // missing context or model leaves args holding only what the caller passed.
        LinkContext context = LinkContext.fromFragment(fragment);
        if (null != context){
            MenuEntry model = context.getPageModel();
            if (null != model && null != model.getTwentyFourSevenSupport())
            {
                if (null != model.getTwentyFourSevenSupport().getDefaultTabEnum() && model.getTwentyFourSevenSupport().getDefaultTabEnum() != SupportTab._UNKNOWN)
                {
                    args.putInt("SUPPORT_DEFAULT_TAB", model.getTwentyFourSevenSupport().getDefaultTabEnum().ordinal());
                }

                if (!StringUtils.isNullOrEmpty(model.getTwentyFourSevenSupport().getFaqUrl()))
                {
                    args.putString("SUPPORT_DEFAULT_URL", model.getTwentyFourSevenSupport().getFaqUrl());
                }

                if (!StringUtils.isNullOrEmpty(model.getTwentyFourSevenSupport().getIvrCall()))
                    args.putString("SUPPORT_CALL_NUMBER", model.getTwentyFourSevenSupport().getIvrCall());

                if (!StringUtils.isNullOrEmpty(model.getTwentyFourSevenSupport().getIvrCampaign()))
                    args.putString("SUPPORT_IVR_CAMPAIGN", model.getTwentyFourSevenSupport().getIvrCampaign());
            }
        }


        analytics.trackClick(analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_OPEN_HELP_BALLON), fragment);
        // The flipper found here may be null, in which case performActivityAction retries the
        // lookup without the fragment; that method also records its own screen and click events.
        performActivityAction(link, (ActivityBase) activity, findFlipper(activity, fragment), args);
    }
}
