package com.lorrania.foundation.ui.mva10layout;

/**
 * Marker interface for layout mode enums.
 */
public interface LayoutMode {
}
