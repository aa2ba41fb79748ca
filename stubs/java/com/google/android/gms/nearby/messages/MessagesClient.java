// Stand-in for Google Play services Nearby Messages (com.google.android.gms:play-services-nearby, not served): called members only.
// Google Play services' side runs in MessagesPeer, which plays the one device nearby.
package com.google.android.gms.nearby.messages;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessagesClient {
    public MessagesClient(Activity activity) {
    }

    public Task<Void> publish(Message message, PublishOptions options) {
        MessagesPeer.nearby().publish(message);
        return Tasks.forResult(null);
    }

    public Task<Void> unpublish(Message message) {
        MessagesPeer.nearby().unpublish(message);
        return Tasks.forResult(null);
    }

    public Task<Void> subscribe(MessageListener listener, SubscribeOptions options) {
        MessagesPeer.nearby().subscribe(listener);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribe(MessageListener listener) {
        MessagesPeer.nearby().unsubscribe(listener);
        return Tasks.forResult(null);
    }
}
