/*
 * Runs on a background thread started by LoyaltyLinkAction and waits for a loyalty service call.
 * If waiting throws, it logs, submits one new loyalty request in the home task group and waits on
 * that instead. A missing or unsuccessful response posts ShowFailureRunnable to the UI thread,
 * while a successful one is stored in the session and the loyalty menu is opened. In both cases
 * HideProgressRunnable is posted last.
 */
package com.ixvoza.mCare.links.actions;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.NET;

import android.os.Bundle;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.model.requests.LoyaltyRequest;
import com.ixvoza.mCare.model.responses.LoyaltyResponse;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.ScreenInfo;
import com.ixvoza.mCare.utils.debug.AppLogger;

class LoyaltyFetchTask implements Runnable {
    final LoyaltyLinkAction outer;
    final ServiceCallTask task;
    final Session session;
    final Bundle bundle;
    final ActivityBase activity;

    LoyaltyFetchTask(LoyaltyLinkAction outer, ServiceCallTask taskConst, Session session, Bundle bundle, ActivityBase activity) {
        this.outer = outer;
        this.task = taskConst;
        this.session = session;
        this.bundle = bundle;
        this.activity = activity;
    }

    @Override
    public void run() {
        LoyaltyResponse loyaltyResponse = null;

        try {
            // get() blocks until the call ends, which is why this runs on its own thread; the raw
            // task type needs the cast.
            loyaltyResponse = (LoyaltyResponse) task.get();
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable(NET, "Could not get Loyalty response. ", e);
            // Retries just once, using the outer action's id generator and tracking label for the
            // new request's screen info.
            TaskFuture<LoyaltyResponse> task = TaskExecutor.getDefault().submitRequestInGroup(
                    new LoyaltyRequest(new ScreenInfo(outer.generateUniqueId2(), outer.trackingLabel)),
                    TaskGroup.ACTIVITY_HOME_GROUP
            );

            try {
                loyaltyResponse = (LoyaltyResponse) task.get();
            } catch (Exception e1) {
                AppLogger.logErrorWithThrowable(NET, "Could not get Loyalty response. ", e1);
            }
        }

        // A null response from either attempt and a non-success status code are handled alike.
        if (loyaltyResponse == null || !loyaltyResponse.getStatusCodeEnum().isSuccess()) {
            activity.runOnUiThread(new ShowFailureRunnable(this));
        } else {
            session.updateLoyalty(loyaltyResponse);
            outer.openMenu(bundle, activity);
        }

        // Posted after both branches, so the progress state ends whether the fetch succeeded or
        // failed.
        activity.runOnUiThread(new HideProgressRunnable(this));
    }
}
