/*
 * Base for link actions. A click from a fragment or an activity first stores that screen's id, a
 * second name and an analytics page name in this handler's fields, then passes control to the
 * subclass's performFragmentAction or performActivityAction. The handler is itself a BaseScreen,
 * so screenId and analyticsPageName return the stored values. Each click overwrites the fields, so
 * they always describe the most recent one. Subclasses also get a delayed home refresh and a
 * one-button warning dialog.
 */
package com.ixvoza.mCare.links

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.widget.ViewFlipper
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.UdlScreenContext
import com.ixvoza.mCare.extensions.setNegativeButton
import com.ixvoza.mCare.extensions.setTitleKey
import com.ixvoza.mCare.extensions.showDialogSafely
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareDialog
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.ListUtils
import com.ixvoza.mCare.utils.MainThreadUtils
import com.ixvoza.mCare.utils.MathUtils
import com.ixvoza.mCare.utils.PendingFlag

/**
 * Parent class for all other link subclasses
 */
abstract class BaseLinkHandler : BaseScreen {

    /**
     * These three fields are set before each perform call, so subclass code reads the current
     * click's screen through the getters below.
     */
    private var screenName: String? = null
    private var mobileNumber: String? = null
    private var pageName: String? = null

    companion object LinkHandlerCompanion

    fun getAnalytics(): UdlScreenContext? {
        return null
    }

    fun onAnalyticsSource(source: UdlScreenContext) {}

    /**
     * Helper method to process given link clicked from within a fragment, to invoke appropriate link action.
     * @param fragment fragment the screen context is taken from
     */
    protected fun handleLinkFromFragment(link: Link, fragment: BaseFragment, extras: Bundle?) {
        screenName = fragment.screenId
        // mobileNumber stores the fragment's screenName and is what getScreenName returns.
        mobileNumber = fragment.screenName
        pageName = fragment.analyticsPageName
        performFragmentAction(link, fragment, extras)
    }

    /**
     * Helper method to process given link clicked from within an activity, to invoke appropriate link action.
     * @param activity activity the screen context is taken from
     */
    protected fun handleLinkFromActivity(link: Link, activity: ActivityBase, container: ViewFlipper?, extras: Bundle?) {
        screenName = activity.screenId
        // Activity clicks clear the value left by an earlier fragment click.
        mobileNumber = null
        var pageNamePass: String ?= null
        // A HomeActivity started with a "page_name" extra uses that extra as the page name and
        // skips the container lookup. For example, "page_name" = "x" gives pageName "x".
        if(activity is HomeActivity){
            if(activity.intent?.hasExtra("page_name") == true) {
                pageNamePass = activity.intent!!.getStringExtra("page_name")
                this.pageName = pageNamePass
                performActivityAction(link, activity, container, extras)
                return
            }
        }

        // Otherwise the name comes from the topmost fragment in the container, or from the
        // activity when there is no container or it holds no fragments. It is null when the top
        // fragment is not a BaseFragment.
        pageNamePass = if (container != null && !ListUtils.isEmpty(activity.getFragments(container))) {
            val topFragment = activity.getFragments(container)?.last
            if (topFragment is BaseFragment) topFragment.analyticsPageName else null
        } else {
            activity.analyticsPageName
        }

        this.pageName = pageNamePass

        performActivityAction(link, activity, container, extras)
    }

    abstract fun performFragmentAction(link: Link, fragment: BaseFragment, extras: Bundle?)

    abstract fun performActivityAction(link: Link, activity: ActivityBase, container: ViewFlipper?, extras: Bundle?)

    protected fun delayHomeReset(context: Context) {
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one. The check runs about 1000 ms later.
        Handler().postDelayed({
            // The DeepLinkManager call is evaluated first, so it runs even when the context is not
            // a HomeActivity. When it returns true, PendingFlag.isPending is not called.
            if ((DeepLinkManager.consumeProcessedFlag(true) || PendingFlag.isPending()) && context is HomeActivity) {
                context.refreshHome()
                PendingFlag.commitPending()
            }
        }, 1000)
    }

    protected fun showMessage(activity: ActivityBase?, message: String) {
        // The dialog is always built on the main thread. A null activity gives an empty screen
        // name. OK, back or a touch outside closes it.
        MainThreadUtils.runOnMainThread {
            MCareDialog.MCareDialogBuilder(activity)
                .setScreenName(activity?.analyticsPageName ?: "")
                .setCancelable(true)
                .setTitleKey("texts.warning.title")
                .setMessage(message).setNegativeButton("texts.inapp.ok", R.string.texts_inapp_ok) { dialog, _ -> dialog.dismiss() }
                .create().apply { setCanceledOnTouchOutside(true) }
                .showDialogSafely(activity)
        }
    }

    override val screenId: String?
        get() = screenName

    /**
     * Returns the stored fragment screenName, or null after an activity click.
     */
    fun getScreenName(): String? {
        return mobileNumber
    }

    fun getPageName(): String? {
        return pageName
    }

    override val analyticsPageName: String?
        get() = pageName

    fun generateUniqueId2(): String {
        return MathUtils.generateRandomId()
    }
}
