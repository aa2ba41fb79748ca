/*
 * Activity that receives a tapped push notification, looks it up by the "pnId" extra in
 * NotificationRepository, and finishes itself on every path. If HomeActivity or MenuActivity is
 * alive and the logged-in user matches, the intent's data URI is opened in that screen. Otherwise
 * the notification is registered as pending, and a fresh HomeActivity task is started unless a
 * live screen was found. onCreate and onNewIntent both use the same handler.
 */
package com.ixvoza.mCare.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.ModelRegistry;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.NotificationRepository;
import com.ixvoza.mCare.model.PushNotification;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.utils.PendingFlag;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

import org.koin.java.KoinJavaComponent;

public class NotificationReceiverActivity extends AppCompatActivity {


    /**
     * Only HomeActivity and MenuActivity count as live screens. Any other current activity gives
     * null, which leads to opening home.
     */
    private ActivityBase findActiveBaseActivity() {

        Activity current = MCareApplication.getInstance().getCurrentActivity();

        if (current instanceof HomeActivity || current instanceof MenuActivity) {
            return (ActivityBase) current;
        }

        return null;
    }

    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK discards the existing task's activities, so
        // HomeActivity starts as the only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }

    private void handleNotificationIntent(Intent startingIntent) {

        String error = null;
        LogCategory category = LogCategory.NOTIFS;

        // Stays true unless a live, undestroyed screen is found. In that case home is not
        // reopened, even if the notification cannot be opened directly.
        boolean openHomeNeeded = true;

        try {

            if (startingIntent != null) {

                Session session = Session.getInstance();
                Uri uriAction = startingIntent.getData();
                String campaignId = startingIntent.getStringExtra("pnId");

                NotificationRepository notificationRepository = KoinJavaComponent.get(NotificationRepository.class);
                PushNotification notification = notificationRepository.getNotification(PushNotification.class, campaignId);

                if (notification != null) {

                    ActivityBase activity = findActiveBaseActivity();

                    if (activity != null && !activity.isDestroyed()) {

                        /*
                         * An app screen is already open
                         * */

                        openHomeNeeded = false;

                        if (session.getLoginStatus() == UserSession.SessionStatus.LOGGED_IN) {

                            // Opening the link directly needs both a user match and a data URI.
                            // Otherwise the conflict case is only logged, and the code falls
                            // through to pending registration.
                            if (session.matchesPushNotificationUser(notification) && uriAction != null) {

                                Bundle bundle = new Bundle();
                                bundle.putString("EXTRA_PUSH_CAMPAIGN_ID", campaignId);
                                bundle.putString("EXTRA_PUSH_TARGET_MSISDN", notification.getAction().getPnUserID());

                                // Navigates within the live screen, passing the campaign id and
                                // the target msisdn as extras.
                                Link.fromUri(uriAction).navigateWithBundle(activity, bundle);

                                PendingFlag.markPending();

                                AppLogger.logInfo(category, "Going to notification details. Uri: " + uriAction);
                                // Clears the stored intent and finishes early, skipping the
                                // openHome step at the end.
                                setIntent(null);
                                finish();
                                return;
                            } else {
                                AppLogger.logInfo(category, "Conflict scenario should be displayed when app opens. Msisdn " + notification.getAction().getPnUserID() + "; Uri: " + notification.getAction().getPnClickAction());
                            }
                        }
                    }

                    /*
                    *   If the link is going to open HOME, we skip bypassing homepage.
                    * */
                    if (!TextUtils.isEmpty(notification.getAction().getPnClickAction()) && notification.getAction().getPnClickAction().contains(LinkDestination.MAIN_HOME.getLabel())) {
                        AppLogger.logInfo(LogCategory.NOTIFS, "Main_Home link found in notification. Skipping homepage bypass");
                    } else {
                        // The notification is stored in ModelRegistry under "NO_NUMBER" and the
                        // pending flag is set. Links whose click action contains the MAIN_HOME
                        // label skip this step, so home is shown normally.
                        ModelRegistry.putModel("NO_NUMBER", notification);
                        PendingFlag.markPending();
                    }

                    AppLogger.logInfo(category, "Registered pending notification for msisdn " + notification.getAction().getPnUserID() + "; Uri: " + notification.getAction().getPnClickAction());
                } else {
                    // An unknown id only produces a warning; home still opens when no live screen
                    // was found.
                    error = "notification not found for id " + campaignId;
                }


            } else {
                error = "no intent found.";
            }

        } catch (Throwable e) {
            // Acts as a finally block for failures: the same cleanup as the normal path runs, then
            // the throwable is rethrown.
            if (!TextUtils.isEmpty(error)) {
                AppLogger.logWarning(category, "Could no process notification because " + error);
            }
            setIntent(null);
            if (openHomeNeeded) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        openHome();
                    }
                });
            }
            finish();
            throw e;
        }

        if (!TextUtils.isEmpty(error)) {
            AppLogger.logWarning(category, "Could no process notification because " + error);
        }

        // setIntent(null) stops a later getIntent() from returning the notification that was just
        // handled.
        setIntent(null);
        if (openHomeNeeded) {
            // openHome is posted to this thread's looper, so it runs only after finish() below has
            // been called.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    openHome();
                }
            });
        }
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        handleNotificationIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        /*
         * Handles notifications delivered while this activity is already open.
         * */
        handleNotificationIntent(intent);
    }


}
