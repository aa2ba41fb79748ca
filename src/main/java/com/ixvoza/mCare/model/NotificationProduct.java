/*
 * Base type for notification items. Subclasses supply the id, texts, image, message channel, date
 * and type, while this class keeps the read status in one field that only its final methods touch.
 * A status of NEW counts as both new and unread, NOTIFIED counts as unread only, and any other
 * status or null counts as neither.
 */
package com.ixvoza.mCare.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.model.types.NotificationStatus;
import com.ixvoza.mCare.react.ReactChannel;

import java.io.Serializable;
import java.util.Date;

public abstract class NotificationProduct implements Serializable {

    public abstract String getId();

    public abstract String getName();

    public abstract String getShortDescription();

    public abstract String getLongDescription();

    public abstract String getImage();

    /**
     * Defaults to no banner; a subclass overrides this method to supply one.
     */
    @Nullable
    public String getBannerImage() {
        return null;
    }

    public abstract ReactChannel getMessageType();

    public abstract Date getDate();

    @NonNull
    public abstract String getNotificationType();

    private NotificationStatus notificationStatus;

    @Nullable
    public final NotificationStatus getNotificationsStatusType() {
        return notificationStatus;
    }

    public final boolean isNew() {
        return notificationStatus == NotificationStatus.NEW;
    }

    public final boolean isUnread() {
        return notificationStatus == NotificationStatus.NEW || notificationStatus == NotificationStatus.NOTIFIED;
    }

    public final void setNotificationStatusType(@Nullable NotificationStatus notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    @NonNull
    @Override
    public String toString() {
        // Uses only the type and id, so two items with the same type and id print the same text.
        return "NotificationProduct [type: " + getNotificationType() + ", id: " + getId() + "]";
    }
}
