// Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby, not served): called members only.
package com.google.android.gms.nearby.messages;

public final class SubscribeOptions {
    private final SubscribeCallback callback;

    private SubscribeOptions(SubscribeCallback callback) {
        this.callback = callback;
    }

    public SubscribeCallback getCallback() {
        return callback;
    }

    public static final class Builder {
        private SubscribeCallback callback;

        public Builder setCallback(SubscribeCallback callback) {
            this.callback = callback;
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions(callback);
        }
    }
}
