/*
 * Launches external intents from an Activity and puts a permission dialog in front of the ones
 * that need it. startIntentWithPermissions checks the requested groups with PermissionUtils. If
 * any are missing, it shows a dialog that cannot be cancelled. One button opens this app's system
 * settings page for a result. The other reports result code 2 straight to the activity's
 * onActivityResult. Both use the caller's request code. With no groups, or all of them granted,
 * the intent is started for a result directly. Dialog text comes from Session, with bundled string
 * resources as fallback.
 */
package com.ixvoza.mCare.ui.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.StringRes;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.utils.ArrayUtils;

public final class ExternalActivityRequestActivityAdapter extends ExternalActivityRequestAdapter
{
    /**
     * Host used to launch intents, show the dialog and receive results; the constructor sets it.
     */
    protected Activity activity;

    public ExternalActivityRequestActivityAdapter(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    protected void startIntentDirect(Intent intent)
    {
        activity.startActivity(intent);
    }

    @Override
    protected void startIntentWithPermissions(Intent i, int requestCode, PermissionGroup... permissionGroups)
    {

        // An empty groups array skips the check, so requests made without groups, such as image
        // picking or app settings, go straight to startActivityForResult.
        if (!ArrayUtils.isEmpty(permissionGroups) && !PermissionUtils.isGranted(activity, permissionGroups))
        {
            Session s = Session.getInstance();

            new MCareDialog.MCareDialogBuilder(activity)
                    .setCancelable(false)
                    .setTitle(s.getStringOrResource("texts.permissions.dialog.title", R.string.texts_permissions_dialog_title))
                    .setMessage(s.getStringOrResource("texts.permissions.dialog.message", R.string.texts_permissions_dialog_message))
                    .setNegativeButton(s.getStringOrResource("texts.permissions.dialog.positive.button", R.string.texts_permissions_dialog_positive_button), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();

                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", appInfo.getPackageName(), null);
                            i.setData(uri);
                            // The settings screen is started under the original request code, so
                            // the host's result handler takes its return as the answer to the
                            // original request, although the original intent was never launched.
                            activity.startActivityForResult(i, requestCode);
                        }
                    })
                    .setPositiveButton(s.getStringOrResource("texts.permissions.dialog.negative.button", R.string.texts_permissions_dialog_negative_button), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();

                            // BrowserActivity is tested before ActivityBase, and a host of neither
                            // type gets no result. The fixed result code 2 is the value
                            // dispatchQrResult maps to onQrCancelled.
                            if (activity instanceof BrowserActivity)
                            {
                                ((BrowserActivity) activity).onActivityResult(requestCode, 2, null);
                            }
                            else if (activity instanceof ActivityBase)
                            {
                                ((ActivityBase) activity).onActivityResult(requestCode, 2, null);
                            }
                        }
                    })
                    .create()
                    .show();
        }
        else
        {
            activity.startActivityForResult(i, requestCode);
        }
    }

    @Override
    protected String getText(String localUrl, @StringRes int resOrDefault)
    {
        return Session.getInstance().getStringOrResource(localUrl, resOrDefault);
    }
}
