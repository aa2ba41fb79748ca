/*
 * Holds a video's URL, title and format and reports them in a message, nesting the format under
 * "res". setUrl returns the item so calls can be chained.
 */
package com.tm.speedtest.utils.video;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.tm.message.Message2;
import com.tm.message.MessageListener;
import com.tm.monitoring.MonitorManager;

public class VideoItem implements MessageListener {

    String url = "";
    String title = "";
    VideoFormat resolution = new VideoFormat();

    @Override
    public void handleMessage(Message2 message) {
        message.putString("url", url);
        message.putString("title", title);
        message.putElement("res", resolution);
    }

    public VideoFormat getResolution() {
        return resolution;
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    public VideoItem setUrl(String url) {
        this.url = url;
        return this;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        try {
            // A null or empty URL gives null rather than an empty Uri, and a parse failure is
            // reported and also gives null.
            if (url != null && url.length() > 0) {
                return Uri.parse(url);
            }
        } catch (Exception ex) {
            MonitorManager.reportException(ex);
        }
        return null;
    }
}
