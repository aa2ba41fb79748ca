/*
 * Callback for showing notification text with an InternalNotificationView type and status, and for
 * toggling a busy indicator.
 */
package com.ixvoza.mCare.ui.delegate;

import com.ixvoza.mCare.ui.custom.InternalNotificationView;

public interface NotificationDelegate {
    void showNotification(String notification, InternalNotificationView.NotificationType notificationType, InternalNotificationView.NotificationStatus notificationStatus);

    void setBusy(boolean showBusy);
}
