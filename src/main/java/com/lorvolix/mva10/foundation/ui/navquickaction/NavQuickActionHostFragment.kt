/*
 * Hosts a nested NavHostFragment taken from the layout, adds a QuickActionNavigator to its
 * controller and sets the graph whose resource id comes in the arguments. The remaining arguments
 * become the start destination's arguments. getHostFragment lets the dialog reach this controller
 * for popping and for listening to destination changes.
 */
package com.lorvolix.mva10.foundation.ui.navquickaction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.lorvolix.mva10.foundation.LayoutIds
import com.lorvolix.mva10.foundation.ViewIds

class NavQuickActionHostFragment : Fragment() {
    fun getHostFragment(): NavHostFragment? {
        // Returns null instead of throwing when the fragment is missing or is not a
        // NavHostFragment, because the failing cast is caught.
        return try {
            childFragmentManager.findFragmentById(ViewIds.navHostContainer) as NavHostFragment
        } catch(e: Exception) {
            null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutIds.navQuickActionHost, container, false)

        val args = Bundle()
        args.putAll(arguments)
        // The graph id is stripped, so only the caller's own values reach the start destination.
        args.remove("NAV_QUICK_ACTION_GRAPH_RES_ID")

        val hostFragment = childFragmentManager.findFragmentById(ViewIds.navHostContainer) as NavHostFragment
        val navigator = QuickActionNavigator(requireContext(), hostFragment.childFragmentManager, ViewIds.navHostContainer)
        val navController = hostFragment.navController
        // The navigator is added before setGraph, so destinations that use it can be resolved when
        // the graph is set.
        navController.navigatorProvider.addNavigator(navigator)

        navController.setGraph(arguments?.getInt("NAV_QUICK_ACTION_GRAPH_RES_ID", -1) ?: -1, args)
        return view
    }

    companion object
}
