/*
 * Describes one tray item with nullable fields: id, title, icon, deeplink, and two
 * MapReadyListener actions.
 */
package com.lorvolix.mva10.framework.tray

import com.lorrania.foundation.interfaces.MapReadyListener

data class TrayItemDataUIModel(
    val id: String?,
    val title: String?,
    val icon: String?,
    val trayAction: MapReadyListener?,
    val actionDeeplink: String?,
    val subTrayAction: MapReadyListener?
)
