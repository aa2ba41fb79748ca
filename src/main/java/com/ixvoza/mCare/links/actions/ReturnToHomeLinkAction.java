/*
 * Brings the user back to HomeActivity unless the current activity already is one. CLEAR_TOP with
 * SINGLE_TOP reuses an existing home instance in the task and finishes the activities above it
 * instead of creating a new home screen. The left-to-right slide makes the move look like going
 * back.
 */
package com.ixvoza.mCare.links.actions;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.links.BaseLinkHandler;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class ReturnToHomeLinkAction extends BaseLinkHandler {
    @Override
    public void performActivityAction(@NonNull Link link, @NonNull ActivityBase activity, @Nullable ViewFlipper flipper, @Nullable Bundle extras) {
        if(!(activity instanceof HomeActivity)) {
            AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Returning to HomeActivity...");
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } else {
            // Nothing is started here, so an existing home screen is not disturbed.
            AppLogger.logDebug(AppLogger.LogCategory.LINKS, "User is already in HomeActivity.");
        }
    }

    @Override
    public void performFragmentAction(@NonNull Link link, @NonNull BaseFragment fragment, @Nullable Bundle extras) {
        // The fragment path reuses the activity path with its host activity; flipper and extras
        // play no part in either.
        performActivityAction(link, (ActivityBase) fragment.getActivity(), null, extras);
    }
}
