/*
 * Routes a link into MyPlanMenuFragment inside MenuActivity, and is the base class for the tab
 * actions, which fill the bundle before calling it. Without session settings it shows the
 * invalid-operation text. Postpaid plans open the menu at once. Prepaid plans first send a
 * BalanceRequest: onPrimaryClick is called before it, and onSecondaryClick is called in whichever
 * callback answers. On success, balance texts are added to the bundle as a header payload. On
 * error, the menu still opens, without that payload.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.executors.bindings.ServiceCallTask.ServiceCallListener
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.BalanceRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.TopupBalanceResponse
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.myplan.MyPlanMenuFragment
import com.ixvoza.mCare.utils.StringUtils

open class MyPlanLinkAction : OffersLinkAction<MyPlanMenuFragment>(MyPlanMenuFragment::class.java) {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        // Subclasses run their own settings check before calling this, so this check repeats
        // theirs.
        val plan = Session.getInstance()?.settings
        if (plan != null) {
            if (plan.isPrepaid) {
                // Prepaid users load their balance first so the menu can show it in its header
                if (activity is ClickDelegate) activity.onPrimaryClick()
                // The result listener adds the balance texts, but the error listener only
                // navigates, so a failed balance call still reaches the menu.
                BalanceRequest(this).requestTask { }
                        .setResultListener(PrepaidHeaderCallback<TopupBalanceResponse>(activity, link, bundle))
                        .setErrorListener(PrepaidNavigationCallback<TopupBalanceResponse>(activity, link, bundle))
            } else {
                // Postpaid plans need no request and get the bundle exactly as passed in.
                MenuActivity.start(activity, link.action, MyPlanMenuFragment::class.java, bundle)
            }
        } else {
            showMessage(activity, StringUtils.getText("texts.link.operation.invalid"))
        }
    }

    /**
     * This is registered as the error listener for the balance request. It ignores the response's
     * contents and opens the menu with the bundle as received.
     */
    private class PrepaidNavigationCallback<R : BaseResponse?>(private val activity: ActivityBase, private val link: Link, private var bundle: Bundle?) : ServiceCallListener<TopupBalanceResponse> {
        override fun onServiceCallResult(task: ServiceCallTask<TopupBalanceResponse>, result: TopupBalanceResponse) {
            val response = result as TopupBalanceResponse
            if (activity is ClickDelegate) {
                activity.onSecondaryClick()
            }
            MenuActivity.start(activity, link.action, MyPlanMenuFragment::class.java, bundle)
        }

    }

    /**
     * This is the success listener for the balance request. It turns the balance response into a
     * PrepaidHeaderPayload for the menu header.
     */
    private class PrepaidHeaderCallback<R : BaseResponse?>(private val activity: ActivityBase, private val link: Link, private var bundle: Bundle?) : ServiceCallListener<TopupBalanceResponse> {
        override fun onServiceCallResult(task: ServiceCallTask<TopupBalanceResponse>, result: TopupBalanceResponse) {
            val response = result as TopupBalanceResponse
            if (activity is ClickDelegate) {
                activity.onSecondaryClick()
            }
            val action = link.action
            // A null bundle is replaced by a new one, while a passed bundle is changed in place,
            // so any ARG_OPTION set by a subclass stays next to the payload.
            val bundle = bundle ?: Bundle()
            // The payload carries only two texts from the response: the current balance and the
            // next movement.
            bundle.putParcelable("ARG_PREPAID_HEADER_PAYLOAD",
                    PrepaidHeaderPayload(response.currentBalanceText, response.nextMovementText)
            )
            MenuActivity.start(activity, action, MyPlanMenuFragment::class.java, bundle)
        }

    }
}
