/*
 * Two colour values, WHITE and RED, in the splash package.
 */
package com.lorrania.foundation.splash;

public enum SplashColor {
    WHITE,
    RED
}
