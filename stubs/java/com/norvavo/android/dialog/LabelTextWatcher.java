// Stand-in for the feedback SDK's field label watcher (the SDK is not served): the label shows
// while its field holds text.
package com.norvavo.android.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.norvavo.android.ui.MagicLabel;

public class LabelTextWatcher implements TextWatcher {
    final MagicLabel label;

    public LabelTextWatcher(MagicLabel label) {
        this.label = label;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean shown = label.getVisibility() == View.VISIBLE;
        if (s.length() > 0 && !shown) {
            label.show();
        } else if (s.length() == 0 && shown) {
            label.hide();
        }
    }
}
