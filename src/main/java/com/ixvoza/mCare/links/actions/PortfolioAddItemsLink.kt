/*
 * Opens the portfolio add-items React screen through the activity's external request adapter,
 * forwarding only the "initialService" string from the incoming bundle. When the screen returns
 * RESULT_OK, it submits a portfolio request in the home secondary task group. Nothing happens when
 * the activity has no adapter.
 */
package com.ixvoza.mCare.links.actions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.PortfolioRequest
import com.ixvoza.mCare.react.ReactScreen
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.debug.AppLogger

class PortfolioAddItemsLink : BaseLinkHandler() {

	override fun performActivityAction(link: Link,
	                                   activity: ActivityBase,
	                                   activityFlipper: ViewFlipper?,
	                                   bundle: Bundle?) {
    	val requestAdapter = activity.externalRequestAdapter
    	if (requestAdapter != null) {
		    val reactScreen = ReactScreen.PORTFOLIO_ADD_ITEMS
		    val args = Bundle()
		    if (bundle != null && bundle.containsKey("initialService")) {
			    args.putString("initialService", bundle.getString("initialService"))
		    }
		    // The handler instance is passed to the result callback so the portfolio request can
		    // get a generated screen ID. The returned intent is ignored.
		    requestAdapter.openReactScreen(reactScreen, args, true, activity) { resultCode, data ->
			    handlePortfolioResult(this, resultCode, data)
		    }
	    }
    }

    companion object {
    	@JvmStatic
    	private fun handlePortfolioResult(addItems: PortfolioAddItemsLink, resultCode: Int, intent: Intent?) {
		    if (resultCode == Activity.RESULT_OK) {
			    AppLogger.logInfo(AppLogger.LogCategory.UI, "Will perform portfolio update")
			    val portfolioRequest = PortfolioRequest(ScreenInfo(addItems.generateUniqueId2()))
			    TaskExecutor.getDefault()
					    .submitRequestInGroup(portfolioRequest, TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP)
		    }
	    }
    }

	override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
		// Fragment links reuse the activity path. The cast throws if the fragment is detached or
		// hosted by an activity that is not an ActivityBase.
		performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
	}
}
