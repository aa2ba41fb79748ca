/*
 * Error listener for the networks call made by WifiSettingsLinkAction. It keeps only the activity
 * and, on each result, posts a ShowWarningRunnable with the response to the UI thread.
 */
package com.ixvoza.mCare.links.actions;

import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.model.responses.NetworksResponse;
import com.ixvoza.mCare.ui.base.ActivityBase;

class WifiServiceCallback implements ServiceCallTask.ServiceCallListener<NetworksResponse> {
    final ActivityBase activity;

    WifiServiceCallback(WifiSettingsLinkAction outer, ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceCallResult(ServiceCallTask<NetworksResponse> serviceCallTask, final NetworksResponse networksResponse) {
        activity.runOnUiThread(new ShowWarningRunnable(this, networksResponse));
    }
}
