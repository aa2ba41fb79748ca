/*
 * Final class with no fields or methods, so it cannot be subclassed.
 */
package com.lorrania.foundation.ui.cvm;

public final class CvmHelper {
}
