/*
 * Holds one push notification's fields and serves both as the stored row model and as the match
 * template inside NotificationBuilder. Protected constructors and setters limit creation and
 * editing to this package and subclasses, and updateStatus writes the status back to the database.
 */
package com.ixvoza.mbe.sdk;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

public class PushNotification implements Serializable {
    /**
     * -1 for badge and status means unset: a template made by the no-arg constructor leaves both
     * out of the WHERE clause that NotificationDatabase builds.
     */
    private int badge = -1;
    private String body;
    private String title;
    private Date receivedDate;
    private Date sentDate;
    private String sound;
    private String icon;
    private String id;
    private String actionContent;
    private String clientId;
    private String clickAction;
    private int status = -1;

    /**
     * NotificationBuilder uses this as an empty template; all string and date fields start null.
     */
    protected PushNotification() {
    }

    /**
     * Argument order mirrors NotificationDatabase's columns array, which relies on it when
     * building objects from cursor rows.
     */
    protected PushNotification(int badge, String body, String title, Date receivedDate, Date sentDate, String sound, String icon, String id, String actionContent, String clientId, String clickAction, int status) {
        this.badge = badge;
        this.body = body;
        this.title = title;
        this.receivedDate = receivedDate;
        this.sentDate = sentDate;
        this.sound = sound;
        this.icon = icon;
        this.id = id;
        this.actionContent = actionContent;
        this.clientId = clientId;
        this.clickAction = clickAction;
        this.status = status;
    }

    public String getActionContent() {
        return actionContent;
    }

    public int getBadge() {
        return badge;
    }

    public String getBody() {
        return body;
    }

    public String getClickAction() {
        return clickAction;
    }

    public String getClientId() {
        return clientId;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public String getSound() {
        return sound;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    protected void setClientId(String clientId) {
        this.clientId = clientId;
    }

    protected void setId(String id) {
        this.id = id;
    }

    protected void setStatus(int status) {
        this.status = status;
    }

    /**
     * Changes the in-memory status, then updates mStatus on every stored row whose mId equals this
     * ID.
     */
    public void updateStatus(int status, Context context) {
        this.status = status;
        NotificationDatabase.getInstance(context).updateStatus(id, "mStatus", status);
    }

    @Override
    public String toString() {
        // Icon and client ID are not included.
        return "Badge: " + this.badge + ", Body: " + this.body + ", Title: " + this.title + ", Received date: " + this.receivedDate + ", Sent Date: " + this.sentDate + ", Sound: " + this.sound + ", ID: " + this.id + ", Action content: " + this.actionContent + ", Click action: " + this.clickAction + ", Status: " + this.status;
    }
}
