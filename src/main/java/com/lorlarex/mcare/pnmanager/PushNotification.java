package com.lorlarex.mcare.pnmanager;

import java.io.Serializable;
import java.util.Date;

/**
 * A received push message: its id, texts, link and time of receipt.
 */
public class PushNotification implements Serializable {
    private final String id;
    private final String title;
    private final String body;
    private final String url;
    private final Date date;

    public PushNotification(String id, String title, String body, String url, Date date) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.url = url;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public Date getDate() {
        return date;
    }
}
