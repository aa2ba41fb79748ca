/*
 * Adapts a view click listener to ClickHandler, passing along the fixed position given at
 * construction so one handler can serve many items.
 */
package com.lorvolix.mva10.framework.tray.generated.callback;

import android.view.View;

public final class ViewClickListener implements android.view.View.OnClickListener {
final ClickHandler listener;
final int position;

public ViewClickListener(ClickHandler clickHandler, int position) {
    this.listener = clickHandler;
    this.position = position;
}

@Override
public void onClick(View viewClicked) {
    listener.onItemClick(position, viewClicked);
}

public interface ClickHandler {
    void onItemClick(int position, View viewClicked);
}
}
