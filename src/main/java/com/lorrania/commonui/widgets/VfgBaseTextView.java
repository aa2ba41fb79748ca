package com.lorrania.commonui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The common UI library's text view, used by the tray's labels.
 */
public class VfgBaseTextView extends AppCompatTextView {

    public VfgBaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
