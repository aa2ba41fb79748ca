package com.lorlarex.mcare.pnmanager;

import com.ixvoza.mCare.R;

/**
 * The app's resources that the notification view uses.
 */
final class AppResources {
    static final class Layout {
        static final int custom_notification = R.layout.custom_notification;
    }

    static final class Id {
        static final int notification_big_icon = R.id.notification_big_icon;
        static final int notification_small_icon = R.id.notification_small_icon;
        static final int notification_title = R.id.notification_title;
        static final int notification_body = R.id.notification_body;
        static final int notification_header_text = R.id.notification_header_text;
        static final int notification_date = R.id.notification_date;
    }
}
