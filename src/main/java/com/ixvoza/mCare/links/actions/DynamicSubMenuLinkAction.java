/*
 * Sends every link, whatever its own destination, to the action registered under the fixed name
 * "Dynamic_SubMenu", passing the link, container and extras through unchanged; the activity and
 * fragment paths mirror each other.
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
import com.ixvoza.mCare.utils.debug.AppLogger;

public class DynamicSubMenuLinkAction extends BaseLinkHandler {
    @Override
    public void performActivityAction(@NonNull Link link, @NonNull ActivityBase activity, @Nullable ViewFlipper flipper, @Nullable Bundle extras) {
        // The lookup name is fixed, so the link's own destination only appears in the warning
        // below.
        LinkDestination pageName = LinkDestination.fromName("Dynamic_SubMenu");
        if (pageName != null) {
            pageName.getAction().performActivityAction(link, activity, flipper, extras);
        } else {
            // No error is shown to the user here, unlike the dispatcher; the link is dropped after
            // logging.
            AppLogger.logWarning(AppLogger.LogCategory.LINKS, "Destination page name not found [Page name: " + link.getDestination() + "]");
        }
    }

    @Override
    public void performFragmentAction(@NonNull Link link, @NonNull BaseFragment fragment, @Nullable Bundle extras) {
        LinkDestination pageName = LinkDestination.fromName("Dynamic_SubMenu");
        if (pageName != null) {
            pageName.getAction().performFragmentAction(link, fragment, extras);
        } else {
            AppLogger.logWarning(AppLogger.LogCategory.LINKS, "Destination page name not found [Page name: " + link.getDestination() + "]");
        }
    }
}
