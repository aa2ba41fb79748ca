/*
 * Creates an Mva10Fragment whose arguments bundle carries a navigation graph id, the id of that
 * graph's first action and, only when non-null, a serializable MVA10LayoutConfig, each under its
 * own string key that the fragment must read back by the same name.
 */
package com.lorvolix.mva10.foundation.ui;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NavigationRes;

import com.lorrania.foundation.ui.mva10layout.MVA10LayoutConfig;

public final class Mva10FragmentFactory {
    public static final Mva10Fragment create(@NavigationRes int graphId, @IdRes int graphFirstActionId, MVA10LayoutConfig layoutConfig) {
        Mva10Fragment fragment = new Mva10Fragment();
        Bundle it = new Bundle();
        it.putInt("mva10_new_graph_key", graphId);
        it.putInt("mva10_new_graph_first_action_key", graphFirstActionId);
        if (layoutConfig != null) {
            it.putSerializable("mva10_layout_config_key", layoutConfig);
        }
        fragment.setArguments(it);
        return fragment;
    }
}
