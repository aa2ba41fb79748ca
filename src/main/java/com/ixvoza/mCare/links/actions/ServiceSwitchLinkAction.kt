/*
 * Switches the active service or account named in a link's query parameters and then opens an
 * optional destination link. The service id takes precedence over the account id. The switch is
 * skipped when the id already matches the session. Otherwise a LoginCallable carries the switch
 * request. Success opens the destination, error returns to HomeActivity. Destinations are handed
 * over as a pending link in DeepLinkManager before HomeActivity is restarted.
 */
package com.ixvoza.mCare.links.actions

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.callables.LoginCallable
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.ServiceSwitcherRequest
import com.ixvoza.mCare.model.responses.UserAccountResponse
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.ParamUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class ServiceSwitchLinkAction : BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        // Parameters come from the ARG_QUERY_PARAMETERS extra with an empty map as default, so a
        // missing bundle leaves no identifier and ends in the early return below.
        val params = ParamUtils.getHashMapExtra(bundle, "ARG_QUERY_PARAMETERS", HashMap<String, String>())
        val request = ServiceSwitcherRequest(ScreenInfo(generateUniqueId2(), getPageName()))
        val destination = params["destination"]
        var identifier = params["service"]
        // An empty service string also falls back to the account. Example: service="" and
        // account="A1" selects account A1, while service="S1" selects that service and ignores the
        // account.
        if (identifier.isNullOrEmpty()) {
            identifier = params["account"]
            request.setSelectAccount(identifier)
        } else {
            request.setSelectService(identifier)
        }
        // Only a null identifier ends here; the request already got a null account selection but
        // is never submitted.
        if (identifier == null) {
            AppLogger.logDebug(
                AppLogger.LogCategory.MCARE,
                "No valid service or account identifiers provided to ServiceSwitchLinkAction!!"
            )
            return
        }
        // An identifier equal to the session's fixedId sends nothing; only a destination, if
        // present, is opened directly.
        if (identifier == Session.getInstance().fixedId) {
            AppLogger.logDebug(
                AppLogger.LogCategory.MCARE,
                "Current User identifier was provided to ServiceSwitchLinkAction!!"
            )
            destination?.let {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Valid destination link, will open directly")
                openDeeplink(activity, destination)
            }
            return
        }

        // The call runs in the home activity task group; the error listener restarts HomeActivity
        // without the destination, the result listener opens the destination.
        TaskExecutor.getDefault().submitRequestInGroup(LoginCallable(this, request, false, false), TaskGroup.ACTIVITY_HOME_GROUP)
            .setErrorListener { task, error -> onServiceSwitchSuccess(activity, task, error) }
            .setResultListener { task, result -> onServiceSwitchDeeplink(activity, destination, this, task, result) }
        // The primary-click signal is posted to the UI thread after submission and skipped when
        // the activity is already finishing.
        if (!activity.isFinishing) {
            activity.runOnUiThread { showLoading(activity) }
        }
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }


    /**
     * Registered as the error listener: it ends the secondary click and restarts HomeActivity, and
     * any destination is dropped.
     */
    private fun onServiceSwitchSuccess(
        activity: ActivityBase,
        task: ServiceCallTask<UserAccountResponse>,
        error: UserAccountResponse
    ) {
        if (activity is ClickDelegate) activity.onSecondaryClick()
        val myIntent = Intent(activity, HomeActivity::class.java)
        myIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        activity.startActivity(myIntent)
    }

    /**
     * Opens the destination through the passed instance; with a null destination it only logs and
     * ends the secondary click.
     */
    private fun onServiceSwitchDeeplink(
        activity: ActivityBase,
        destination: String?,
        serviceSwitch: ServiceSwitchLinkAction,
        task: ServiceCallTask<UserAccountResponse>,
        result: UserAccountResponse
    ) {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "ServiceSwitchLinkAction serviceswitch successful")
        if (activity is ClickDelegate) activity.onSecondaryClick()
        destination?.let {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Valid destination link, opening upon serviceswitch success")
            serviceSwitch.openDeeplink(activity, destination)
        }
    }

    private fun showLoading(activity: ActivityBase) {
        if (activity is ClickDelegate) activity.onPrimaryClick()
    }

    private fun openDeeplink(activity: ActivityBase, destination: String) {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "ServiceSwitchLinkAction opening target deeplink")
        // The link is stored as pending before HomeActivity is started, and the "deeplink" extra
        // is added to the intent alongside it.
        DeepLinkManager.setPendingLink(Uri.parse(destination))
        val myIntent = Intent(activity, HomeActivity::class.java)
        myIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        myIntent.putExtra("deeplink", "open deeplink")
        activity.startActivity(myIntent)
    }

    companion object
}
