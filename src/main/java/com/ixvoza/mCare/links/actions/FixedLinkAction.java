/*
 * Opens the fixed services landing screen only after the session holds both the portfolio and the
 * fixed services data. performActivityAction checks the portfolio first: if it is missing, a
 * request already bound in the home secondary task group is reused or a new one is submitted, a
 * worker thread waits for it and stores a successful response, and then control passes to
 * fetchAndLaunch. fetchAndLaunch repeats the same pattern for fixed services before calling
 * launchMenu, which subclasses override. Each wait is bracketed by onPrimaryClick and
 * onSecondaryClick on the UI thread when the activity is a ClickDelegate.
 */
package com.ixvoza.mCare.links.actions;

import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.TealiumTrackName;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.requests.FixedServiceRequest;
import com.ixvoza.mCare.model.requests.PortfolioRequest;
import com.ixvoza.mCare.model.responses.FixedServicesResponse;
import com.ixvoza.mCare.model.responses.PortfolioResponse;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.ScreenInfo;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.fragments.FixedServicesLandingFragment;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class FixedLinkAction extends OffersLinkAction<FixedServicesLandingFragment> {
    /**
     * Menu entry taken from the most recent link in performActivityAction; launchMenu reads it
     * later, possibly from a worker thread.
     */
    protected MenuEntry target;
    /**
     * Resolved once through Koin in the constructor; used only to track a successful portfolio
     * load.
     */
    protected AnalyticsTracker2 analytics5;

    public FixedLinkAction() {
        super(FixedServicesLandingFragment.class);
        analytics5 = org.koin.java.KoinJavaComponent.get(AnalyticsTracker2.class);
    }

    private void fetchAndLaunch(final Bundle extras, final ActivityBase activity) {
        final Session session = Session.getInstance();

        // A null value means nothing is cached yet; otherwise the menu opens at once on the
        // calling thread.
        if(session.getFixedServices() == null) {
            // A request already bound to the group is reused so no second call is made while one
            // is pending; a new request is submitted only when none is bound.
            ServiceCallTask fixedTask = TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP.getFirstBinding(FixedServiceRequest.class);

            if(fixedTask == null) {
                FixedServiceRequest request = new FixedServiceRequest(new ScreenInfo(activity.getScreenId(), activity.getAnalyticsPageName()));
                fixedTask = TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP);
            }

            // Posted to the UI thread because this method can run on the worker thread started by
            // performActivityAction.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof ClickDelegate) {
                        ((ClickDelegate) activity).onPrimaryClick();
                    }
                }
            });

            // Copied into a final local so the anonymous Runnable can capture it, since fixedTask
            // is reassigned above.
            final ServiceCallTask capturedTask = fixedTask;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FixedServicesResponse res = null;
                    try {
                        // The wait happens on this separate thread, not on the UI thread.
                        res = (FixedServicesResponse) capturedTask.get();
                    } catch (Exception e) {
                        AppLogger.logErrorWithThrowable(AppLogger.LogCategory.NET, "Could not get fixedService response. ", e);
                    }

                    // A failed or missing response is not stored, but the menu still opens below,
                    // so the landing screen starts without fixed services in the session.
                    if ((res != null) && res.getStatusCodeEnum().isSuccess()) {
                        session.updateFixedServices(res);
                    }

                    // Ends the loading state begun by onPrimaryClick; it runs whether or not the
                    // call succeeded.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity instanceof ClickDelegate) {
                                ((ClickDelegate) activity).onSecondaryClick();
                            }
                        }
                    });

                    // Runs on this worker thread after the wait, whatever its outcome.
                    launchMenu(extras, activity);
                }
            }).start();
        }
        else {
            launchMenu(extras, activity);
        }
    }

    /**
     * Overridable final step; target must already have been set by performActivityAction.
     */
    protected void launchMenu(final Bundle extras, final ActivityBase activity) {
        MenuActivity.start(activity, target, FixedServicesLandingFragment.class, extras);
    }

    @Override
    public void performActivityAction(@NonNull Link link, @NonNull final ActivityBase activity, @Nullable ViewFlipper flipper, @Nullable Bundle extras) {
        // Stored before any background work so the later launchMenu uses this link's entry.
        target = link.getAction();
        // Substitutes an empty bundle for null extras so subclasses can put values into it.
        final Bundle safeBundle = extras != null ? extras : new Bundle();
        final Session session = Session.getInstance();

        // Same load-or-reuse pattern as fetchAndLaunch, applied to the portfolio first.
        if (session.getPortfolio() == null) {
            ServiceCallTask pfTask = TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP.getFirstBinding(PortfolioRequest.class);
            if (pfTask == null) {
                PortfolioRequest request = new PortfolioRequest(new ScreenInfo(activity.getScreenId(), activity.getAnalyticsPageName()));
                pfTask = TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP);
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof ClickDelegate) {
                        ((ClickDelegate)activity).onPrimaryClick();
                    }
                }
            });

            final ServiceCallTask capturedTask = pfTask;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PortfolioResponse res = null;
                    try {
                        res = (PortfolioResponse) capturedTask.get();
                    } catch (Exception e) {
                        AppLogger.logErrorWithThrowable(AppLogger.LogCategory.NET, "Could not get portfolio response. ", e);
                    }

                    if((res != null) && res.getStatusCodeEnum().isSuccess()) {
                        session.updatePortfolio(res);
                        // A successful portfolio load is also sent to analytics with the
                        // get-portfolio event; the fixed-services step has no such tracking.
                        analytics5.updatePersistentDataAndTrack(res, TealiumTrackName.EVENT_GET_PORTFOLIO.getValue());
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity instanceof ClickDelegate) {
                                ((ClickDelegate) activity).onSecondaryClick();
                            }
                        }
                    });

                    // Chains into the fixed-services step on this worker thread, so the loads run
                    // in order: portfolio first, then fixed services.
                    fetchAndLaunch(safeBundle, activity);
                }
            }).start();
        } else {
            fetchAndLaunch(safeBundle, activity);
        }
    }
}
