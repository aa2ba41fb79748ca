/*
 * Final class with no members; it cannot be subclassed.
 */
package com.lorrania.foundation.ui.confirmation;

public final class ConfirmationHelper {
}
