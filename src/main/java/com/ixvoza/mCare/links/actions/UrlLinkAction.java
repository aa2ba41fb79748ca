/*
 * Opens the link's destination string as a URI with an ACTION_VIEW intent, leaving the choice of
 * app to the system, and slides the new screen in from the right. The fragment path reuses this
 * through its host activity.
 */
package com.ixvoza.mCare.links.actions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.links.BaseLinkHandler;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;

public class UrlLinkAction extends BaseLinkHandler {

    @Override
    public void performActivityAction(@NonNull Link link, @NonNull ActivityBase activity, @Nullable ViewFlipper flipper, @Nullable Bundle extras) {
        // Uri.parse does not validate the string; if no app can handle the URI, startActivity
        // throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getDestination()));
        // Only an empty bundle is attached; the extras argument is not copied into the intent.
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void performFragmentAction(@NonNull Link link, @NonNull BaseFragment fragment, @Nullable Bundle extras) {
        // No flipper is looked up, because the URL always opens outside this screen.
        performActivityAction(link, (ActivityBase) fragment.getActivity(), null, extras);
    }
}
