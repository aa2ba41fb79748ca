package com.ixvoza.mCare.events;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Holds one RemoteMessage instance, fixed at construction and exposed through getFirebaseMessage.
 */
public final class FirebaseMessageEvent {
    @NonNull
    private final  RemoteMessage firebaseMessage;

    public FirebaseMessageEvent(@NonNull RemoteMessage firebaseMessage) {
        this.firebaseMessage = firebaseMessage;
    }

    @NonNull
    public final RemoteMessage getFirebaseMessage() {
        return firebaseMessage;
    }
}
