/*
 * Thin access layer over the TrayManager singleton; each call reads its current tray map or tray
 * configuration, and nothing is cached here.
 */
package com.lorvolix.mva10.framework.tray.repository;

import com.lorvolix.mva10.framework.tray.vo.SubTrayConfig;
import com.lorvolix.mva10.framework.tray.vo.TrayConfig;
import com.lorvolix.mva10.framework.tray.vo.TrayManager;

import java.util.Map;

public final class TrayRepository {
    public final Map<String, SubTrayConfig> getTrayMap() {return TrayManager.INSTANCE.getTrayItemMap();}

    public final TrayConfig getTrayConfig() {
        return TrayManager.INSTANCE.getTrayConfig();
    }
}
