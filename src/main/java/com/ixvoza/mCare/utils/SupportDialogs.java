/*
 * Shows a confirmation dialog before dialing a support number and handles how the call attempt
 * turns out. showCallVerificationDialog puts the number into a localized message. On confirmation,
 * it asks the activity's external request adapter to place the call. The listener it passes, built
 * by createPermissionResultListener, reacts to the result code.
 */
package com.ixvoza.mCare.utils;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.extensions.DialogExtensionsKt;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter;

public class SupportDialogs {

    /**
     * Result code 2 shows a dialog whose title and message are fixed literals rather than
     * looked-up texts. Code 0 returns to HomeActivity, and any other code does nothing.
     */
    private static ExternalActivityRequestAdapter.CallListener createPermissionResultListener(final ActivityBase activity) {
        return new ExternalActivityRequestAdapter.CallListener() {

            @Override
            public void onCallResult(int resultCode, String phoneNumber) {
                // call could not be placed because the permission is missing
                if (resultCode == 2) {
                    new MCareDialog.MCareDialogBuilder(activity)
                            .setScreenName(activity.getScreenName())
                            .setTitle("Sem permiss\u00f5es")
                            .setMessage("Por favor active as permiss\u00f5es manualmente nos detalhes da aplica\u00e7\u00e3o primeiro")
                            .setCancelable(true)
                            .setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                } else if (resultCode == 0) {
                    Intent i = new Intent(activity, HomeActivity.class);
                    // CLEAR_TOP finishes the activities above an existing HomeActivity, and
                    // SINGLE_TOP reuses that instance through onNewIntent instead of creating a
                    // new one.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(i);
                    // overridePendingTransition has to come right after startActivity for the
                    // slide animations to apply to that transition.
                    activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            }
        };
    }

    public static void showCallVerificationDialog(final ActivityBase activity, final String phoneNumber) {
        // Every "%@" in the looked-up message is replaced by the phone number, so a message
        // containing "%@" and the number 800 shows 800 in its place. The "yes" text is on the
        // negative button, which places the call.
        DialogExtensionsKt.showDialogSafely(new MCareDialog.MCareDialogBuilder(activity)
                .setTitle(StringUtils.getText("texts.warning.title"))
                .setMessage(StringUtils.getText("texts.call.verification").replace("%@", phoneNumber))
                .setCancelable(false)
                .setNegativeButton(StringUtils.getText("texts.yes"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.getExternalRequestAdapter().callNumber(phoneNumber, createPermissionResultListener(activity));
                    }
                })
                .setPositiveButton(StringUtils.getText("texts.no"))
                .create(), activity);
    }

}
