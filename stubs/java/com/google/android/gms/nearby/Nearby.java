// Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby, not served): called members only.
package com.google.android.gms.nearby;

import android.app.Activity;

import com.google.android.gms.nearby.messages.MessagesClient;

public final class Nearby {
    private Nearby() {
    }

    public static MessagesClient getMessagesClient(Activity activity) {
        return new MessagesClient(activity);
    }
}
