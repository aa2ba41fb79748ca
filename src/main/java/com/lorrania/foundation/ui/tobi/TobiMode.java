/*
 * The two modes stored in TobiState's tobiMode field.
 */
package com.lorrania.foundation.ui.tobi;

public enum TobiMode {
	TOBI,
	TOBILESS
}
