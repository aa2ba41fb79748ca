/*
 * Adapts external-activity requests to a Fragment host: plain intents start directly from the
 * fragment, and permission-guarded intents start for a result once every listed permission group
 * is granted. If a group is missing, a non-cancelable dialog offers to open this app's system
 * settings page, which reports back through the same request code, or reports refusal straight to
 * the fragment's own onActivityResult. Texts come from the hosting activity's translation lookup
 * when that activity is an ActivityBase.
 */
package com.ixvoza.mCare.ui.helpers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.utils.ArrayUtils;

public final class ExternalActivityRequestFragmentAdapter extends ExternalActivityRequestAdapter {
    /**
     * Host fragment through which every start, result callback and context lookup goes, so it must
     * be attached to an activity whenever these methods run.
     */
    private Fragment fragment;

    public ExternalActivityRequestFragmentAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void startIntentDirect(Intent intent) {
        fragment.startActivity(intent);
    }

    @Override
    protected void startIntentWithPermissions(final Intent intent, final int requestCode, PermissionGroup... permissionGroups) {
        // A null or empty group list counts as nothing to check, so the intent goes straight to
        // startActivityForResult in the else branch.
        if (!ArrayUtils.isEmpty(permissionGroups) && !PermissionUtils.isGranted(fragment.getContext(), permissionGroups)) {
            Session session = Session.getInstance();
            // setCancelable(false) makes the user pick a button, so one of the two listeners below
            // always reports back on requestCode.
            new MCareDialog.MCareDialogBuilder(fragment.getActivity()).setCancelable(false)
                    .setTitle(session.getStringOrResource("texts.permissions.dialog.title", R.string.texts_permissions_dialog_title))
                    .setMessage(session.getStringOrResource("texts.permissions.dialog.message", R.string.texts_permissions_dialog_message))
                    .setPositiveButton(session.getStringOrResource("texts.permissions.dialog.positive.button", R.string.texts_permissions_dialog_positive_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The requested intent is not launched on this path; the settings
                            // screen is started with requestCode instead, so the fragment gets a
                            // result when the user returns from it.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", appInfo.getPackageName(), null));
                            fragment.startActivityForResult(intent, requestCode);
                        }
                    }).setNegativeButton(session.getStringOrResource("texts.permissions.dialog.negative.button", R.string.texts_permissions_dialog_negative_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Refusal is delivered synchronously to the fragment with a null data intent,
                    // and no activity is started.
                    fragment.onActivityResult(requestCode, 2, null);
                }
            }).create().show();

        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected String getText(String key, @StringRes int index) {
        FragmentActivity activity = fragment.getActivity();
        // Outside an ActivityBase the key itself is returned, so callers then see the raw key
        // instead of translated text.
        return (activity instanceof ActivityBase) ? ((ActivityBase) activity).getTranslatedStringWithIndex(key, index) : key;
    }
}
