/*
 * Receives taps from tray entries as a view plus a string map and turns them into navigation, a
 * portfolio reload or a service switch. onMapReady first applies the view's double-click guard,
 * then reads the map's action key. ADD, ITEM_EDIT_ACTION, REGISTER and RETRY each go to their own
 * handler. Any other value, including a missing action, selects the account or service named in
 * the map. Every handler except retry records an analytics click through the Koin-injected
 * tracker.
 */
package com.ixvoza.mCare.tray

import android.os.Bundle
import android.view.View
import com.lorrania.foundation.interfaces.MapReadyListener
import com.lorvolix.mva.common.extensions.getMapValue
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.callables.LoginCallable
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.postDelayedAvoidDoubleClick
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.links.LinkType
import com.ixvoza.mCare.model.requests.PortfolioRequest
import com.ixvoza.mCare.model.requests.ServiceSwitcherRequest
import com.ixvoza.mCare.model.responses.UserAccountResponse
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent.inject

/**
 * Handling dispatching of Portfolio events from Tray
 *
 */
class TrayActionHandler : MapReadyListener {
    /**
     * Koin resolves the tracker lazily, the first time getAnalytics reads it.
     */
    private val analyticsTracker: AnalyticsTracker2 by inject(AnalyticsTracker2::class.java)

    private fun doAddAction(activity: ActivityBase?, map: HashMap<String, String>?) {
        getAnalytics().trackClick(
                getAnalytics().createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_PORTFOLIO_ADD_NEW_ASSET))
        // On the home screen the add page opens inside its primary flipper; other activities
        // navigate normally, and a null activity does nothing. Any exception from navigation is
        // logged and swallowed.
        try {
            if (activity is HomeActivity) {
                Link.fromLinkDescriptor(LinkDestination.PORTFOLIO_ADD_ITEM).navigateInFlipper(activity, activity.primaryFlipper)
            } else {
                activity?.let { Link.fromLinkDescriptor(LinkDestination.PORTFOLIO_ADD_ITEM).navigate(it) }
            }
        } catch (e: Exception) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Error doAddAction try.", e)
        }
    }

    private fun doEditAction(activity: ActivityBase?, map: HashMap<String, String>?) {
        activity?.hideKeyboard()
        getAnalytics().trackClick(getAnalytics().createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_PORTFOLIO_EDIT_ASSET_DATA))
        // Copies title, subTitle and serviceId from the map into the bundle; a null map puts null
        // strings. A null activity skips opening the profile screen.
        val bundle = Bundle()
        bundle.putString("entryName", map?.getMapValue("title"))
        bundle.putString("entryNumber", map?.getMapValue("subTitle"))
        bundle.putString("serviceId", map?.getMapValue("serviceId"))
        activity?.getExternalRequestAdapter()?.openProfileFragment(null, activity, bundle)
    }

    private fun doRegisterAction(activity: ActivityBase?, map: HashMap<String, String>?) {
        getAnalytics().trackClick(
                getAnalytics().createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_PORTFOLIO_REGISTER_ASSET))
        try {
            // A null activity makes the !! throw, and the catch below logs that like any
            // navigation failure.
            Link.fromLinkType(LinkType.CREATE_REGISTRY).navigate(activity!!)
        } catch (e: Exception) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Error doRegisterAction try.", e)
        }
    }

    private fun doRetryAction(activity: ActivityBase?, map: HashMap<String, String>?) {
        // Resubmits the portfolio request in the secondary home group; unlike the other actions it
        // records no analytics click.
        TaskExecutor.getDefault().submitRequestInGroup(PortfolioRequest(activity),
                TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP)
        activity?.hideKeyboard()
    }

    private fun doSelectAction(activity: ActivityBase?, map: HashMap<String, String>?) {
        // True only for entries whose map sets isSubSubItem to true, which are the nested entries
        // built by AccountTrayItem. This flag only picks which analytics event is logged.
        val isSubSubItem = map?.getMapValue("isSubSubItem")?.toBoolean() ?: false
        if (isSubSubItem) {
            getAnalytics().trackClick(getAnalytics().createClickContextFromAction(
                    AnalyticsTracker2.ScreenEvent.CLICK_EVENT_PORTFOLIO_SUBASSET_SELECTION))
        } else {
            getAnalytics().trackClick(getAnalytics().createClickContextFromAction(
                    AnalyticsTracker2.ScreenEvent.CLICK_EVENT_PORTFOLIO_ASSET_SELECTION))
        }
        val req = ServiceSwitcherRequest(activity)
        // Either identifier may be null: service entries carry only serviceIdentifier, and account
        // entries carry only accountIdentifier.
        req.selectService = map?.getMapValue("serviceIdentifier")
        req.selectAccount = map?.getMapValue("accountIdentifier")
        val loginCallable = LoginCallable(activity, req, false, false)
        // Only an error listener is attached, so onSelectResult and the secondary click run on
        // failure alone.
        TaskExecutor.getDefault().submitRequestInGroup(
                loginCallable, TaskGroup.ACTIVITY_HOME_GROUP).setErrorListener({ task, response ->
            onSelectResult(activity, task, response)
        })
        activity?.hideKeyboard()
        // The primary click fires right after submission, without waiting for the request to
        // finish.
        if (activity is ClickDelegate) {
            activity.onPrimaryClick()
        }
    }

    private fun onSelectResult(activity: ActivityBase?,
                               task: ServiceCallTask<UserAccountResponse>, response: UserAccountResponse) {
        if (activity is ClickDelegate) {
            activity.onSecondaryClick()
        }
    }

    private fun getAnalytics(): AnalyticsTracker2 {
        return analyticsTracker
    }

    /**
     * Dispatching click events and map data from Tray entries
     *
     * @param view The view telling the click.
     * @param map The map containing transmitted data.
     */
    override fun onMapReady(view: View?, map: HashMap<String, String>?) {
        // Runs before dispatch for every tap, whatever the action.
        view?.postDelayedAvoidDoubleClick()

        // A null map or a missing action falls through to selection, and so does an unrecognized
        // action, because the when has no else branch.
        val sAction = map?.getMapValue("action")
        if (sAction != null) {
            when (sAction) {
                "ADD" -> {
                    // The cast throws if the view is null or its context is not an ActivityBase.
                    // Each branch returns so that selection does not also run.
                    doAddAction(view?.context as ActivityBase, map)
                    return
                }
                "ITEM_EDIT_ACTION" -> {
                    doEditAction(view?.context as ActivityBase, map)
                    return
                }
                "REGISTER" -> {
                    doRegisterAction(view?.context as ActivityBase, map)
                    return
                }
                "RETRY" -> {
                    doRetryAction(view?.context as ActivityBase, map)
                    return
                }
            }
        }

        // Taps on AccountTrayItem and ServiceTrayItem entries end here, because their extras hold
        // no action key.
        doSelectAction(view?.context as ActivityBase, map)
    }

}
