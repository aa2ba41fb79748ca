/*
 * Pairs a list of tray actions with a fallback listener, and prints under the label "MVA10VFTray".
 */
package com.ixvoza.mCare.tray

import com.lorrania.foundation.interfaces.MapReadyListener
import com.lorvolix.mva10.framework.tray.vo.TrayManager.Action

data class TrayContent(
    val actions: List<Action>,
    val defaultAction: MapReadyListener
) {
    override fun toString(): String {
        return "MVA10VFTray(actions=$actions, defaultAction=$defaultAction)"
    }
}
