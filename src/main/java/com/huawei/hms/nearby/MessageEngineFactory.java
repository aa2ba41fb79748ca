package com.huawei.hms.nearby;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.nearby.message.MessageOption;

/**
 * Factory class for creating a new message API engine.
 *
 * @see MessageEngine
 * @see MessageApiImpl
 */
public class MessageEngineFactory {
    /**
     * Creates an instance of {@code MessageEngine}.
     *
     * @param context The context of creates a new MessageEngine.
     * @param options the message options of the {@link MessageEngine}.
     * @return an instance of the newly created {@code MessageEngine}, or null if context is null.
     */
    public static MessageEngine createEngine(Context context, MessageOption options) {
        // A null context yields null rather than an exception, so callers must check the returned
        // engine.
        if (context != null) {
            // Activities use the Activity overload of MessageApiImpl. Every other context uses the
            // Context overload.
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                return new MessageApiImpl(activity, options);
            } else {
                return new MessageApiImpl(context, options);
            }
        }
        return null;
    }
}
