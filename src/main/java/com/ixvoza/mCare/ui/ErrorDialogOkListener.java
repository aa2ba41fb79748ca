/*
 * Handles the OK button of MainWebViewClient's page-load error dialog by dismissing it and closing
 * the owning BrowserActivity with the same slide-back animation as a normal close.
 */
package com.ixvoza.mCare.ui;

import android.content.DialogInterface;

import com.ixvoza.mCare.R;

class ErrorDialogOkListener implements DialogInterface.OnClickListener {
    final MainWebViewClient mainWebViewClient;

    ErrorDialogOkListener(MainWebViewClient mainWebViewClient) {
        this.mainWebViewClient = mainWebViewClient;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mainWebViewClient.browserActivity.finish();
        mainWebViewClient.browserActivity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
