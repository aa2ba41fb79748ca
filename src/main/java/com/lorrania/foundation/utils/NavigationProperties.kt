/*
 * Holds the navigation action id and the optional layout config that NavigationHelper passes on to
 * the destination.
 */
package com.lorrania.foundation.utils

import com.lorrania.foundation.ui.mva10layout.MVA10LayoutConfig

data class NavigationProperties(
    val actionId: Int,
    val mva10LayoutConfig: MVA10LayoutConfig?
)
