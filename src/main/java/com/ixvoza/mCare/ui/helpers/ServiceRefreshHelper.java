/*
 * Submits refresh requests for a fixed service: one bundle-detail request per subscribed bundle
 * and then one issues-and-alarms request, all in the caller's task group. Session feature flags
 * clear_cache_tv, clear_cache_net, clear_cache_voice and clear_cache_alarms act as one-shot
 * switches: when one is true, the next matching request is marked to force a refresh and the flag
 * is reset to false. The alarms result is stored in the Session by the result listener. A service
 * without subscribed bundles gets no requests at all.
 */
package com.ixvoza.mCare.ui.helpers;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.model.SubscribedBundle;
import com.ixvoza.mCare.model.requests.FixedBundleDetailRequest;
import com.ixvoza.mCare.model.requests.FixedIssuesAndAlarmsRequest;
import com.ixvoza.mCare.model.responses.IssuesResponse;
import com.ixvoza.mCare.model.types.BundleType;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.utils.ListUtils;

import java.util.List;

/**
 * Provides a set of helper methods to refresh alarms & subscriptions.
 */

public class ServiceRefreshHelper {
    /**
     * Attempts to fetch the subscription information of the provided bundle.
     */
    private static void refreshBundle(ServiceDetails serviceDetails, SubscribedBundle subscribedBundle, TaskGroup taskGroup, BaseScreen context) {
        // Feature flags come from this session and are changed in place, so a consumed flag stays
        // false for every later caller.
        UserSession session = Session.getInstance();
        FixedBundleDetailRequest bundleRequest = new FixedBundleDetailRequest(context);
        bundleRequest.setType(serviceDetails.getServiceTypeEnum());
        bundleRequest.setAccessId(serviceDetails.getServiceIdentifier());
        bundleRequest.setBundleType(subscribedBundle.getTypeEnum());
        if (session.getFeatureFlags() != null) {
            // Each bundle honours only the flag matching its own type, and the null check avoids
            // unboxing a missing Boolean. Example: with clear_cache_net true and bundles TV, NET,
            // NET, only the first NET request forces a refresh.
            if ((session.getFeatureFlags().get("clear_cache_tv") != null) && session.getFeatureFlags().get("clear_cache_tv") && BundleType.TV.equals(subscribedBundle.getTypeEnum())) {
                bundleRequest.setmForceRefresh(true);
                session.getFeatureFlags().put("clear_cache_tv", false);

            } else if ((session.getFeatureFlags().get("clear_cache_net") != null) && session.getFeatureFlags().get("clear_cache_net") && BundleType.NET.equals(subscribedBundle.getTypeEnum())) {
                bundleRequest.setmForceRefresh(true);
                session.getFeatureFlags().put("clear_cache_net", false);

            } else if ((session.getFeatureFlags().get("clear_cache_voice") != null) && session.getFeatureFlags().get("clear_cache_voice") && BundleType.VOICE.equals(subscribedBundle.getTypeEnum())) {
                bundleRequest.setmForceRefresh(true);
                session.getFeatureFlags().put("clear_cache_voice", false);
            }
        }
        // Submitted without a listener; any result goes to the caller's task group.
        TaskExecutor.getDefault().submitRequestInGroup(bundleRequest, taskGroup);
    }

    /**
     * Attempts to fetch the subscription information of all the attached bundles.
     *
     * @param serviceDetails the details of the fixed service we're interested in.
     * @param taskGroup      {@link TaskGroup} the task group where we want to receive our callback
     * @param context        Context
     */
    public static void refreshSubscriptions(ServiceDetails serviceDetails, TaskGroup taskGroup, BaseScreen context) {

        List<SubscribedBundle> bundles = serviceDetails.getSubscribedBundles();
        UserSession session = Session.getInstance();
        // Returning here also skips the issues request below, so a service with no bundles gets no
        // alarm refresh.
        if (ListUtils.isEmpty(bundles)) {
            return;
        }

        if (!ListUtils.isEmpty(bundles)) {
            // Bundles are refreshed in list order, which decides which bundle of a type consumes a
            // set flag.
            for (int i = 0; i < bundles.size(); i++) {
                refreshBundle(serviceDetails, bundles.get(i), taskGroup, context);
            }
        }

        FixedIssuesAndAlarmsRequest issuesRequest = new FixedIssuesAndAlarmsRequest(context);
        issuesRequest.setServiceType(serviceDetails.getServiceType());
        // Only a present and true flag forces the refresh, and it is reset so the next call uses
        // cached data.
        if (session.getFeatureFlags() != null && session.getFeatureFlags().get("clear_cache_alarms") != null && session.getFeatureFlags().get("clear_cache_alarms")) {
            // force refresh
            issuesRequest.setmForceRefresh(session.getFeatureFlags().get("clear_cache_alarms"));
            session.getFeatureFlags().put("clear_cache_alarms", false);
        }
        TaskExecutor.getDefault().submitRequestInGroup(issuesRequest, taskGroup).setResultListener(new ServiceCallTask.ServiceCallListener<IssuesResponse>() {
            @Override
            public void onServiceCallResult(ServiceCallTask<IssuesResponse> task, IssuesResponse result) {
                // The result is handed to the Session in addition to whatever the task group
                // receives.
                Session.getInstance().updateFixedIssuesAndAlarms(result);

            }
        });
    }


}
