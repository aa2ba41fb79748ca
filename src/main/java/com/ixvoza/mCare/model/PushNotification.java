/*
 * Adapts a push notification from the MBE SDK to the app's NotificationProduct interface. Most
 * getters read straight from the wrapped SDK object, which the constructor requires non-null. The
 * status is converted once, when the object is built. The action and the category are rebuilt from
 * the SDK object on each call.
 */
package com.ixvoza.mCare.model;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.model.types.NotificationStatus;
import com.ixvoza.mCare.model.types.PushNotificationType;
import com.ixvoza.mCare.react.ReactChannel;

import java.util.Date;

public class PushNotification extends NotificationProduct {
  private com.ixvoza.mbe.sdk.PushNotification mNotification;

  public PushNotification(@NonNull com.ixvoza.mbe.sdk.PushNotification notification) {
    mNotification = notification;
    // The status is copied only here. Later changes to the SDK object's status are not reflected
    // in this wrapper's status.
    setNotificationStatusType(NotificationStatus.fromInteger(notification.getStatus()));
  }

  public PushNotificationAction getAction() {
    // Builds a new action from the SDK notification on every call. No instance is cached.
    return PushNotificationAction.from(mNotification);
  }

  @Override public String getId() {
    return mNotification.getId();
  }

  @Override public ReactChannel getMessageType() {
    return ReactChannel.PUSH;
  }

  @Override public String getName() {
    return mNotification.getTitle();
  }

  @NonNull @Override public String getNotificationType() {
    // A null category falls back to the OTHERS type name, so the @NonNull result never comes from
    // a missing category.
    String category = PushNotificationAction.from(mNotification).getCategory();
    if (category != null) {
      return category;
    }
    return PushNotificationType.OTHERS.toString();
  }

  @Override public String getImage() {
    // Always empty: push notifications carry no image here.
    return "";
  }

  @Override public String getLongDescription() {
    return mNotification.getBody();
  }

  @Override public String getShortDescription() {
    // Short and long descriptions are both the full body. No shortening is applied.
    return mNotification.getBody();
  }

  @Override public Date getDate() {
    // The sent date is what getDate exposes. The received date is read separately, through
    // getReceivedDate.
    return mNotification.getSentDate();
  }

  public com.ixvoza.mbe.sdk.PushNotification getNotification() {
    return mNotification;
  }

  public Date getReceivedDate() {
    return mNotification.getReceivedDate();
  }
}
