/*
 * Looks up one sub-tray by its id in the tray map held by TrayManager and builds a SubTrayResponse
 * from it, mapping each configured item through TrayItemMapper into the response's item list. If
 * the map or the id is missing, the response carries only the id, null texts, false for search and
 * an empty list.
 */
package com.lorvolix.mva10.framework.tray.functions;

import com.lorvolix.mva10.framework.tray.SubTrayItemData;
import com.lorvolix.mva10.framework.tray.SubTrayResponse;
import com.lorvolix.mva10.framework.tray.repository.TrayRepository;
import com.lorvolix.mva10.framework.tray.vo.SubTrayConfig;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class TrayLookup implements Function0<SubTrayResponse> {
    private final String trayId;

    public TrayLookup(String trayId) {
        this.trayId = trayId;
    }

    @Override
    public SubTrayResponse invoke() {
        SubTrayResponse response;
        // A new repository is made on each call, but it only reads the shared TrayManager
        // instance, so each call sees the current map.
        Map<String, SubTrayConfig> trayMap = (new TrayRepository()).getTrayMap();
        SubTrayConfig subtray = trayMap != null ? trayMap.get(trayId) : null;
        response = new SubTrayResponse(
                trayId,
                subtray != null ? subtray.getSubTrayTitle() : null,
                subtray != null ? subtray.getSubTrayDesc() : null,
                subtray != null ? subtray.getFooterText() : null,
                subtray != null ? subtray.getFooterSubSpanned() : null,
                subtray != null ? subtray.getButtonTextKey() : null,
                subtray != null ? subtray.getButtonExtraData() : null,
                subtray != null ? subtray.getCanSearch() : false,
                new ArrayList<>());
        if (subtray != null) {
            Iterable<SubTrayConfig.SubTrayItem> items = subtray.getSubTrayItems();
            if (items != null)
                for (SubTrayConfig.SubTrayItem item : items) {
                    // Items are appended in the order the configuration returns them.
                    SubTrayItemData mappedData = new TrayItemMapper().invoke(item);
                    ArrayList<SubTrayItemData> d = response.getItems();
                    if (d != null) {
                    d.add(mappedData);
                    }
                }
        }
        return response;

    }
}
