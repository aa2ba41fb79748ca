/*
 * Keeps PushNotification models in a thread-safe map for a one-time handoff. putModel stores a
 * model under a key, and takeModel removes and returns it, so a second take for the same key gives
 * null.
 */
package com.ixvoza.mCare;

import com.ixvoza.mCare.model.PushNotification;

import java.util.concurrent.ConcurrentHashMap;

public final class ModelRegistry {
    private static final ConcurrentHashMap<String, PushNotification> models;

    public static final PushNotification takeModel(String key) {
        return key != null ? ModelRegistry.models.remove(key) : null;
    }

    public static final void putModel(String key, PushNotification model) {
        // Null keys or models are ignored, since ConcurrentHashMap rejects nulls.
        if(key != null && model != null) {
            ModelRegistry.models.put(key, model);
        }
    }

    private ModelRegistry() {
    }

    static {
        new ModelRegistry();
        models = new ConcurrentHashMap<>();
    }
}
