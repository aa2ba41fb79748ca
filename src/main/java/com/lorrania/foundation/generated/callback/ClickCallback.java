/*
 * Forwards each View click to a ClickHandler with the int id fixed at construction;
 * DialogDataBinding routes its two clicks by ids 1 and 2.
 */
package com.lorrania.foundation.generated.callback;

public final class ClickCallback implements android.view.View.OnClickListener {
    final ClickHandler listener;
    final int viewId;

    public ClickCallback(ClickHandler listener, int viewId) {
        this.listener = listener;
        this.viewId = viewId;
    }

    @Override
    public void onClick(android.view.View view) {
        listener.handleClick(viewId, view);
    }

    public interface ClickHandler {
        void handleClick(int viewId, android.view.View view);
    }
}
