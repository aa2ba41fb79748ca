/*
 * Adapts a view focus listener to FocusHandler, adding the fixed position given at construction so
 * one handler can tell which of several items gained or lost focus.
 */
package com.lorvolix.mva10.framework.tray.generated.callback;

import android.view.View;

public final class FocusChangeListener implements android.view.View.OnFocusChangeListener {
final FocusHandler listener;
final int position;

public FocusChangeListener(FocusHandler forwarder, int position) {
    this.listener = forwarder;
    this.position = position;
}

@Override
public void onFocusChange(View viewFocused, boolean hasFocus) {
    listener.onItemFocusChange(position, viewFocused, hasFocus);
}

public interface FocusHandler {
    void onItemFocusChange(int position, View viewFocused, boolean hasFocus);
}
}
