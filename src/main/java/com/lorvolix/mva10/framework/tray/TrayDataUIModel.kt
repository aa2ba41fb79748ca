/*
 * Holds a tray's item list and a separate, replaceable Tobi item, both nullable.
 */
package com.lorvolix.mva10.framework.tray

data class TrayDataUIModel(
    val tray: ArrayList<TrayItemDataUIModel>?,
    var trayTobi: TrayItemDataUIModel?
)
