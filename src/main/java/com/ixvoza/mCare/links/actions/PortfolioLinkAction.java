/*
 * Opens the fixed service screen once the session has a portfolio. The session's portfolio
 * timestamp decides the path: a positive value opens the menu at once. Otherwise the portfolio
 * request bound in the home secondary group is reused or a new one is submitted, and a worker
 * thread waits for it. On an error it retries once with a fresh request, stores a successful
 * response and opens the menu anyway. A ClickDelegate activity gets onPrimaryClick before the wait
 * and onSecondaryClick after it.
 */
package com.ixvoza.mCare.links.actions;

import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.requests.PortfolioRequest;
import com.ixvoza.mCare.model.responses.PortfolioResponse;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.base.ScreenInfo;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.fragments.FixedServiceFragment;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class PortfolioLinkAction extends FragmentLinkAction<FixedServiceFragment> {
    /**
     * Menu entry from the latest link; launchMenu reads it, possibly on the worker thread after
     * the wait.
     */
    private MenuEntry destination;

    public PortfolioLinkAction() {
        super(FixedServiceFragment.class);
    }

    private void launchMenu(final ActivityBase activity, final Bundle bundle) {
        MenuActivity.start(activity, destination, FixedServiceFragment.class, bundle);
    }

    @Override
    public void performActivityAction(@NonNull Link link, @NonNull final ActivityBase activity, @Nullable ViewFlipper flipper, @Nullable Bundle extras) {
        final Session session = Session.getInstance();
        destination = link.getAction();
        final Bundle safeBundle = extras != null ? extras : new Bundle();

        long timestampFor;
        ServiceCallTask portfolioTask;

        // Both reads happen while holding the session's monitor, so they form a pair against any
        // other code that locks the session.
        synchronized (session) {
            timestampFor = session.getTimestampFor(PortfolioResponse.class);

            // Get current task binding.
            portfolioTask = TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP.getFirstBinding(PortfolioRequest.class);
        }
        
        // A timestamp of 0 or less counts as no portfolio loaded: 0 starts or reuses a request,
        // while any positive time opens the menu straight away.
        if (timestampFor <= 0) {
            if (portfolioTask == null) {
                // Create a request.
                PortfolioRequest request = new PortfolioRequest(new ScreenInfo(generateUniqueId2()));
                portfolioTask = TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP);
            }
        } else {
            launchMenu(activity, safeBundle);
            return;
        }

        if(portfolioTask != null) {
            // Signals that loading has started; it is paired with onSecondaryClick once the
            // response arrives.
            if (activity instanceof ClickDelegate) {
                ((ClickDelegate)activity).onPrimaryClick();
            }

            // Final copy so the Runnable can capture a variable that was reassigned above.
            final ServiceCallTask capturedTask = portfolioTask;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PortfolioResponse res = null;

                    try {
                        // Wait for it to finish and get response.
                        res = (PortfolioResponse) capturedTask.get();
                    } catch (Exception e) {
                        AppLogger.logErrorWithThrowable(AppLogger.LogCategory.NET, "Could not get Portfolio response. ", e);
                        // We retrieved an exception from the Task.get(), we create a new request and see if the problem persists...
                        PortfolioRequest request = new PortfolioRequest(new ScreenInfo(generateUniqueId2()));
                        TaskFuture portfolioTask = TaskExecutor.getDefault().submitRequest(request);
                        try {
                            res = (PortfolioResponse) portfolioTask.get();
                        } catch (Exception exception) {
                            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.NET, "Could not get Portfolio response. ", exception);
                        }
                    }

                    // Only a non-null response with a success status is stored; otherwise the menu
                    // still opens without a cached portfolio.
                    if ((res != null) && res.getStatusCodeEnum().isSuccess()) {
                        session.updatePortfolio(res);
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity instanceof ClickDelegate) {
                                ((ClickDelegate)activity).onSecondaryClick();
                            }
                        }
                    });

                    // Runs on the worker thread once the wait ends, whatever the outcome.
                    launchMenu(activity, safeBundle);
                }
            }).start();
        }
    }

    @Override
    public void performFragmentAction(@NonNull Link link, @NonNull BaseFragment fragment, @Nullable Bundle extras) {
        // No flipper is looked up; the host activity is cast to ActivityBase, and both branches
        // end in a separate MenuActivity.
        performActivityAction(link, (ActivityBase) fragment.getActivity(), null, extras);
    }
}
