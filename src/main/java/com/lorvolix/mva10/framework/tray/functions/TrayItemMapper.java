/*
 * Converts one sub-tray item configuration into the SubTrayItemData used by the tray, copying its
 * fields and deriving flags and an action list from its sub items. A null item gives null text
 * fields, false flags and an empty action list instead of failing.
 */
package com.lorvolix.mva10.framework.tray.functions;

import com.lorvolix.mva10.framework.tray.SubSubTrayItemData;
import com.lorvolix.mva10.framework.tray.SubTrayItemData;
import com.lorvolix.mva10.framework.tray.vo.SubTrayConfig;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class TrayItemMapper implements Function1<SubTrayConfig.SubTrayItem, SubTrayItemData> {
    /**
     * Copies each sub item, in order, into a SubSubTrayItemData whose last argument is always
     * false. A null item or a null sub item list yields an empty list.
     */
    private final ArrayList<SubSubTrayItemData> toActions(SubTrayConfig.SubTrayItem item)  {
        ArrayList<SubSubTrayItemData> actions = new ArrayList<>();
        if (item != null) {
            Iterable<SubTrayConfig.SubSubItemConfig> subItems = item.getSubItems();
            if (subItems != null)
                for (SubTrayConfig.SubSubItemConfig action : subItems) {
                    actions.add(new SubSubTrayItemData(action.getItemTitle(), action.getItemSubTitle(), action.isCurrentUser(), action.getExtraData(), false));
                }
        }
        return actions;
    }

    /**
     * Returns true as soon as any sub item reports isCurrentUser. Returns false for a null item, a
     * null list or no match.
     */
    private final boolean hasEnabledAction(SubTrayConfig.SubTrayItem item) {
        if (item != null) {
            Iterable subItems = item.getSubItems();
            if (subItems != null)
                for (Object element : subItems) {
                    SubTrayConfig.SubSubItemConfig it = (SubTrayConfig.SubSubItemConfig) element;
                    if (it.isCurrentUser()) {
                        return true;
                    }
                }
        }
        return false;
    }

    @Override
    public SubTrayItemData invoke(SubTrayConfig.SubTrayItem item) {
        // The seventh argument is true only when the sub item list exists and is non-empty.
        return new SubTrayItemData(
                item != null ? item.getDeeplink() : null,
                item != null ? item.getSubtitle() : null,
                item != null ? item.getExtraData() : null,
                item != null ? item.getTitle() : null,
                item != null ? item.isVisible() : false,
                item != null ? item.isCurrentUser() : false,
                item != null && item.getSubItems() != null && !item.getSubItems().isEmpty(),
                item != null ? item.isSelected() : false,
                hasEnabledAction(item),
                toActions(item));
    }
}
