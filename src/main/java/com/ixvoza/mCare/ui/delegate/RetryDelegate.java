/*
 * Single callback, with no arguments, for a retry request.
 */
package com.ixvoza.mCare.ui.delegate;

public interface RetryDelegate {
    void onRetry();
}
