package com.ixvoza.mCare.events;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.l0;

/**
 * Holds one l0 instance, fixed at construction and exposed through getFirebaseMessage.
 */
public final class FirebaseMessageEvent {
    @NonNull
    private final  l0 firebaseMessage;

    public FirebaseMessageEvent(@NonNull l0 firebaseMessage) {
        this.firebaseMessage = firebaseMessage;
    }

    @NonNull
    public final l0 getFirebaseMessage() {
        return firebaseMessage;
    }
}
