/*
 * Forwards an entered PIN to a shared handler along with the view id fixed at construction, so one
 * handler can tell several pin views apart.
 */
package com.lorrania.purchase.generated.callback;

import com.lorrania.foundation.ui.mva10layout.MVA10PinView;

public final class PinTextCallback implements MVA10PinView.PinViewListener {

    final TextHandler handler;
    final int viewId;
    public PinTextCallback(TextHandler handler, int viewId) {
        this.handler = handler;
        this.viewId = viewId;
    }

    @Override
    public void onPinEntered(String text) {
        handler.handleText(viewId, text);
    }

    public interface TextHandler {
        void handleText(int viewId, String text);
    }
}
