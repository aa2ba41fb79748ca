/*
 * Turns a tray item config into a TrayItemDataUIModel by copying its id, title, icon and deeplink
 * and adding the two listeners that TrayManager holds for that id. A null config still gives a
 * model, with null fields.
 */
package com.lorvolix.mva10.framework.tray.functions

import com.lorrania.foundation.interfaces.MapReadyListener
import com.lorvolix.mva10.framework.tray.TrayItemDataUIModel
import com.lorvolix.mva10.framework.tray.vo.TrayConfig.TrayItemConfig
import com.lorvolix.mva10.framework.tray.vo.TrayManager

internal class TrayItemMapper2 : Function1<TrayItemConfig?, TrayItemDataUIModel?> {

    private fun resolveIcon(item: String?): MapReadyListener? =
        TrayManager.getActions().firstOrNull { item == it.trayItemId }?.subTrayAction

    /**
     * Takes the matching action's trayAction and falls back to TrayManager's default action when
     * no action has this id or its trayAction is null. resolveIcon has no such fallback.
     */
    private fun resolveDefaultIcon(item: String?): MapReadyListener? =
        TrayManager.getActions().firstOrNull { item == it.trayItemId }?.trayAction ?: TrayManager.getDefaultAction()

    override fun invoke(item: TrayItemConfig?): TrayItemDataUIModel =
        TrayItemDataUIModel(
            item?.id,
            item?.title,
            item?.icon,
            resolveDefaultIcon(item?.id),
            item?.actionDeeplink,
            resolveIcon(item?.id)
        )

}
