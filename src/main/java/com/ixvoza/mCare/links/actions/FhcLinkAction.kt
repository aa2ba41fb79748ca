/*
 * Opens the health-plan screen for a menu link and makes sure it gets a benefit status string.
 * When the incoming bundle already holds ARG_BENEFIT_STATUS, the screen starts at once. Otherwise
 * the status is fetched with FhcStatusRequest, and the screen is started from the result listener.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.FhcStatusRequest
import com.ixvoza.mCare.model.responses.BenefitStatusResponse
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.HealthPlanFragment
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

/**
 * Class [FhcLinkAction] is a Fragments Menu link action
 */
class FhcLinkAction: FragmentLinkAction<HealthPlanFragment>
(
        HealthPlanFragment::class.java
)
{

    companion object
    {
    }

    override fun performActivityAction(link : Link, activity : ActivityBase, flipper : ViewFlipper?, bundle : Bundle?)
    {
        AppLogger.logDebug(LogCategory.LINKS, "Opening 'FHC' action...")

        var benefitStatus : String? = bundle?.getString("ARG_BENEFIT_STATUS")

        // This branch runs when the bundle is null or lacks the key, so the status has to be
        // fetched before navigating.
        if (benefitStatus == null) {
            // A ClickDelegate activity gets onPrimaryClick before the request and onSecondaryClick
            // in both the result and error listeners, so the two calls stay paired. A non-delegate
            // activity skips both.
            var clickDeleg = activity as? ClickDelegate
            clickDeleg?.onPrimaryClick()

            requestTask(FhcStatusRequest(this))
                    .setResultListener { task, response ->
                        var fhcResponse = response as BenefitStatusResponse

                        (activity as? ClickDelegate)?.onSecondaryClick()

                        val bnd = Bundle()

                        bnd.putString("ARG_BENEFIT_STATUS", fhcResponse.benefitStatus.toString())

                        // A fresh bundle is used, so only the status string reaches
                        // HealthPlanFragment. If the request fails, no screen is started.
                        MenuActivity.start(activity, link.action, HealthPlanFragment::class.java, bnd)
                    }
                    .setErrorListener { task, response ->
                        var fhcResponse = response as BenefitStatusResponse

                        (activity as? ClickDelegate)?.onSecondaryClick()
                    }
        }
        else {
            // The navigation matches the fetched path and is rebuilt into a new bundle, so other
            // entries of the caller's bundle are not passed on.
            val bnd = Bundle()

            bnd.putString("ARG_BENEFIT_STATUS", benefitStatus)

            MenuActivity.start(activity, link.action, HealthPlanFragment::class.java, bnd)
        }
    }
}
