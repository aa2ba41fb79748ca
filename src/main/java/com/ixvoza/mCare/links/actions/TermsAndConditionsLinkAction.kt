/*
 * Opens the terms and conditions screen in MenuActivity only after TermsLoadCallable has run on
 * the default TaskExecutor. An activity that is a ClickDelegate gets onPrimaryClick before the
 * load and onSecondaryClick when it completes, so the two calls bracket the wait. The completion
 * listener starts the screen with the link's action and the original bundle, and it ignores the
 * future and the success flag.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.callables.TermsLoadCallable
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.TaskFuture
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.TermsAndConditionsFragment
import com.ixvoza.mCare.utils.debug.AppLogger

/**
 * The fragment class passed to OffersLinkAction is the same one that onTermsLoaded opens in
 * MenuActivity.
 */
class TermsAndConditionsLinkAction() : OffersLinkAction<TermsAndConditionsFragment>(TermsAndConditionsFragment::class.java) {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Opening TermsAndConditionsLinkAction action...")

        (activity as? ClickDelegate)?.onPrimaryClick()

        // The listener captures the activity, link and bundle, so they stay referenced until the
        // load completes.
        TaskExecutor.getDefault()
            .submit(TermsLoadCallable(this, TermsLoadCallable.Step.TERMS))
            .addOnCompletedListener { f, s -> onTermsLoaded(activity, link, bundle, f, s) }

    }

    // Opens the terms screen once loading has finished, whatever its outcome
    private fun onTermsLoaded(activity: ActivityBase, link: Link, bundle: Bundle?, future: TaskFuture<*>?, success: Boolean?) {
        (activity as? ClickDelegate)?.onSecondaryClick()
        MenuActivity.start(activity, link.action, TermsAndConditionsFragment::class.java, bundle)
    }
}
