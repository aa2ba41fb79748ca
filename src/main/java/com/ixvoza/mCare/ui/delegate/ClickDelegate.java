/*
 * Callback for whoever handles a primary or a secondary click.
 */
package com.ixvoza.mCare.ui.delegate;

public interface ClickDelegate {
    void onPrimaryClick();

    void onSecondaryClick();
}
