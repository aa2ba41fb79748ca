/*
 * Opens the loyalty menu screen, fetching loyalty data first when the session has none.
 * performActivityAction stores the link's menu entry, reads the session's loyalty timestamp and
 * any loyalty request already bound in the home task group, and then either opens the menu at once
 * or starts LoyaltyFetchTask on a new thread. The fetch task calls back into openMenu,
 * generateUniqueId2 and trackingLabel, so these are package-visible.
 */
package com.ixvoza.mCare.links.actions;

import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.OmnitureTracker;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.requests.LoyaltyRequest;
import com.ixvoza.mCare.model.responses.LoyaltyResponse;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.ScreenInfo;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.fragments.ClubeVivaFragment;
import org.koin.java.KoinJavaComponent;

public class LoyaltyLinkAction extends OffersLinkAction<ClubeVivaFragment> {
    /**
     * Computed once per instance through the injected tracker and reused as the screen label of
     * every loyalty request this action submits.
     */
    final String trackingLabel = KoinJavaComponent.<OmnitureTracker>get(OmnitureTracker.class).getPageNameFor(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "clube viva - menu"));

    public LoyaltyLinkAction() {
        super(ClubeVivaFragment.class);
    }

    /**
     * Set by each performActivityAction and read by openMenu, possibly later from the fetch
     * thread. A second action before a fetch ends replaces the entry the first one opens.
     */
    private MenuEntry linkModel;

    final void openMenu(final Bundle bundle, final ActivityBase activity) {
        MenuActivity.start(activity, this.linkModel, ClubeVivaFragment.class, bundle);
    }


    @Override
    public void performActivityAction(@NonNull Link link, @NonNull final ActivityBase activity, @Nullable ViewFlipper containingViewFlipper, @Nullable Bundle bundleInfo) {
        this.linkModel = link.getAction();
        final Session session = Session.getInstance();
        final Bundle extraInfo = bundleInfo == null ? new Bundle() : bundleInfo;
        ServiceCallTask<LoyaltyResponse> fetchLoyaltyTask;

        long loyaltyTimestamp;

        // Reads the timestamp and the existing binding under the session's lock, so both reflect
        // one consistent moment for code that locks the session the same way.
        synchronized (session) {
            loyaltyTimestamp = session.getTimestampFor(LoyaltyResponse.class);
            TaskGroup activityGroup = TaskGroup.ACTIVITY_HOME_GROUP;
            fetchLoyaltyTask = activityGroup.getFirstBinding(LoyaltyRequest.class);
        }

        // A timestamp of zero or below triggers a fetch; any positive value opens the menu at
        // once, without checking its age.
        if (loyaltyTimestamp <= 0) {

            // Reuses a loyalty request already running in the group instead of submitting a
            // duplicate.
            if (fetchLoyaltyTask == null) {
                fetchLoyaltyTask = TaskExecutor.getDefault().submitRequestInGroup(new LoyaltyRequest(new ScreenInfo(generateUniqueId2(), trackingLabel)), TaskGroup.ACTIVITY_HOME_GROUP);
            }

            ServiceCallTask<LoyaltyResponse> pendingLoyaltyTask = fetchLoyaltyTask;

            // If no task could be obtained, nothing happens and the menu is not opened.
            if (pendingLoyaltyTask != null) {
                // onPrimaryClick runs before the thread starts; HideProgressRunnable's
                // onSecondaryClick pairs with it when the fetch ends.
                if (activity instanceof ClickDelegate) {
                    ((ClickDelegate) activity).onPrimaryClick();
                }

                // A separate thread is needed because LoyaltyFetchTask blocks while waiting on the
                // task.
                new Thread(new LoyaltyFetchTask(this, pendingLoyaltyTask, session, extraInfo, activity)).start();
            }
        } else {
            openMenu(extraInfo, activity);
        }
    }
}
