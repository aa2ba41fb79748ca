/*
 * Handles the "fb-event" Tealium remote command: it logs the arriving payload, builds a
 * FacebookEvent from the payload's eventName, eventParams and valueToSum strings, passes it with
 * the context given at construction to FacebookEventTracker, and then acknowledges the command
 * with response.send().
 */
package com.ixvoza.mCare.analytics;

import android.content.Context;

import com.tealium.remotecommands.RemoteCommand;
import com.ixvoza.mCare.model.FacebookEvent;
import com.ixvoza.mCare.ui.helpers.FacebookEventTracker;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class FacebookEventCommand extends RemoteCommand {
    private Context context;

    public FacebookEventCommand(Context context) {
        super("fb-event", "FacebookEvent Remote Command");
        this.context = context;
    }

    @Override
    protected void onInvoke(Response response) throws Exception {
        AppLogger.logInfo(AppLogger.LogCategory.ANALYTCS, "Facebook Event Remote Command Arrived! Status:" + response.getStatus() + " Body: " + response.getRequestPayload().toString());

        new FacebookEventTracker().sendFacebookEvent(context,
                new FacebookEvent(
                        response.getRequestPayload().optString("eventName", null),
                        response.getRequestPayload().optString("eventParams", null),
                        response.getRequestPayload().optString("valueToSum", null)
                )
        );

        response.send();
    }
}
