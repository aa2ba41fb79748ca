package com.ixvoza.mbe.sdk;

import java.util.Date;

/**
 * Builder capable to build {@link PushNotification} with Where Criteria.
 */
public class NotificationBuilder {

    /**
     * Carries the match criteria. Null fields, and -1 for badge or status, mean "don't filter on
     * this".
     */
    private PushNotification notification;
    /**
     * Bounds are compared against stored epoch milliseconds. A null bound leaves that side of the
     * range open.
     */
    private Date receivedFrom;
    private Date receivedTo;
    private Date sentFrom;
    private Date sentTo;

    /**
     * Starts from an empty notification, so a fresh builder has no criteria and matches every row.
     */
    public NotificationBuilder() {
        this.notification = new PushNotification();
    }

    /**
     * Get the upper bound of the received date range.
     *
     * @return Date.
     */
    public Date getReceivedTo() {
        return receivedTo;
    }

    /**
     * Get the upper bound of the sent date range.
     *
     * @return Date.
     */
    public Date getSentTo() {
        return sentTo;
    }

    /**
     * Get the lower bound of the received date range.
     *
     * @return Date.
     */
    public Date getReceivedFrom() {
        return receivedFrom;
    }

    /**
     * Get the lower bound of the sent date range.
     *
     * @return Date.
     */
    public Date getSentFrom() {
        return sentFrom;
    }

    /**
     * Get the notification details to match.
     *
     * @return PushNotification.
     */
    public PushNotification getNotification() {
        return this.notification;
    }

    /**
     * User ID the notification belongs to.
     *
     * @param clientId user ID.
     * @return NotificationBuilder.
     */
    public NotificationBuilder withClientId(String clientId) {
        this.notification.setClientId(clientId);
        return this;
    }

    /**
     * Received or delivered notification ID.
     *
     * @param id received or delivered notification ID.
     * @return NotificationBuilder.
     */
    public NotificationBuilder withId(String id) {
        this.notification.setId(id);
        return this;
    }

    /**
     * Push Notification status (RECEIVED == 0).
     *
     * @param status Push Notification status.
     * @return NotificationBuilder.
     */
    public NotificationBuilder withStatus(int status) {
        // A negative status adds no filter. 0 matches notifications as NotificationCreator stores
        // them.
        this.notification.setStatus(status);
        return this;
    }
}
