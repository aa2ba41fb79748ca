/*
 * Opens the value-added-services summary from a menu link by choosing between an error dialog, a
 * direct start, or a portfolio load followed by a status check. performActivityAction shows a
 * dialog for a fixed service context, starts SvaResumeFragment in single-service mode for prepaid
 * accounts, and otherwise calls loadPortfolioThenOpen. That method fetches the portfolio when the
 * session has no positive timestamp for it. It reuses a pending request in
 * ACTIVITY_HOME_SECONDARY_GROUP when one exists and waits on a background thread, then calls
 * checkAccountAndOpen. checkAccountAndOpen sends ValueAddedStatusRequest2 and starts
 * SvaResumeFragment or SvaNotEligibleFragment depending on the blocked flag.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.PortfolioRequest
import com.ixvoza.mCare.model.requests.ValueAddedStatusRequest2
import com.ixvoza.mCare.model.responses.BlockedResponse
import com.ixvoza.mCare.model.responses.PortfolioResponse
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareDialog
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.SvaNotEligibleFragment
import com.ixvoza.mCare.ui.fragments.SvaResumeFragment
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import org.koin.java.KoinJavaComponent

/**
 * Class [SvaMenuLinkAction] is a Menu link action
 */
class SvaMenuLinkAction: OffersLinkAction<SvaResumeFragment>
(
        SvaResumeFragment::class.java
)
{

    /**
     * This is resolved from Koin when the action is constructed. It is used to track screens and
     * clicks on the error paths.
     */
    private val analytics2: AnalyticsTracker2 = KoinJavaComponent.get(AnalyticsTracker2::class.java)

    /**
     * Checks a Value Added Services status request and opens the SvaResumeFragment.
     *
     * @param activity The activity context used to start fragments (and show dialogs if needed).
     * @param link The fragment location.
     * @param bundle Optional arguments bundle.
     */
    private fun checkAccountAndOpen(activity : ActivityBase, link : Link, bundle : Bundle?, session : Session) {
        // The click calls are posted to the UI thread because this method can be reached from the
        // background thread started in loadPortfolioThenOpen.
        activity.runOnUiThread {
            (activity as? ClickDelegate)?.onPrimaryClick()
        }

        requestTask(ValueAddedStatusRequest2(this)) {
        }
                .setResultListener { task, response ->
                    var valueAddedResponse = response as BlockedResponse

                    activity.runOnUiThread {
                        (activity as? ClickDelegate)?.onSecondaryClick()
                    }

                    // A non-null service list, even an empty one, is handled as a complex
                    // portfolio and passed on as identifiers. A null list is handled as a single
                    // portfolio and passed on as a flag.
                    val services = session.getFilteredServices()
                    val serviceList = arrayListOf<String>()

                    services?.let { notNullServices ->
                        // Complex portfolio.
                        notNullServices.forEach {
                            val sid = it.serviceIdentifier
                            // Null or blank identifiers are dropped. For example, services with
                            // ids A1, a blank id and null produce the list [A1].
                            if (sid != null && sid.isNotBlank())
                                serviceList.add(sid)
                        }

                        // Only an explicit false counts as eligible. Any other value starts the
                        // not-eligible screen.
                        if (valueAddedResponse.blocked == false)
                        {
                            // When the caller passed a bundle, that same object is changed and
                            // forwarded. A new Bundle is created only when none was given.
                            var resultBundle = bundle ?: Bundle()
                            resultBundle.putStringArrayList("ARG_SVA_SERVICE_LIST", serviceList)

                            MenuActivity.start(activity, link.action, SvaResumeFragment::class.java, resultBundle)
                        }
                        // ...or show SvaNotEligibleFragment
                        else
                        {
                            // The caller's bundle, possibly null, is forwarded without the service
                            // list.
                            MenuActivity.start(activity, link.action, SvaNotEligibleFragment::class.java, bundle)
                        }
                    } ?: run  {
                        // Single portfolio.
                        // Valid SVAS account, launch fragment.
                        if (valueAddedResponse.blocked == false)
                        {
                            var resultBundle = bundle ?: Bundle()
                            // The single-portfolio path marks single-service mode instead of
                            // sending a service list.
                            resultBundle.putBoolean("ARG_SVA_IS_SINGLE_SERVICE", true)

                            MenuActivity.start(activity, link.action, SvaResumeFragment::class.java, resultBundle)
                        }
                        // ...or show SvaNotEligibleFragment
                        else
                        {
                            MenuActivity.start(activity, link.action, SvaNotEligibleFragment::class.java, bundle)
                        }
                    }
                }
                .setErrorListener { task, response ->
                    var responseValAdd = response as BlockedResponse

                    // On error the UI is released and the response's operationResult is shown as
                    // an overlay, tracked with the validate-account error screen context. No
                    // fragment is started.
                    activity.runOnUiThread {
                        (activity as? ClickDelegate)?.onSecondaryClick()

                        showOperationResultOverlay(
                                activity,
                                operationResult = responseValAdd.operationResult,
                                screenContext = analytics2.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_VALIDATE_ACCOUNT_AT_SVAS_OPERATIONRESULT_ERROR))
                    }
                }
    }

    /**
     * Shows an error in case the SvaResumeFragment cannot be displayed.
     * This error occurs normally if the current service context is fixed.
     *
     * @param activity The activity which will display the dialog.
     */
    private fun showSvaResumeError(activity : ActivityBase) {
        // The disabled-error page view is tracked before the dialog is shown. The OK click is
        // tracked on its own just before the dismiss.
        analytics2.trackScreen(analytics2.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_SVAS_RESUME_ERROR_DISABLED))

        MCareDialog.MCareDialogBuilder(activity)
                .setTitle(StringUtils.getText("texts.warning.title"))
                .setMessage(StringUtils.getText("texts.mva10.sva.no.access.message"))
                .setNegativeButton(StringUtils.getText("texts.inapp.ok")) { dialogInterface, i ->
                    analytics2.trackClickOnly(analytics2.createClickContextFromAction(ScreenEvent.EVENT_CLICK_OK_CARDS_AT_SVAS_RESUME_ERROR_DISABLED))
                    dialogInterface?.dismiss()
                }
                .create()
                .show()
    }

    /**
     * Ensures valid data for launching the SvaResumeFragment, retrieving portfolio from server if needed.
     *
     * @param activity The activity context used to start fragments (and show dialogs if needed).
     * @param link The link to open.
     * @param bundle A bundle object if additional data should be passed.
     * @param session The current session.
     */
    private fun loadPortfolioThenOpen(activity : ActivityBase, link : Link, bundle : Bundle?, session : Session) {
        var portfolioOutdated = false
        var binding : ServiceCallTask<PortfolioResponse>? = null
        // Both reads happen under the session lock so they see one consistent state. A timestamp
        // of zero or less counts as outdated.
        synchronized(session) {
            portfolioOutdated = session.getTimestampFor(PortfolioResponse::class.java) <= 0
            binding = TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP.getFirstBinding(PortfolioRequest::class.java)
        }

        if (portfolioOutdated) {
            // If a PortfolioRequest binding already exists in the group, it is attached instead of
            // submitting a second request.
            var taskWrapper =
                    if(binding == null) {
                        // create task
                        TaskExecutor.getDefault().submitRequestInGroup(
                                PortfolioRequest(ScreenInfo(generateUniqueId2())),
                                TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP)
                    } else {
                        // attach
                        binding
                    }

            (taskWrapper?.let { taskWrapper } ?: null)?.let {
                (activity as? ClickDelegate)?.onPrimaryClick()

                // The blocking get() calls run on a new thread so the UI thread is not held while
                // the response is awaited.
                Thread(Runnable {
                    var portfolioResponse : PortfolioResponse? = null
                    try {
                        // If this task fails, or its result is not a PortfolioResponse (the cast
                        // exception is also caught), one direct retry is made outside the group.
                        // If the retry also fails, portfolioResponse stays null.
                        portfolioResponse = it.get() as PortfolioResponse
                    } catch (e: Exception) {
                        AppLogger.logErrorWithThrowable(LogCategory.NET, "Could not get Portfolio response. ", e)

                        // attempt to re-fetch the data
                        val task = TaskExecutor.getDefault().submit(PortfolioRequest(ScreenInfo(generateUniqueId2())))
                        try {
                            portfolioResponse = task.get() as PortfolioResponse
                        } catch (e: Exception) {
                            AppLogger.logErrorWithThrowable(LogCategory.NET, "Could not get Portfolio response. ", e)
                        }
                    }

                    // The UI is released before the result is handled, whether the fetch worked or
                    // not.
                    activity.runOnUiThread {
                        (activity as? ClickDelegate)?.onSecondaryClick()
                    }

                    portfolioResponse?.let {
                        // On success the session portfolio is updated first, because
                        // checkAccountAndOpen reads the filtered services from that session. The
                        // call stays on this background thread.
                        if (it != null && it.statusCodeEnum.isSuccess()) {
                            session.updatePortfolio(it)

                            // begin fragment start verification
                            checkAccountAndOpen(activity, link, bundle, session)
                        } else if (it != null && !it.statusCodeEnum.isSuccess()) {
                            // A non-success status shows the response's own message in a dialog on
                            // the UI thread, and nothing is started.
                            activity.runOnUiThread {
                                MCareDialog.MCareDialogBuilder(activity)
                                    .setTitle(StringUtils.getText("texts.warning.title"))
                                    .setMessage(it.getUiStatusMessage(Session.getInstance()))
                                    .setNegativeButton(StringUtils.getText("texts.inapp.ok")) { dialogInterface, i ->
                                        dialogInterface?.dismiss()
                                    }
                                    .create()
                                    .show()
                            }
                        }
                    } ?: run {
                        // A null response after both attempts falls back to the same
                        // disabled-error dialog used for a fixed service context.
                        activity.runOnUiThread {
                            showSvaResumeError(activity)
                        }
                    }
                }).start()
            }

        } else {
            // A portfolio with a positive timestamp is not reloaded. In this case
            // checkAccountAndOpen runs on the caller's thread.
            checkAccountAndOpen(activity, link, bundle, session)
        }
    }

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?)
    {
        AppLogger.logDebug(LogCategory.LINKS, "Opening MenuFragmentLinkAction action...")

        // The checks run in this order: fixed context first, then prepaid, then the postpaid
        // portfolio load.
        val session = Session.getInstance()
        // Service context is not fixed.
        if (session.isFixedServiceContext() == false)
        {
            // Default to single services if it's a prepaid.
            if (session.settings.isPrepaid)
            {
                // Prepaid accounts skip both the portfolio load and the status request. The
                // caller's bundle is reused when present and receives the single-service flag.
                val bnd = bundle ?: Bundle()
                bnd.putBoolean("ARG_SVA_IS_SINGLE_SERVICE", true)

                MenuActivity.start(activity, link.action, SvaResumeFragment::class.java, bnd)
            }
            // Postpaid requires loading the portfolio first to spot and show available services.
            else
            {
                loadPortfolioThenOpen(activity, link, bundle, session)
            }
        }
        // Service context is context-locked.
        // Show error dialog.
        else
        {
            showSvaResumeError(activity)
        }
    }
}
