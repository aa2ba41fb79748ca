/*
 * Forwards a view click to a shared handler together with the view id fixed at construction, so
 * one handler can serve several views.
 */
package com.lorrania.purchase.generated.callback;

import android.view.View;

public final class ClickCallback implements View.OnClickListener {

    final ClickHandler handler;
    final int viewId;
    public ClickCallback(ClickHandler handler, int viewId) {
        this.handler = handler;
        this.viewId = viewId;
    }

    @Override
    public void onClick(View view) {
        handler.handleClick(viewId, view);
    }

    public interface ClickHandler {
        void handleClick(int viewId, View view);
    }
}
