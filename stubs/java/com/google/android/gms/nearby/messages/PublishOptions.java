// Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby, not served): called members only.
package com.google.android.gms.nearby.messages;

public final class PublishOptions {
    private final PublishCallback callback;

    private PublishOptions(PublishCallback callback) {
        this.callback = callback;
    }

    public PublishCallback getCallback() {
        return callback;
    }

    public static final class Builder {
        private PublishCallback callback;

        public Builder setCallback(PublishCallback callback) {
            this.callback = callback;
            return this;
        }

        public PublishOptions build() {
            return new PublishOptions(callback);
        }
    }
}
