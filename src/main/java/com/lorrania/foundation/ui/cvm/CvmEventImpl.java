/*
 * Final empty subclass of CvmEvent that, unlike its base, can be instantiated.
 */
package com.lorrania.foundation.ui.cvm;

public final class CvmEventImpl extends CvmEvent {
}
