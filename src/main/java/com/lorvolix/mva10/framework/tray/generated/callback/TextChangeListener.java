/*
 * Adapts a data binding text change callback to TextChangeHandler, adding the fixed position given
 * at construction and passing the text and its start, before and count values through unchanged.
 */
package com.lorvolix.mva10.framework.tray.generated.callback;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class TextChangeListener implements TextViewBindingAdapter.OnTextChanged {
final TextChangeHandler listener;
final int position;

public TextChangeListener(TextChangeHandler textChangeHandler, int position) {
    this.listener = textChangeHandler;
    this.position = position;
}

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {
    listener.onItemTextChanged(position, s, start, before, count);
}

public interface TextChangeHandler {
    void onItemTextChanged(int position, CharSequence s, int start, int before, int count);
}
}
