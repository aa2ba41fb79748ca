/*
 * Runnable that fills HomeActivity's qualtricsNotificationView with the title and the
 * HTML-rendered bottom text. It then attaches a BannerClickListener that launches the deeplink
 * with the bundle, and shows the view. It touches views, so it must run on the main thread.
 */
package com.ixvoza.mCare.ui;

import android.os.Bundle;
import android.text.Html;

class BannerUpdate implements Runnable {

    final HomeActivity activity;
    final String title, bottomText, deeplink;
    final Bundle bundle;

    BannerUpdate(HomeActivity activity, String title, String bottomText, String deeplink, Bundle bundle) {
        this.activity = activity;
        this.title = title;
        this.bottomText = bottomText;
        this.deeplink = deeplink;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        activity.qualtricsNotificationView.setTopText(title);
        activity.qualtricsNotificationView.setBottomText(Html.fromHtml(bottomText));
        activity.qualtricsNotificationView.setOnClickListener(new BannerClickListener(this));
        activity.qualtricsNotificationView.show(true);
    }

}
