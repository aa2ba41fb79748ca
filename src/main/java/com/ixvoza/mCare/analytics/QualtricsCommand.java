/*
 * Handles the "qualtrics" Tealium remote command: onInvoke copies three survey fields from the
 * payload into a fresh JSONObject, and launchSurvey, if all three are present, posts a task that
 * hands title, message and URL to the current activity when it is a FormDelegate. The command is
 * acknowledged right after posting, without waiting for the task to run.
 */
package com.ixvoza.mCare.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.tealium.remotecommands.RemoteCommand;
import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.ui.delegate.FormDelegate;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.json.JSONObject;

public final class QualtricsCommand extends RemoteCommand {
    public QualtricsCommand(Application application) {
        super("qualtrics", "Qualtrics Remote Command");
    }

    protected void launchSurvey(JSONObject payload) {
        // org.json's put drops a key whose value is null, so length is 3 only when the payload
        // supplied all three fields; otherwise nothing is launched and nothing is logged.
        if (payload.length() == 3) {
            // The no-argument Handler binds to the calling thread's Looper and throws if that
            // thread has none; the task runs on a later pass of that Looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Activity activity = MCareApplication.getInstance().getCurrentActivity();
                        if (activity instanceof FormDelegate) {
                            // WARNING: This code assumes that client would send all the fields
                            String title = payload.getString("survey_notification_title");
                            String message = payload.getString("message");
                            String url = payload.getString("survey_url");
                            ((FormDelegate) activity).onFormSubmitted(title, message, url);

                            AppLogger.logInfo(AppLogger.LogCategory.QUALTRCS, "Launched Qualtrics. Title: " + title +
                                    "; message: " + message + "; survey url: " + url + ";");
                        } else {
                            AppLogger.logWarning(AppLogger.LogCategory.QUALTRCS, "Could not lanuch qualtrics. Not a MCareActivity");
                        }
                    } catch (Exception ex) {
                        AppLogger.logErrorWithThrowable(AppLogger.LogCategory.QUALTRCS, "Could not launch qualtrics notification", ex);
                    }
                }
            });
        }
    }

    @Override
    protected void onInvoke(Response response) throws Exception {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("message", response.getRequestPayload().optString("message", null));
        jsonObject.put("survey_notification_title", response.getRequestPayload().optString("survey_notification_title", null));
        jsonObject.put("survey_url", response.getRequestPayload().optString("survey_url", null));

        launchSurvey(jsonObject);

        response.send();
    }
}
