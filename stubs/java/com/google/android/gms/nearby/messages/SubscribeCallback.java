// Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby, not served): called members only.
package com.google.android.gms.nearby.messages;

public abstract class SubscribeCallback {
    public void onExpired() {
    }
}
