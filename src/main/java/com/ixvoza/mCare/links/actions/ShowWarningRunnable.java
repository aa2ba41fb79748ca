/*
 * Posted to the UI thread by WifiServiceCallback when the networks request reports an error. It
 * calls onSecondaryClick on the activity when that activity is a ClickDelegate, pairing with the
 * onPrimaryClick from WifiSettingsLinkAction. It then passes the response to
 * showErrorDialogIfFailed with the warning title from the session.
 */
package com.ixvoza.mCare.links.actions;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.responses.NetworksResponse;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;

class ShowWarningRunnable implements Runnable {
    final WifiServiceCallback outer;
    final NetworksResponse response;

    ShowWarningRunnable(WifiServiceCallback outer, NetworksResponse networksResponse) {
        this.outer = outer;
        this.response = networksResponse;
    }

    @Override
    public void run() {
        ActivityBase chosenActivity = outer.activity;

        if (chosenActivity instanceof ClickDelegate) {
            ((ClickDelegate) chosenActivity).onSecondaryClick();
        }

        UiMessageHelper.showErrorDialogIfFailed(outer.activity, Session.getInstance(),
                Session.getInstance().getLanguageEntry("texts.warning.title"), response);
    }
}
