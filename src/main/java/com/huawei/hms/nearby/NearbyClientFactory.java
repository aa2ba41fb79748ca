package com.huawei.hms.nearby;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.support.common.ActivityMgr;

/**
 * Factory class for creating a new nearby api engine.
 * {@link NearbyClient}
 */
public class NearbyClientFactory {

    /**
     * Get the activity from the context.
     *
     * @param context Context
     * @return Activity, or null if none is available
     */
    public static Activity getActivity(Context context) {
        // Order of preference: the context itself if it is an Activity, then ActivityMgr's current
        // activity, then null.
        if (context instanceof Activity) {
            return (Activity) context;
        }

        // The tracked activity is used even when it is not the given context.
        Activity activity = ActivityMgr.INST.getCurrentActivity();
        if (activity != null) {
            return activity;
        }

        NearbyLogger.debug("NearbyClientFactory", "use normal context init API");

        return null;
    }

    /**
     * Creates the client, using an activity when one can be found for the context
     * and the context itself otherwise.
     *
     * @param context The activity or service context to create the client
     * @return An instance of the client, or null if context is null
     */
    public static NearbyApi createEngine(Context context) {
        // A null context returns null instead of throwing, so callers must check the result.
        if (context != null) {
            final Activity activity = getActivity(context);
            if (activity != null) {
                return new NearbyClient(activity);
            } else {
                return new NearbyClient(context);
            }
        }
        return null;
    }
}
