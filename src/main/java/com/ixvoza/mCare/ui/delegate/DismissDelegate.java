/*
 * Single callback, with no arguments, for a dismissal event.
 */
package com.ixvoza.mCare.ui.delegate;

public interface DismissDelegate {
    void onDismiss();
}
