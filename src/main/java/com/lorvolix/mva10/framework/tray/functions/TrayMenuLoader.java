/*
 * Builds the tray menu model from the tray configuration after passing it through TrayListLimiter.
 * Each tray item is mapped with TrayItemMapper2 into the model's tray list, and the tobi item,
 * when present, goes into its own slot.
 */
package com.lorvolix.mva10.framework.tray.functions;

import com.lorvolix.mva10.framework.tray.TrayDataUIModel;
import com.lorvolix.mva10.framework.tray.TrayItemDataUIModel;
import com.lorvolix.mva10.framework.tray.repository.TrayRepository;
import com.lorvolix.mva10.framework.tray.vo.TrayConfig;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

/**
 * Invoke Function to load Tray Menu
 */
public final class TrayMenuLoader implements Function0<TrayDataUIModel> {
    @Override
    public TrayDataUIModel invoke() {
        TrayConfig trayConfig = new TrayListLimiter().invoke(new TrayRepository().getTrayConfig());
        // Starts with an empty list and no tobi item, which is what the caller gets when the
        // configuration is null.
        TrayDataUIModel model = new TrayDataUIModel(new ArrayList<>(), null);

        if (trayConfig != null) {
            Iterable<TrayConfig.TrayItemConfig> trayItems = trayConfig.getTrayItems();
            if (trayItems != null)
                for (TrayConfig.TrayItemConfig trayItem : trayItems) {
                    // Mapped items keep the configuration's order.
                    TrayItemDataUIModel itemDataUIModel = new TrayItemMapper2().invoke(trayItem);
                    ArrayList<TrayItemDataUIModel> list = model.getTray();
                    if (list != null) {
                    list.add(itemDataUIModel);
                    }
                }
        }
        if (trayConfig != null) {
            // A missing tobi item leaves that slot null.
            TrayConfig.TrayItemConfig tobiItem2 = trayConfig.getTobiItem();
            if (tobiItem2 != null) {
                model.setTrayTobi(new TrayItemMapper2().invoke(tobiItem2));
            }
        }
        return model;
    }
}
