/*
 * Handles the "rating" Tealium remote command: unless the never-show preference is set, it posts a
 * task that calls onDismiss on the current activity when that activity is a DismissDelegate, and
 * logs a warning otherwise. The command is acknowledged whenever onInvoke reaches its end,
 * including when the dialog is suppressed.
 */
package com.ixvoza.mCare.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.tealium.remotecommands.RemoteCommand;
import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.delegate.DismissDelegate;
import com.ixvoza.mCare.utils.debug.AppLogger;

public final class RatingCommand extends RemoteCommand {

    public RatingCommand(Application application) {
        super("rating", "Rating Remote Command");
    }

    @Override
    protected void onInvoke(Response response) throws Exception {
        AppLogger.logInfo(AppLogger.LogCategory.ANALYTCS, "Rating Remote Command Arrived! Status:" + response.getStatus() + " Body: " + response.getRequestPayload().toString());

        // The preference defaults to false, so the dialog is allowed until something stores true.
        if (AppPreferences.neverShowRateMeAgainPref.readValue(Boolean.FALSE)) {
            AppLogger.logInfo(AppLogger.LogCategory.QUALTRCS, "However, NEVER_SHOW_RATE_ME_AGAIN is true. will not launch dialog.");
        } else {
            // Posting defers the activity lookup to a later pass of this thread's Looper, so the
            // current activity is read when the task runs, not when the command arrives.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Activity activity = MCareApplication.getInstance().getCurrentActivity();
                        if (activity instanceof DismissDelegate) {
                            ((DismissDelegate)activity).onDismiss();
                            AppLogger.logInfo(AppLogger.LogCategory.QUALTRCS, "Launched rating.");
                        } else {
                            AppLogger.logWarning(AppLogger.LogCategory.QUALTRCS, "Could not lanuch rating. Not a RatingNotificationDelegate");
                        }
                    } catch (Exception ex) {
                        AppLogger.logErrorWithThrowable(AppLogger.LogCategory.QUALTRCS, "Could not launch rating.", ex);
                    }
                }
            });
        }

        response.send();
    }
}
