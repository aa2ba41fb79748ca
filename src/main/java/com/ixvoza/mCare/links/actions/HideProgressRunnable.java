/*
 * Posted to the UI thread after a loyalty fetch ends. It calls onSecondaryClick on the fetch's
 * activity when that activity is a ClickDelegate, pairing with the onPrimaryClick made before the
 * fetch started.
 */
package com.ixvoza.mCare.links.actions;

import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;

class HideProgressRunnable implements Runnable {
    final LoyaltyFetchTask outer;

    HideProgressRunnable(LoyaltyFetchTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        ActivityBase chosenActivity = this.outer.activity;

        if (chosenActivity instanceof ClickDelegate) {
            ((ClickDelegate) chosenActivity).onSecondaryClick();
        }
    }
}
