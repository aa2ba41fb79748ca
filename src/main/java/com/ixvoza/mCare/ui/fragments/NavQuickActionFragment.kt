/*
 * Base fragment that looks up the NavController once its view exists and gets a
 * NavQuickActionViewModel scoped to the nav graph, so fragments in the same graph share one
 * instance. Close and back events from that model are consumed and turned into analytics clicks,
 * but only after a screen context has been set through setScreenContext. The analytics tracker is
 * injected lazily through Koin. Both lateinit fields are set in onViewCreated, so subclasses must
 * not use navController or resetNavQuickAction before then.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.lorrania.foundation.vo.SingleEvent
import com.lorvolix.mva10.foundation.ui.navquickaction.NavQuickActionViewModel
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.analytics.UdlScreenContext
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.AnalyticsTrackable
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent.inject

/**
 * Base fragment holding the navigation controller, the quick action view model
 * and the screen analytics context.
 */
abstract class NavQuickActionFragment : Fragment(), AnalyticsTrackable {

    /**
     * Koin resolves the tracker on the first getUdlService call, not when the fragment is
     * constructed.
     */
    private val udlService: Lazy<AnalyticsTracker2> = inject(AnalyticsTracker2::class.java)
    protected lateinit var navController: NavController
    private lateinit var navQuickActionViewModel: NavQuickActionViewModel

    private var screenContext: UdlScreenContext? = null

    /**
     * The screen id is the host activity's class name, or null when the fragment is detached.
     */
    override fun getScreenId(): String? {
        return activity?.javaClass?.simpleName
    }

    override fun getScreenName(): String {
        return javaClass.simpleName
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findNavController throws if no NavController is set on this view or its parents, and
        // this call is outside the try below.
        navController = Navigation.findNavController(view)

        try {
            // Scoping to the graph id keeps the view model alive as long as the graph's back-stack
            // entry and shares it with every fragment that asks with the same graph.
            val viewModelStoreOwner: ViewModelStoreOwner = navController.getViewModelStoreOwner(navController.graph.id)
            // If the fragment is detached, the !! throws, and the catch below logs it.
            val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity?.application!!)
            navQuickActionViewModel = ViewModelProvider(viewModelStoreOwner, factory)[NavQuickActionViewModel::class.java]

            // Observing with viewLifecycleOwner removes the observer when the view is destroyed,
            // and a new view adds it again.
            navQuickActionViewModel.events.observe(viewLifecycleOwner) { action ->
                onNavQuickActionResult(action)
            }
        } catch (e: Exception) {
            // The view model store of the nav graph may be unavailable, e.g. while the fragment is closing
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI,
                    "Failed to instantiate navQuickActionNavModel. Perhaps fragment is closing?",
                    e)
        }
    }


    override fun getAnalytics(): UdlScreenContext? {
        return screenContext
    }

    override fun setScreenContext(udlScreenContext: UdlScreenContext) {
        screenContext = udlScreenContext
    }


    fun getUdlService(): AnalyticsTracker2 = udlService.value

    /**
     * Hides the loading layer: the steps call it when a request's answer arrives.
     */
    protected fun goBack() {
        (activity as? ActivityBase)?.hideLoadingDialog()
    }

    /**
     * Hides the keyboard and shows the loading layer: the steps call it when a request starts.
     */
    protected fun hideKeyboardAndShowLoading() {
        (activity as? ActivityBase)?.hideKeyboard()
        (activity as? ActivityBase)?.showLoadingDialog()
    }

    private fun onNavQuickActionResult(action: SingleEvent<NavQuickActionViewModel.Action>?) {
        // A null event, or a null result from consume, ends here with nothing tracked.
        val actionContent = action?.consume()

        if (actionContent == null) {
            return
        }

        if (screenContext == null) {
            // A click context needs the screen context, so nothing is tracked without it.
            return
        }

        // If the screen context has an action, it goes in the data map under SCREEN_ACTION;
        // otherwise the data is null.
        val screenActionData = getAnalytics()?.action?.let { hashMapOf(TrackingKey.SCREEN_ACTION to it) }

        // For example, a BACK action with a context whose action is set sends EVENT_CLICK_BACK
        // with that action in the map, tracked against this fragment.
        getUdlService().trackClick(
                getUdlService().createClickContextWithData(when (actionContent) {
                    NavQuickActionViewModel.Action.CLOSE -> ScreenEvent.EVENT_CLICK_CLOSE
                    NavQuickActionViewModel.Action.BACK -> ScreenEvent.EVENT_CLICK_BACK
                    else -> ""
                }, screenActionData), this
        )
    }

    /**
     * This posts close on the shared view model; if onViewCreated never set that model, the
     * lateinit access throws here.
     */
    protected fun resetNavQuickAction() {
        navQuickActionViewModel.postClose()
    }
}
