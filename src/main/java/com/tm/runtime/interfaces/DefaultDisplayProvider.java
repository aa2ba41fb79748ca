package com.tm.runtime.interfaces;

import android.view.Display;

/**
 * Declares a single lookup of the default Display.
 */
public interface DefaultDisplayProvider {
    Display getDefaultDisplay();
}
