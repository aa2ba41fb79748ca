/*
 * Callback with one method taking a SplashEvent and returning nothing.
 */
package com.lorrania.foundation.splash;

public interface SplashListener {
    void onSplashEvent (SplashEvent event);
}
