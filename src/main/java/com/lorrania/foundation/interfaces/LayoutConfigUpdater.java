/*
 * A callback takes a layout config and an optional Timing; LayoutConfigDefaults.updateLayoutConfig
 * emulates a default argument by nulling the timing when bit 2 of defaultsMask is set.
 */
package com.lorrania.foundation.interfaces;

import androidx.annotation.Nullable;

import com.lorrania.foundation.ui.mva10layout.MVA10LayoutConfig;
import com.lorrania.foundation.ui.mva10layout.Timing;

public interface LayoutConfigUpdater {
    void updateLayoutConfig(MVA10LayoutConfig config, @Nullable Timing t);

    final class LayoutConfigDefaults {
        public static void updateLayoutConfig(LayoutConfigUpdater updater, MVA10LayoutConfig config, Timing timing, int defaultsMask, Object superReceiver) {
            // A non-null superReceiver always throws.
            if (superReceiver != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateMVA10LayoutConfig");
            } else {
                // Masks 2 or 3 drop the timing; masks 0 or 1 keep it.
                if ((defaultsMask & 2) != 0) {
                    timing = null;
                }

                updater.updateLayoutConfig(config, timing);
            }
        }
    }
}
