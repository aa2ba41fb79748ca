package com.lorrania.foundation.vo;

/**
 * Implemented by components that want to intercept back press events.
 */
public interface BackPressHandler {
    /**
     * The result reports whether this handler intercepted the back press.
     */
    boolean onBackPressed();
}
