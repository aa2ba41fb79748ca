/*
 * Opens the Wi-Fi settings menu screen, loading the network list first when the session has none.
 * performActivityAction stores the link's menu entry and the session, then either opens the menu
 * at once or signals progress and calls loadNetworks. loadNetworks submits a WifiConfigRequest.
 * Its result listener ends the progress signal, then either stores a non-empty list and opens the
 * menu, or tracks a no-networks page view and shows an alert. WifiServiceCallback handles errors,
 * and the fragment path reuses the activity path.
 */
package com.ixvoza.mCare.links.actions;

import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.requests.WifiConfigRequest;
import com.ixvoza.mCare.model.responses.NetworksResponse;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.fragments.WifiSettingsFragment;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;

import org.koin.java.KoinJavaComponent;

public class WifiSettingsLinkAction extends FragmentLinkAction<WifiSettingsFragment> {

    /**
     * Injected when the action is constructed and used only to track the no-networks page view.
     */
    private AnalyticsTracker2 analytics = KoinJavaComponent.get(AnalyticsTracker2.class);

    private MenuEntry linkModel;
    /**
     * Assigned in performActivityAction and read by the result listener, so loadNetworks must only
     * run after that assignment.
     */
    private Session session;

    public WifiSettingsLinkAction() {
        super(WifiSettingsFragment.class);
    }

    private void openMenu(final ActivityBase activity, Bundle bundle) {
        MenuActivity.start(activity, linkModel, WifiSettingsFragment.class, bundle);
    }

    private void loadNetworks(final ActivityBase activity, final Bundle bundle) {
        // The request is built with this action as its argument.
        WifiConfigRequest callWithBinding = new WifiConfigRequest(this);
        ServiceCallTask<NetworksResponse> wifiServiceCallTask = TaskExecutor.getDefault().submitRequest(callWithBinding);

        wifiServiceCallTask.setResultListener(new ServiceCallTask.ServiceCallListener<NetworksResponse>() {
            @Override
            public void onServiceCallResult(ServiceCallTask<NetworksResponse> serviceCallTask, NetworksResponse networksResponse) {

                // The progress signal ends first, on the UI thread, whatever the result turns out
                // to be.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityBase chosenActivity = activity;

                        if (chosenActivity instanceof ClickDelegate) {
                            ((ClickDelegate) chosenActivity).onSecondaryClick();
                        }
                    }
                });

                // An empty list counts as no networks and leads to the alert instead of the menu.
                if (networksResponse.getNetworks().size() > 0) {
                    session.updateWifiSettings(networksResponse);
                    openMenu(activity, bundle);
                } else {
                    // The page view is tracked before the alert is posted to the UI thread.
                    analytics.trackScreenOnly(analytics.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_WIFI_NETWORK_SETTINGS_NO_NETWORKS));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiMessageHelper.showAlertDialogWithButton(activity, Session.getInstance(),
                                    Session.getInstance().getLanguageEntry("texts.screen.myproductsandservices.fixed.equipments.wifisettings.error.nonetworks.title"),
                                    Session.getInstance().getLanguageEntry("texts.screen.myproductsandservices.fixed.equipments.wifisettings.error.nonetworks.message"),
                                    Session.getInstance().getLanguageEntry("texts.screen.myproductsandservices.fixed.equipments.wifisettings.error.nonetworks.button.ok"));
                        }
                    });
                }
            }
        });

        wifiServiceCallTask.setErrorListener(new WifiServiceCallback(this, activity));
    }

    @Override
    public void performActivityAction(@NonNull Link linkDescription, @NonNull ActivityBase activity, @Nullable ViewFlipper containingViewFlipper, @Nullable Bundle extraBundle) {
        this.linkModel = linkDescription.getAction();

        session = Session.getInstance();

        if (extraBundle == null) {
            extraBundle = new Bundle();
        }

        // A cached list that is non-null and non-empty opens the menu at once, with no refresh.
        if (session.getWifiNetworks() != null && session.getWifiNetworks().size() > 0) {
            openMenu(activity, extraBundle);
        } else {

            // runOnUiThread runs the action at once when already on the UI thread and queues it
            // otherwise; the matching onSecondaryClick comes from the result or error path.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityBase chosenActivity = activity;

                    if (chosenActivity instanceof ClickDelegate) {
                        ((ClickDelegate) chosenActivity).onPrimaryClick();
                    }
                }
            });

            loadNetworks(activity, extraBundle);
        }
    }

    @Override
    public void performFragmentAction(@NonNull Link link, @NonNull BaseFragment fragment, @Nullable Bundle extraBundle) {
        // Delegates with the fragment's activity and no view flipper, so both entry points share
        // one flow.
        performActivityAction(link, (ActivityBase) fragment.getActivity(), null, extraBundle);
    }
}
