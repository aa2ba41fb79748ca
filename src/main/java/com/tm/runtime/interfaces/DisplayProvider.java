package com.tm.runtime.interfaces;

import android.view.Display;

/**
 * Declares a Display lookup by display id.
 */
public interface DisplayProvider {
    Display getDisplay(final int displayId);
}
