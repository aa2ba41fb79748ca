/*
 * Opens a full-height, expanded, closeable quick-action bottom sheet. Its content is a fragment
 * placed into the dialog's child fragment manager. showNavQuickAction handles the navigation-graph
 * case: it hands showBottomSheet a NavQuickActionHostFragment that carries the graph id, and
 * showBottomSheet builds and shows the dialog.
 */
package com.ixvoza.mCare.ui.helpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.NavigationRes
import androidx.annotation.NonNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lorvolix.mva10.foundation.ui.navquickaction.NavQuickAction
import com.lorvolix.mva10.foundation.ui.navquickaction.NavQuickActionDialog
import com.lorvolix.mva10.foundation.ui.navquickaction.NavQuickActionHostFragment
import com.lorvolix.mva10.foundation.ui.navquickaction.QuickActionViewFactory
import com.ixvoza.mCare.R

object NavQuickActionHelper {

/**
 * Show QuickActionDialog with NavigationGraph
 */
fun showNavQuickAction(
    activity: FragmentActivity,
    titleKey: String,
    @NonNull @NavigationRes graphId: Int,
    args: Bundle? = null
) {
    showBottomSheet(activity, titleKey) {
        val navFragment = NavQuickActionHostFragment()
        // When a Bundle is passed, that same object is changed in place to add the graph id key;
        // otherwise a new Bundle is created.
        navFragment.arguments = (args ?: Bundle()).apply {
            putInt("NAV_QUICK_ACTION_GRAPH_RES_ID", graphId)
        }
        return@showBottomSheet navFragment
    }
}

/**
 * Show QuickActionDialog with custom bottom sheet fragment
 */
fun showBottomSheet(
    activity: FragmentActivity,
    titleKey: String,
    block: () -> Fragment
) {
    val fragmentManager = activity.supportFragmentManager
    val builder = NavQuickAction.Builder(fragmentManager)
        .setHeightRatio(1.0)
        .setTitle(titleKey)
        .setExpanded(true)
        .setCloseable(true)
        .setNavView(object : QuickActionViewFactory {
            override fun createView(
                inflater: LayoutInflater,
                parent: ViewGroup?,
                dialog: NavQuickActionDialog
            ): View? {
                // The factory runs when the dialog creates its view, and each run asks block for
                // the fragment to show.
                val navFragment = block()
                // Replaces whatever is in the container and records the step on the back stack
                // under the same tag.
                dialog.childFragmentManager.beginTransaction()
                    .replace(
                        R.id.nav_quick_action_container,
                        navFragment,
                        FRAGMENT_TAG_MAIN_HOST
                    ).addToBackStack(
                        FRAGMENT_TAG_MAIN_HOST
                    )
                    .commit()
                // No view is returned here; the sheet's content comes from the committed fragment
                // transaction instead.
                return null
            }
        })

    builder.show()
}

/**
 * Used both as the fragment tag and as the back stack entry name.
 */
private const val FRAGMENT_TAG_MAIN_HOST = "Bottom_sheet_Fragment"
}
