/*
 * Callback that AsyncPushEvents calls on the main thread when a push finishes.
 */
package com.ixvoza.lib.seclibng.internal;

public interface OnPushCompleteListener {
   void onComplete(boolean status);
}
