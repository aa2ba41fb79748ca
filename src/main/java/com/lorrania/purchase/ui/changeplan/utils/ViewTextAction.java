/*
 * A callback that applies a text string to a given view.
 */
package com.lorrania.purchase.ui.changeplan.utils;

import android.view.View;

public interface ViewTextAction {
    void accept(View view, String text);
}
