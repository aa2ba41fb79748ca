/*
 * Starts a phone call for a link whose destination is the number to dial, from either an activity
 * or a fragment. Both entry points store the hosting ActivityBase in a shared field before handing
 * the number to the activity's external request adapter. The shared listener reads that field
 * later to build its dialog, so the field must be set before dialNumber is called.
 */
package com.ixvoza.mCare.links.actions;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.links.BaseLinkHandler;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class CallLinkAction extends BaseLinkHandler {

    /**
     * Set on each non-empty dial request and read by permissionListener as the dialog's context;
     * it stays null until the first such request.
     */
    private ActivityBase activity;

    /**
     * Shared by both entry points; every result code other than 2 is ignored, so nothing is shown
     * for those.
     */
    final ExternalActivityRequestAdapter.DialListener permissionListener = new ExternalActivityRequestAdapter.DialListener() {
        @Override
        public void onDialResult(int resultCode, String targetNumber) {
            // Result code 2 is answered with a missing-permissions dialog
            if (resultCode == 2) {
                new MCareDialog.MCareDialogBuilder(activity)
                        .setScreenName(getPageName())
                        .setTitle("Sem permissões")
                        .setMessage("Por favor active as permissões manualmente nos detalhes da aplicação primeiro")
                        .setCancelable(true)
                        .setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        }
    };

    @Override
    public void performActivityAction(@NonNull Link link, @NonNull ActivityBase baseActivity, @Nullable ViewFlipper flipper, @Nullable Bundle args)
    {
        String targetNumber = link.getDestination();
        if (!StringUtils.isNullOrEmpty(targetNumber))
        {
            // Assigned before dialing so that the listener, if called back, has a context for its
            // dialog.
            activity = baseActivity;
            baseActivity.getExternalRequestAdapter().dialNumber(targetNumber, permissionListener);
        }
        else
        {
            // An empty or null destination only logs an error; no dial is attempted and the
            // activity field is left unchanged.
            AppLogger.logError(AppLogger.LogCategory.LINKS, "Target number is empty!");
        }
    }

    @Override
    public void performFragmentAction(@NonNull Link link, @NonNull BaseFragment fragment, @Nullable Bundle args)
    {
        String targetNumber = link.getDestination();

        if (!StringUtils.isNullOrEmpty(targetNumber))
        {
            // The host activity is cast to ActivityBase, so this path expects the fragment to sit
            // in one.
            activity = (ActivityBase) fragment.getActivity();
            activity.getExternalRequestAdapter().dialNumber(targetNumber, permissionListener);
        }
        else
        {
            AppLogger.logError(AppLogger.LogCategory.LINKS, "Target number is empty!");
        }
    }
}
