/*
 * Empty abstract base class; CvmEventImpl extends it without adding members.
 */
package com.lorrania.foundation.ui.cvm;

public abstract class CvmEvent {
}
