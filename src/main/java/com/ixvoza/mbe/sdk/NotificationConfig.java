/*
 * Carries the notification look settings that NotificationHelper reads when posting to the status
 * bar: two drawable ids, a channel id and a secondary line of text. It is created only through its
 * nested builder, and ids left unset stay 0 while strings stay null.
 */
package com.ixvoza.mbe.sdk;

import androidx.annotation.DrawableRes;

public class NotificationConfig {
    private String secondaryText;
    @DrawableRes
    private int smallIcon;
    @DrawableRes
    private int placeholderIcon;
    private String channelId;
    /**
     * Copies the builder's fields once, so setter calls made on the builder after build do not
     * reach this object.
     */
    public NotificationConfig(NotificationConfigBuilder builder) {
        this.channelId = builder.channelId;
        this.placeholderIcon = builder.placeholderIcon;
        this.smallIcon = builder.smallIcon;
        this.secondaryText = builder.secondaryText;
    }

    /**
     * Used for the large icon whenever the message's icon URL is empty or fails to load.
     */
    @DrawableRes
    public int getPlaceholderIcon() {
        return this.placeholderIcon;
    }

    /**
     * When null, NotificationHelper builds the notification without a channel.
     */
    public String getChannelId() {
        return this.channelId;
    }

    public String getSecondaryText() {
        return this.secondaryText;
    }

    @DrawableRes
    public int getSmallIcon() {
        return this.smallIcon;
    }

    public static class NotificationConfigBuilder {
        private String secondaryText;
        @DrawableRes
        private int smallIcon;
        @DrawableRes
        private int placeholderIcon;
        private String channelId;
        public NotificationConfigBuilder() {
        }

        public NotificationConfig build() {
            return new NotificationConfig(this);
        }

        public NotificationConfigBuilder setPlaceholderIcon(@DrawableRes int drawableRes) {
            this.placeholderIcon = drawableRes;
            return this;
        }

        public NotificationConfigBuilder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public NotificationConfigBuilder setSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
            return this;
        }

        public NotificationConfigBuilder setSmallIcon(@DrawableRes int drawableRes) {
            this.smallIcon = drawableRes;
            return this;
        }
    }
}
