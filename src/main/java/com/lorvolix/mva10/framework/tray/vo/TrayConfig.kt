/*
 * Lists the tray's items plus one separate tobi item, each holding an id, title, icon and
 * deeplink.
 */
package com.lorvolix.mva10.framework.tray.vo

data class TrayConfig(var trayItems: ArrayList<TrayItemConfig>?, var tobiItem: TrayItemConfig?){
    data class TrayItemConfig(val id: String?, val title: String?, var icon: String?, val actionDeeplink: String?)
}
