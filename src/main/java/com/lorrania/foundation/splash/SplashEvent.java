/*
 * Empty marker interface; SplashListener receives values of this type.
 */
package com.lorrania.foundation.splash;

public interface SplashEvent {
}
