/*
 * Hosts a nested navigation graph inside an Mva10ScrollableLayout and keeps the layout's
 * configuration in step with navigation. Once the view exists, the layout takes its config from
 * the fragment arguments, an optional graph id from the arguments replaces the host's graph, and
 * each destination whose arguments carry a config updates the layout again. The back button
 * navigates up within the graph and falls back to the activity, while the close button finishes
 * the activity.
 */
package com.lorvolix.mva10.foundation.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.lorrania.foundation.interfaces.LayoutConfigUpdater
import com.lorrania.foundation.ui.mva10layout.MVA10LayoutConfig
import com.lorrania.foundation.ui.mva10layout.Timing
import com.lorrania.foundation.vo.BackPressHandler
import com.lorvolix.mva10.foundation.R
import com.lorvolix.mva10.foundation.ui.mva10layout.Mva10ScrollableLayout

class Mva10Fragment : Fragment(), LayoutConfigUpdater, BackPressHandler {

  private val navController: NavController by lazy {
    (childFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
  }

  private lateinit var layoutMVA10: Mva10ScrollableLayout

  /**
   * Callable only after onViewCreated has set layoutMVA10; earlier calls throw.
   */
  override fun updateLayoutConfig(layoutConfig: MVA10LayoutConfig?, timing: Timing?) {
    layoutMVA10.setContent(layoutConfig, timing)
  }

  override fun onBackPressed() = navController.navigateUp()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
    inflater.inflate(R.layout.fragment_mva10, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    layoutMVA10 = view.findViewById(R.id.mva10Layout)!!
    updateLayoutConfig(arguments?.getSerializable("mva10_layout_config_key") as MVA10LayoutConfig?, null)

    // Both -1, the default for a missing key, and 0 mean no new graph; otherwise the whole
    // argument bundle becomes the start destination's arguments.
    arguments?.getInt("mva10_new_graph_key", -1)?.takeIf { it != -1 && it != 0 }?.also {
      navController.setGraph(it, arguments)
    }

    navController.addOnDestinationChangedListener { _, _, args ->
      if (args != null && args.containsKey("mva10_layout_config_key")) {
        updateLayoutConfig(args.getSerializable("mva10_layout_config_key") as MVA10LayoutConfig?, null)
      }
    }

    layoutMVA10.setOnCloseButtonClickListener { activity?.finish() }
    layoutMVA10.setOnBackButtonClickListener {
      if (!navController.navigateUp()) {
        activity?.onBackPressed()
      }
    }
  }
}
