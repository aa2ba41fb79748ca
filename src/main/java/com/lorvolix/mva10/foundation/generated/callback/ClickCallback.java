/*
 * Adapts View.OnClickListener to a ClickHandler, forwarding each click with the fixed viewId given
 * at construction so one handler can tell its views apart.
 */
package com.lorvolix.mva10.foundation.generated.callback;

import android.view.View;

public final class ClickCallback implements View.OnClickListener {
    final ClickHandler listener;
    final int viewId;

    public interface ClickHandler {
        void handleClick(int viewId, View view);
    }

    public ClickCallback(ClickHandler clickListener, int viewId2) {
        this.listener = clickListener;
        this.viewId = viewId2;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.listener.handleClick(this.viewId, view);
    }
}
