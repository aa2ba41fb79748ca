/*
 * Empty final class that declares no fields or methods.
 */
package com.lorrania.netperform.speedchecker;

public final class SpeedCheckerDefaults {
}
