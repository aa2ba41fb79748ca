/*
 * Adapts a CompoundButton check change into a call on a CheckedChangeHandler, adding the viewId
 * fixed at construction so one handler can tell several buttons apart.
 */
package com.lorrania.foundation.generated.callback;

public final class CheckedChangeCallback implements android.widget.CompoundButton.OnCheckedChangeListener {
    final CheckedChangeHandler listener;
    final int viewId;

    public CheckedChangeCallback(CheckedChangeHandler listener, int viewId) {
        this.listener = listener;
        this.viewId = viewId;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton button, boolean isChecked) {
        listener.onChecked(viewId, button, isChecked);
    }

    public interface CheckedChangeHandler {
        void onChecked(int viewId, android.widget.CompoundButton button, boolean isChecked);
    }
}
