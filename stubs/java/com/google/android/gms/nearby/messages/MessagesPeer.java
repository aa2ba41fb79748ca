// Stand-in for Google Play services Nearby Messages (a host that can't be had here): the one
// device nearby, set up by the test or the start command with the message it publishes. It sees
// what this device publishes while it is published, and this device's subscribers find its
// message (onFound) until it leaves (onLost). Callbacks run on the main looper, as Play services
// delivers them.
package com.google.android.gms.nearby.messages;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class MessagesPeer {
    private static MessagesPeer nearby = new MessagesPeer(null);

    private final Message message;
    private final Set<Message> seen = new LinkedHashSet<>();
    private final List<MessageListener> subscribers = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean present;

    private MessagesPeer(byte[] content) {
        message = content == null ? null : new Message(content);
        present = content != null;
    }

    /** Places a device publishing the content nearby; null leaves nobody nearby. */
    public static synchronized MessagesPeer place(byte[] content) {
        nearby = new MessagesPeer(content);
        return nearby;
    }

    static synchronized MessagesPeer nearby() {
        return nearby;
    }

    /** What the peer currently sees published by this device. */
    public synchronized List<byte[]> getSeen() {
        List<byte[]> contents = new ArrayList<>();
        for (Message m : seen) {
            contents.add(m.getContent());
        }
        return contents;
    }

    /** The peer walks away: each subscriber loses its message. */
    public synchronized void leave() {
        if (!present) {
            return;
        }
        present = false;
        for (MessageListener listener : subscribers) {
            main.post(() -> listener.onLost(message));
        }
    }

    synchronized void publish(Message published) {
        seen.add(published);
    }

    synchronized void unpublish(Message published) {
        seen.remove(published);
    }

    synchronized void subscribe(MessageListener listener) {
        subscribers.add(listener);
        if (present) {
            main.post(() -> listener.onFound(message));
        }
    }

    synchronized void unsubscribe(MessageListener listener) {
        subscribers.remove(listener);
    }
}
