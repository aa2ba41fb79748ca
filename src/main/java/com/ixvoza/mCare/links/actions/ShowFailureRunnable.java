/*
 * Posted to the UI thread by LoyaltyFetchTask when no successful loyalty response arrived. It
 * shows an alert on the fetch's activity with the warning title and a failure text from the
 * session's language entries.
 */
package com.ixvoza.mCare.links.actions;

import com.ixvoza.mCare.ui.helpers.UiMessageHelper;

class ShowFailureRunnable implements Runnable {
    final LoyaltyFetchTask outer;

    ShowFailureRunnable(LoyaltyFetchTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        LoyaltyFetchTask access = this.outer;
        UiMessageHelper.showAlertDialog(access.activity, access.session,
                access.session.getLanguageEntry("texts.warning.title"),
                access.session.getLanguageEntry("texts.bill.lastmovements.status.failure")
        );
    }
}
